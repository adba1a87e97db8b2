/*
 * Records the width and height measure modes of each measure pass, then hands measurement to the
 * parent image view unchanged. The three constructors only forward to the parent.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.util.AttributeSet;

public class AutoResizeImageView extends WdImageView {
    private int widthMeasureMode;
    private int heightMeasureMode;

    public AutoResizeImageView(Context context) {
        super(context);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The modes are stored before the parent measures, so they already hold the values of the
     * current pass while it measures.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
