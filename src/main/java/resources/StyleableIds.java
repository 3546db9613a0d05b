/*
 * Fixes an 11-entry attribute-id array and three indices into it when the class loads. endIndex 10
 * is the array's last slot, and startIndex 7 and middleIndex 8 come just before it.
 */
package resources;

public final class StyleableIds {
    public static final int[] attrIds;
    public static final int endIndex;
    public static final int middleIndex;
    public static final int startIndex;

    static {
        startIndex = 7;
        middleIndex = 8;
        endIndex = 10;
        attrIds = new int[]{16842964, 16843919, 16844096, 2130968939, 2130968966, 2130969185, 2130969186, 2130969276, 2130969300, 2130969479, 2130969592};
    }
}
