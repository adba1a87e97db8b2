/*
 * Scales a ratio by one screen side divided by a design size: the width when byWidth is set,
 * otherwise the height. It returns -1 for a non-positive side or design size, or for a negative
 * ratio.
 */
package com.jalnelix.sword.common.view.constraint;

public class RatioSpec {
    private boolean byWidth;
    private int designSize;
    private float ratio;

    public RatioSpec(boolean byWidth, int designSize, float ratio) {
        this.byWidth = byWidth;
        this.designSize = designSize;
        this.ratio = ratio;
    }

    public float compute(int screenWidth, int screenHeight) {
        if (screenWidth <= 0 || screenHeight <= 0
                || designSize <= 0
                || ratio < 0)
            return -1;

        // Example: height-based, design 640, ratio 20, height 1920 gives 1920*20/640 = 60.
        return (byWidth ? screenWidth : screenHeight) * ratio / designSize;
    }
}
