/*
 * Contract for loading an interstitial ad for an activity and later releasing it.
 */
package com.quamelio.adslibrary.ads;

import android.app.Activity;

public interface InterstitialAdHandler {
    void loadAd(final Activity activity);

    void release(Activity activity);
}
