/*
 * Holds one static conversion of integer alpha into float alpha.
 */
package lib.plistpng.util;

public class Util {
    /**
     * 0..255 to 0..1.
     */
    public static float convertAlphaIntToFloat(int alpha) {
        return alpha / 255f;
    }
}
