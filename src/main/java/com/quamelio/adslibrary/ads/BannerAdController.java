/*
 * Owns the banner AdView that is placed inside AdFragment. onCreate initializes the mobile ads
 * SDK. onActivityCreated finds the fragment by AdFragment's published id, clears its FrameLayout,
 * adds a new AdView and loads a request. Pause, resume and destroy go to the AdView once it
 * exists; start, stop and detach do nothing.
 */
package com.quamelio.adslibrary.ads;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.resources.ResString;

/**
 * All the lifecycle callbacks are implemented in this class.
 */
public class BannerAdController implements AdLifecycleHandler {
    private final Activity activity;
    /**
     * Stays null until onActivityCreated, so each callback that uses it checks for null first.
     */
    private AdView adView;

    public BannerAdController(final Activity activity) {
        this.activity = activity;
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size and the ad unit id have to be set on the AdView before loadAd is called.
        AdSize adSize = AdUtils.createAdSize(activity);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Fragment adFragment = activity.getFragmentManager().findFragmentById(AdFragment.getContainerId());
        // The cast relies on the banner layout that AdFragment inflates having a FrameLayout as
        // its root.
        FrameLayout adContainer = (FrameLayout) adFragment.getView();
        // Removes whatever views the inflated layout held, so the new AdView is the container's
        // only child.
        adContainer.removeAllViews();

        AdRequest adRequest = new AdRequest.Builder().build();
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getResources().getString(ResString.bannerAdUnitId));
        adContainer.addView(adView);

        loadAd();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MobileAds.initialize(activity, activity.getResources().getString(ResString.bannerAdUnitId));
    }
}
