/*
 * Holds two layout resource identifiers as public integer constants.
 */
package app.resources;

public final class LayoutResources {
    public static final int adBannerLayout=2131427363;
    public static final int noAdLayout=2131427364;
}
