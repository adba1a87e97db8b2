/*
 * Clips all of its drawing, background and children included, to the view bounds shrunk by four
 * pixel insets set through setClipInsets.
 */
package com.jalnelix.sword.keyboard.business.search.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.jalnelix.sword.common.view.TouchLayout;

/**
 * 自定义剪切布局
 * 实现原理：限制drawable区域，直接影响layout的绘制。
 */
public class ClipLayout extends TouchLayout {
    private float clipLeft;
    private float clipTop;
    private float clipRight;
    private float clipBottom;

    public ClipLayout(Context context) {
        super(context);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 调整裁切区域，单位为像素
     *
     * @param left   左边距
     * @param top    顶边距
     * @param right  右边距
     * @param bottom 底边距
     */
    public void setClipInsets(float left, float top, float right, float bottom) {
        // A layout marked as not drawing can have its draw skipped, and then the clip below would
        // never be applied.
        setWillNotDraw(false);
        clipLeft = left;
        clipTop = top;
        clipRight = right;
        clipBottom = bottom;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Insets are measured inward from each edge; e.g. width 300 with left 10 and right 20
        // keeps x from 10 to 280. Clipping before super.draw limits everything drawn after it.
        canvas.clipRect(clipLeft, clipTop, getWidth() - clipRight, getHeight() - clipBottom);
        super.draw(canvas);
    }
}
