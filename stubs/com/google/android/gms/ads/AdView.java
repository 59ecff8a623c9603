/*
 * Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt). It does only what the
 * app's calls need.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * The banner: a plain grey placeholder as tall as its AdSize (AUTO_HEIGHT gives 50dp). Loading,
 * pausing, resuming and destroying reach no network and change nothing.
 */
public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * The unit id is ignored here, while the SDK's AdView stores it for its ad requests.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        int heightDp = adSize.height == AdSize.AUTO_HEIGHT ? 50 : adSize.height;
        setMinimumHeight(Math.round(heightDp * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
