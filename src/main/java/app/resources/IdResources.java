/*
 * Holds integer resource identifiers as public constants for lookup elsewhere.
 */
package app.resources;

public final class IdResources {
    public static final int adThreshold=2131296257;
    public static final int secondaryId=2131296259;
    public static final int tertiaryId=2131296260;
}
