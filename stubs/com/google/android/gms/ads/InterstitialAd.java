/*
 * Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt). It does only what the
 * app's calls need.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that displays nothing. loadAd always succeeds: it posts onAdLoaded to the main
 * thread. show() marks the ad shown, after which isLoaded() is false again.
 */
public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fails here; the real SDK can report onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !shown;
    }

    /**
     * Shows nothing and fires no listener callbacks, unlike the real ad.
     */
    public void show() {
        shown = true;
    }
}
