/*
 * Creates an InterstitialAdLoader as its handler in onCreate and asks it to load with this
 * activity. When the activity is destroyed, it releases the handler with the same activity.
 */
package com.quamelio.adslibrary.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by AdUtils.showInterstitialAd. Loads the interstitial, which shows itself once loaded.
 * It has no content view of its own.
 */
public class InterstitialAdActivity extends Activity {
    private InterstitialAdHandler adHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHandler = new InterstitialAdLoader();
        adHandler.loadAd(this);
    }

    @Override
    protected void onDestroy() {
        adHandler.release(this);
        super.onDestroy();
    }
}
