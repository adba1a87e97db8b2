/*
 * Linear size formula: widthFactor times screen width, plus heightFactor times screen height, plus
 * a fixed offset. It returns -1 when a screen side is not positive or any coefficient is negative.
 */
package com.jalnelix.sword.common.view.constraint;

public class DimensionFormula {
    private float widthFactor;
    private float heightFactor;
    private float offset;

    public DimensionFormula(float widthFactor, float heightFactor, float offset) {
        this.widthFactor = widthFactor;
        this.heightFactor = heightFactor;
        this.offset = offset;
    }

    public float compute(int screenWidth, int screenHeight) {
        if (screenWidth <= 0 || screenHeight <= 0
                || widthFactor < 0
                || heightFactor < 0
                || offset < 0)
            return -1;

        // Example: factor 0.04 on width 1080, with zero height factor and zero offset, gives 43.2.
        return widthFactor * screenWidth + heightFactor * screenHeight + offset;
    }
}
