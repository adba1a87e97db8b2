/*
 * Nine-patch fit mode holding four border fractions, written as "np(left,top,right,bottom)". The
 * constructor rejects any value outside [0,1], matching the bounds FitMode.parse checks before
 * calling it, and stores the four values as boxed Floats. The setters replace a value without
 * range checks. getFitMode returns null if any field is null; otherwise it returns the name and
 * the four values in that fixed order, which is the order parse expects.
 */
package com.jalnelix.sword.common.util.skin.fitmode;

import java.io.Serializable;

/**
 * 九宫格
 */
public class NPFitMode extends FitMode implements Serializable {

    private Float left;

    private Float top;

    private Float right;

    private Float bottom;

    /**
     * left        左方向上的边框区域占图片大小的比例
     * top         顶部方向上的边框区域占图片大小的比例
     * right        右方向上的边框区域占图片大小的比例
     * bottom      底部方向上的边框区域占图片大小的比例
     */
    public NPFitMode(float left, float top, float right, float bottom) {
        // Checks run in the order left, top, right, bottom, so the exception message names the
        // first bad value. Nothing is assigned unless all four pass.
        if (left < 0 || left > 1) {
            throw new IllegalArgumentException("left must in [0,1]");
        }
        if (top < 0 || top > 1) {
            throw new IllegalArgumentException("top must in [0,1]");
        }
        if (right < 0 || right > 1) {
            throw new IllegalArgumentException("right must in [0,1]");
        }
        if (bottom < 0 || bottom > 1) {
            throw new IllegalArgumentException("bottom must in [0,1]");
        }
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * left        左方向上的边框区域占图片大小的比例
     */
    public float getLeft() {
        return left;
    }

    /**
     * left        左方向上的边框区域占图片大小的比例
     */
    public void setLeft(float left) {
        this.left = left;
    }

    /**
     * top         顶部方向上的边框区域占图片大小的比例
     */
    public float getTop() {
        return top;
    }

    /**
     * top         顶部方向上的边框区域占图片大小的比例
     */
    public void setTop(float top) {
        this.top = top;
    }

    /**
     * right        右方向上的边框区域占图片大小的比例
     */
    public float getRight() {
        return right;
    }

    /**
     * right        右方向上的边框区域占图片大小的比例
     */
    public void setRight(float right) {
        this.right = right;
    }

    /**
     * bottom      底部方向上的边框区域占图片大小的比例
     */
    public float getBottom() {
        return bottom;
    }

    /**
     * bottom      底部方向上的边框区域占图片大小的比例
     */
    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * fitMode
     */
    @Override
    protected String getFitMode() {
        if (null == this.left || null == this.top || null == this.right || null == this.bottom) {
            return null;
        }
        // NPFitMode(0.1f, 0.2f, 0.1f, 0.2f) gives "np(0.1,0.2,0.1,0.2)". Each value goes through
        // Float.toString, so 1 is written as "1.0".
        return getName() + "(" + this.left + "," + this.top + "," + this.right + "," + this.bottom + ")";
    }

    @Override
    public String getName() {
        return "np";
    }
}
