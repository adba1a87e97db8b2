/*
 * Immutable four-channel colour that parses from, and prints back to, the argb text form, so
 * parse(c.toString()) gives the same four channels back.
 */
package com.jalnelix.sword.common.util.skin.color;

import java.io.Serializable;

/**
 * A skin colour, written "argb(a,r,g,b)" with channels 0..255.
 */
public class Color implements Serializable {

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    public Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Returns null for text that is not "argb(...)" with four channels in 0..255.
     */
    public static Color parse(String text) {
        if (text == null || !text.startsWith("argb(") || !text.endsWith(")")) {
            return null;
        }
        // Example: "argb(255, 0, 128, 64)" leaves "255, 0, 128, 64", four parts that trim and
        // parse to 255, 0, 128 and 64. A trailing comma, as in "argb(1,2,3,)", leaves three parts
        // because split drops trailing empty strings, so the result is null.
        String[] args = text.substring(5, text.length() - 1).split(",");
        if (args.length != 4) {
            return null;
        }
        int[] values = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                // An empty part, as in "argb(1,,2,3)", throws NumberFormatException and so also
                // gives null.
                values[i] = Integer.parseInt(args[i].trim());
                if (values[i] < 0 || values[i] > 255) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new Color(values[0], values[1], values[2], values[3]);
    }

    @Override
    public String toString() {
        return "argb(" + alpha + "," + red + "," + green + "," + blue + ")";
    }
}
