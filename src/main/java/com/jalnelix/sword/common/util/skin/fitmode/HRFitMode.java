/*
 * Stretch-and-compress fit mode holding a height and a ratio, written as "hr(height,ratio)". The
 * constructor enforces height >= 0 and ratio in [0,1], the same bounds FitMode.parse checks before
 * constructing it. The setters store values without those checks.
 */
package com.jalnelix.sword.common.util.skin.fitmode;

import java.io.Serializable;

/**
 * 拉伸和压缩
 */
public class HRFitMode extends FitMode implements Serializable {

    /**
     * 高度，默认为null
     */
    private Float height = null;

    /**
     * 压缩比例，默认为null
     */
    private Float resist = null;

    /**
     * dividerY 高度，不小于0
     * compressRatio 压缩比例，取值[0,1]
     */
    public HRFitMode(float dividerY, float compressRatio) {
        if (dividerY < 0) {
            throw new IllegalArgumentException("height must >= 0");
        }
        if (compressRatio < 0 || compressRatio > 1) {
            throw new IllegalArgumentException("resist must in [0,1]");
        }
        this.height = dividerY;
        this.resist = compressRatio;
    }

    /**
     * 高度
     */
    public float getHeight() {
        return height;
    }

    /**
     * 设置高度
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 压缩比例
     */
    public float getResist() {
        return resist;
    }

    /**
     * 设置压缩比例。
     */
    public void setResist(float resist) {
        this.resist = resist;
    }

    @Override
    protected String getFitMode() {
        if (null == this.height || null == this.resist) {
            return null;
        }
        // Float.toString formats the values. HRFitMode(12.5f, 0.3f) gives "hr(12.5,0.3)", and a
        // height of 10 gives "hr(10.0,0.3)"; FitMode.parse reads both back.
        return getName() + "(" + this.height + "," + this.resist + ")";
    }

    @Override
    public String getName() {
        return "hr";
    }

}
