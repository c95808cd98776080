/*
 * Holds three consecutive integer identifier constants as static compile-time fields.
 */
package app.resources;

public final class ResourceIds {

    public static final int firstId = 2131166057;
    public static final int secondId = 2131166058;
    public static final int thirdId = 2131166059;
}
