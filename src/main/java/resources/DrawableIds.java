/*
 * Two compile-time int constants used as drawable resource ids.
 */
package resources;

public final class DrawableIds {
    public static final int firstResId = 2131230912;
    public static final int secondResId = 2131230915;
}
