/*
 * Shows a banner ad when the network is available at creation time, and otherwise shows a layout
 * without ads. onCreate decides this once and, if ads are on, creates a BannerAdController. Every
 * later lifecycle callback then goes to that controller before the superclass call. The fragment
 * publishes its own id through a static field, so the controller can find this fragment and put
 * the ad view into its inflated layout.
 */
package com.quamelio.adslibrary.ads;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutResources;

/**
 * AdFragment providing the banner ads.
 */
public class AdFragment extends Fragment {

    /**
     * Non-null only when adsEnabled is true, which is why every forwarding call checks the flag
     * first.
     */
    private AdLifecycleHandler adController;
    /**
     * Static, so it is shared by all instances: each onCreate with ads enabled overwrites it, and
     * BannerAdController reads it to look up the fragment.
     */
    private static int containerId;
    /**
     * Set once in onCreate and never rechecked, so a later change in connectivity does not switch
     * layouts or start ads.
     */
    private boolean adsEnabled = false;

    public static int getContainerId() {
        return containerId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (adsEnabled) {
            // The framework calls this after onCreateView, so the fragment's view exists by now
            // and the controller can place the AdView inside it.
            adController.onActivityCreated(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        adsEnabled = AdUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if (adsEnabled) {
            adController = new BannerAdController(getActivity());
            // Must be stored before onActivityCreated, because the controller finds this fragment
            // by this id there.
            containerId = getId();

            adController.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same flag as the controller, so the banner layout is inflated only when a
        // controller exists to fill it.
        int layoutRes = adsEnabled ? LayoutResources.adBannerLayout : LayoutResources.noAdLayout;

        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onDestroy() {
        if (adsEnabled) {
            adController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adsEnabled) {
            adController.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (adsEnabled) {
            adController.onDetach();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (adsEnabled) {
            adController.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adsEnabled) {
            adController.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if (adsEnabled) {
            adController.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (adsEnabled) {
            adController.onStop();
        }
        super.onStop();
    }

}
