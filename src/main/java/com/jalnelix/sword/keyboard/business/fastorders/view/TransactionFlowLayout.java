/*
 * Places children left to right and starts a new row when the next child would pass the content
 * width, with horizontalSpacing between children and verticalSpacing between rows. onMeasure runs
 * this wrapping pass to total the height, and onLayout repeats it with the measured sizes to
 * position each child, so both loops must keep the same wrap rule. Gone children take no space.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.R;

/**
 * 利用 {@link ViewGroup} 实现的流式布局，子控件按水平方向排列并自动换行
 */
public class TransactionFlowLayout extends ViewGroup {

    private int verticalSpacing = 0;

    private int horizontalSpacing = 0;

    public TransactionFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TransactionFlowLayout);

        // Both default to 0 px.
        verticalSpacing = a.getDimensionPixelSize(R.styleable.TransactionFlowLayout_verticalSpacing, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.TransactionFlowLayout_horizontalSpacing, 0);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width there is no line length to wrap against, so the default
        // measuring is used instead.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {

            final int count = getChildCount();
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int usedHeight = 0;

            int left = getPaddingLeft();
            int startLeft = getPaddingLeft();
            int maxLineHeight = 0;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // Each child may be at most the content width; a height spec of 0 is
                    // UNSPECIFIED with size 0, so each child chooses its own height.
                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 0);
                    final int childWidth = child.getMeasuredWidth();
                    final int childHeight = child.getMeasuredHeight();

                    // For example, with content width 100, children 60 and 50 wide and spacing 10,
                    // left is 70 past the padding after the first child, and 70 + 50 > 100, so the
                    // second child starts a new row.
                    if ((left + childWidth) > (maxWidth + startLeft)) {
                        left = startLeft;
                        usedHeight += verticalSpacing + maxLineHeight;
                        maxLineHeight = 0;
                    }

                    left += (childWidth + horizontalSpacing);
                    maxLineHeight = Math.max(maxLineHeight, childHeight);

                }
            }

            int wantedHeight = usedHeight + maxLineHeight + getPaddingTop() + getPaddingBottom();
            // Reports the full width from the spec even when every row is narrower.
            int wantedWidth = getPaddingLeft() + maxWidth + getPaddingRight();
            setMeasuredDimension(wantedWidth, wantedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // The wrap width comes from the final bounds here, not from the measure spec; if they
        // differ, rows can break differently from the ones onMeasure counted.
        final int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int startLeft = left;
        int maxChildHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                if ((left + childWidth) > (maxWidth + startLeft)) {
                    left = startLeft;
                    // The new row starts below the tallest child of the previous row plus
                    // verticalSpacing, matching the sum in onMeasure.
                    top += verticalSpacing + maxChildHeight;
                    maxChildHeight = 0;
                }

                child.layout(left, top, left + childWidth, top + childHeight);
                maxChildHeight = Math.max(maxChildHeight, childHeight);
                left += (childWidth + horizontalSpacing);
            }
        }
    }

}
