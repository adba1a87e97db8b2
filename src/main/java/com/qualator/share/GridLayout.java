/*
 * Arranges children in equal-width columns, forces every visible child to one shared height, and
 * paints an optional divider drawable into the gaps. onMeasure sizes the children and derives the
 * total height from the row count. onLayout places children left to right and wraps after the last
 * column. dispatchDraw paints the dividers before the children. In measure and layout, columns
 * below 1 count as 1 and negative spacings count as 0.
 */
package com.qualator.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {

    private int columns = 1;
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    private Drawable divider;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = 3;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.sm_GridLayout);
        // The attributes replace the 3 set above: columns defaults to 1 and the spacings to 0.
        // When no divider is set it stays null, which turns divider drawing off.
        columns = a.getInteger(R.styleable.sm_GridLayout_sharecolumns, 1);
        verticalSpacing = (int)a.getDimension(R.styleable.sm_GridLayout_shareverticalSpace, 0);
        horizontalSpacing = (int)a.getDimension(R.styleable.sm_GridLayout_sharehorizontalSpace, 0);
        divider = a.getDrawable(R.styleable.sm_GridLayout_sharegridSpaceDrawable);
        a.recycle();
    }

    /**
     * The setters only store the value; it is used at the next measure, layout or draw pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (sizeWidth > 0) {
            int itemWidth;
            int itemHeight = 0;
            int childCount = this.getChildCount();
            int itemVisibleCount = 0;
            int mColumns = 1;
            if (columns > 0) {
                mColumns = columns;
            }
            int mHorizontalSpacing = 0;
            if (horizontalSpacing > 0) {
                mHorizontalSpacing = horizontalSpacing;
            }
            int mVerticalSpacing = 0;
            if (verticalSpacing > 0) {
                mVerticalSpacing = verticalSpacing;
            }
            int width = sizeWidth - this.getPaddingLeft() - this.getPaddingRight();
            // The width left after padding and gaps is split evenly and truncated. For example,
            // 1000 wide with 20 padding per side, 3 columns and 10 spacing gives (960 - 20) / 3 =
            // 313.
            itemWidth = (int) ((float) (width - (mColumns - 1) * mHorizontalSpacing) / mColumns);
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt.getVisibility() != View.GONE) {
                    itemVisibleCount++;
                    int h = 0;
                    // Until some child reports a non-zero height, children get a zero, unspecified
                    // height spec. After that, each child is measured to exactly that height, so
                    // all rows match.
                    if (itemHeight > 0) {
                        h = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                    }
                    childAt.measure(
                            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), h);
                    if (itemHeight == 0) {
                        itemHeight = childAt.getMeasuredHeight();
                    }
                }
            }
            // This is ceiling division: 7 visible children in 3 columns give 6 / 3 + 1 = 3 rows,
            // for 3 item heights plus 2 spacings plus padding. With no visible child, Java gives
            // -1 / 3 = 0, so row is 1 but itemHeight is 0 and only the padding counts.
            int row = ((itemVisibleCount - 1) / mColumns) + 1;
            int sizeHeight = this.getPaddingTop() + this.getPaddingBottom();
            if (row > 0) {
                sizeHeight += itemHeight * row + mVerticalSpacing
                        * (row - 1);
            }
            setMeasuredDimension(sizeWidth, sizeHeight);
        } else {
            setMeasuredDimension(sizeWidth, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            return;
        }
        int mColumns = 1;
        if (columns > 0) {
            mColumns = columns;
        }
        int mHorizontalSpacing = 0;
        if (horizontalSpacing > 0) {
            mHorizontalSpacing = horizontalSpacing;
        }
        int mVerticalSpacing = 0;
        if (verticalSpacing > 0) {
            mVerticalSpacing = verticalSpacing;
        }
        int width = r - l - this.getPaddingLeft() - this.getPaddingRight();
        // Kept as a float so fractional widths accumulate along the row. With 313.33, x positions
        // are 20, 343.33 and 666.67, cast to 20, 343 and 666.
        float itemWidth = (float) (width - (mColumns - 1) * mHorizontalSpacing) / mColumns;
        int itemHeight = 0;
        int curY = this.getPaddingTop();
        int curColumn = 0;
        float curX = this.getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != View.GONE) {
                int measuredHeight = childAt.getMeasuredHeight();
                childAt.layout((int) curX, curY, (int) (curX + itemWidth), curY
                        + measuredHeight);
                // The next row starts below the tallest child of this row plus the vertical
                // spacing. GONE children take no cell.
                if (itemHeight < measuredHeight) {
                    itemHeight = measuredHeight;
                }
                if (curColumn >= mColumns - 1) {
                    curColumn = 0;
                    curX = this.getPaddingLeft();
                    curY += itemHeight + mVerticalSpacing;
                    itemHeight = 0;
                } else {
                    curColumn++;
                    curX += itemWidth + mHorizontalSpacing;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (divider != null) {
            final int childCount = getChildCount();
            final int count = this.columns;
            // Row count by ceiling: 7 children in 3 columns give 2, then 3 because 6 < 7. Two
            // full-width strips are then drawn under the first child of rows one and two.
            int num = childCount / count;
            if (num * count < childCount) {
                num += 1;
            }
            for (int i = 0; i < num - 1; i++) {
                View child = getChildAt(i * count);
                divider.setBounds(0, child.getBottom(), getWidth(),
                        child.getBottom() + verticalSpacing);
                divider.draw(canvas);
            }
            // vertical divider
            for (int i = 1, t = Math.min(childCount, count); i < t; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), 0, child.getRight()
                        + horizontalSpacing, getHeight());
                divider.draw(canvas);
            }
        }
        // Children draw after the divider and cover it, so it shows only in the gaps.
        super.dispatchDraw(canvas);
    }
}
