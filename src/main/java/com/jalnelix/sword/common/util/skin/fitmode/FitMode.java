/*
 * Base for image fit modes, and converter from their text form: a name followed by comma-separated
 * numbers in parentheses. Subclasses build that text in getFitMode, and toString returns it. parse
 * reads "c()", "hr(height,ratio)" and "np(left,top,right,bottom)" back, and returns null for any
 * other or out-of-range input.
 */
package com.jalnelix.sword.common.util.skin.fitmode;

import java.io.Serializable;

public abstract class FitMode implements Serializable {

    /**
     * fitMode
     */
    protected abstract String getFitMode();

    /**
     * 名字
     */
    public abstract String getName();

    /**
     * 获取fitMode
     */
    @Override
    public final String toString() {
        return getFitMode();
    }

    /**
     * 转换
     */
    public static FitMode parse(String fitMode) {
        FitMode fm = null;
        if (null != fitMode && 0 != fitMode.length()) {
            int fitModeLen = fitMode.length();
            // Length three, with "c(" at the start and ")" at the end, accepts only "c()".
            if (3 == fitModeLen && fitMode.regionMatches(0, "c(", 0, 2) && fitMode.regionMatches(fitModeLen - 1, ")", 0, 1)) {
                fm = new CropFitMode();
            } else if (fitMode.regionMatches(0, "hr(", 0, 3) && fitMode.regionMatches(fitModeLen - 1, ")", 0, 1)) {
                String param = fitMode.substring(3, fitModeLen - 1);
                // split drops trailing empty pieces, so "hr(5,)" yields one value and is rejected.
                // A non-numeric value makes Float.parseFloat throw NumberFormatException out of
                // parse.
                String[] paramValues = param.split(",");
                if (null != paramValues && 2 == paramValues.length) {
                    float dividerY = Float.parseFloat(paramValues[0]);
                    float compressRatio = Float.parseFloat(paramValues[1]);
                    // These ranges match the HRFitMode constructor, so it never throws here.
                    // "hr(12.5,0.3)" gives an HRFitMode, while "hr(12.5,1.5)" gives null.
                    if (dividerY >= 0 && compressRatio >= 0 && compressRatio <= 1) {
                        fm = new HRFitMode(dividerY, compressRatio);
                    }
                }
            } else if (fitMode.regionMatches(0, "np(", 0, 3) && fitMode.regionMatches(fitModeLen - 1, ")", 0, 1)) {
                String param = fitMode.substring(3, fitModeLen - 1);
                String[] paramValues = param.split(",");
                if (null != paramValues && 4 == paramValues.length) {
                    float left = Float.parseFloat(paramValues[0]);
                    float top = Float.parseFloat(paramValues[1]);
                    float right = Float.parseFloat(paramValues[2]);
                    float bottom = Float.parseFloat(paramValues[3]);
                    // Each border must lie in [0,1], as in the NPFitMode constructor.
                    // "np(0.1,0.2,0.1,0.2)" is accepted, while "np(0.1,0.2,0.1,2)" returns null.
                    if (left >= 0  && left <= 1 && top >= 0 && top <= 1
                            && right >= 0  && right <= 1 && bottom >= 0 && bottom <= 1) {
                        fm = new NPFitMode(left, top, right, bottom);
                    }
                }
            }
        }
        return fm;
    }

}
