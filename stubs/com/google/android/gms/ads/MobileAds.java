/*
 * Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt). It does only what the
 * app's calls need.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * SDK start-up. It takes what it is given and does nothing with it.
 */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Ignores both arguments; the real call starts the SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
