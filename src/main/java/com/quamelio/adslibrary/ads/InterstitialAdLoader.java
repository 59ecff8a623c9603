package com.quamelio.adslibrary.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.resources.ResString;

/**
 * Loads an interstitial ad and shows it as soon as it has loaded.
 */
public class InterstitialAdLoader implements InterstitialAdHandler {
    private InterstitialAd interstitialAd;

    @Override
    public void loadAd(final Activity activity) {
        // Each call replaces the field. The listener reads its own instance, not the field, so an
        // earlier load still shows its own ad.
        final InterstitialAd ad = interstitialAd = new InterstitialAd(activity); //initialize each time
        interstitialAd.setAdUnitId(activity.getResources().getString(ResString.interstitialAdUnitId));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Default AdListener behaviour only.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                // Shows as soon as loading finishes. If loading fails, nothing is shown.
                if (ad.isLoaded()) {
                    ad.show();
                }


            }
        });

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void release(Activity activity) {

    }
}
