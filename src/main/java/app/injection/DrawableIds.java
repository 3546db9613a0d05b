/*
 * Holds one drawable resource id as an int constant set in a static initializer.
 */
package app.injection;

public final class DrawableIds {
    public static final int placeholderResId;

    static {
        placeholderResId = 2131230999;
    }
}
