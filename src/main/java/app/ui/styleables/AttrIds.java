/*
 * Holds two public int arrays of fixed ids for other code to read; nothing here computes, orders
 * or validates the values.
 */
package app.ui.styleables;

public final class AttrIds {
    public static final int[] styleableIds = {
            16842927,
            16842948,
            2130968890,
            2130969100,
            2130969119,
            2130969189,
            2130969662
    };

    public static final int[] secondaryStyleableIds = {
            16842931,
            2130969180,
            2130969184
    };
}
