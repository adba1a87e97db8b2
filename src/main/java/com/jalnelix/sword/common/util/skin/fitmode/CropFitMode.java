/*
 * Crop fit mode, which takes no parameters. Its text form is its name with empty parentheses,
 * "c()", the one string FitMode.parse maps back to it.
 */
package com.jalnelix.sword.common.util.skin.fitmode;

import java.io.Serializable;

/**
 * 裁剪
 */
public class CropFitMode extends FitMode implements Serializable {

    /**
     * 裁剪
     */
    public CropFitMode() {
    }

    /**
     * fitMode
     */
    @Override
    protected String getFitMode() {
        return getName() + "()";
    }

    @Override
    public String getName() {
        return "c";
    }
}
