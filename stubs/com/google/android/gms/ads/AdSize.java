/*
 * Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt). It does only what the
 * app's calls need.
 */
package com.google.android.gms.ads;

/**
 * A banner size in dp, or FULL_WIDTH / AUTO_HEIGHT. Only the height is kept: the app always asks
 * for FULL_WIDTH, which the banner view gets from its layout params.
 */
public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int height;

    public AdSize(int width, int height) {
        // The width is dropped here, while the SDK's AdSize keeps it.
        this.height = height;
    }
}
