/*
 * Holds int resource ids as compile-time constants; AdsAdapterWrapper passes bannerAdUnitId to
 * Context.getString to get its banner unit id.
 */
package app.resources;

/**
 * Fixed string ids, so a change in the resource table never updates them.
 */
public final class ResString {
    public static final int prefsName=2131623937;
    public static final int adCounterKey=2131623938;
    public static final int bannerAdUnitId=2131623939;
    public static final int interstitialAdUnitId=2131623940;
}
