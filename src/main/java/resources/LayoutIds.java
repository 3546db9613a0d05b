/*
 * Three compile-time int constants used as layout resource ids.
 */
package resources;

public final class LayoutIds {
    public static final int firstLayoutId = 2131558465;
    public static final int secondLayoutId = 2131558761;
    public static final int thirdLayoutId = 2131558762;
}
