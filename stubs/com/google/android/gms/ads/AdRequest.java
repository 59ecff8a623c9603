/*
 * Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt). It does only what the
 * app's calls need.
 */
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
