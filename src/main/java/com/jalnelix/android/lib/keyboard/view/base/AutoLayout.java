/*
 * A view group that always takes the display width and derives its height from a portrait or
 * landscape ratio of that width. It asks subclasses for one rect per child through computeRects
 * during measure. onLayout places the children in those same rects, so a measure must precede each
 * layout. It keeps its own list of children in drawing order, so bringChildToFront changes only
 * the draw order and not the child indices. Orientation is sampled when attached, and subclasses
 * are told of changes through onOrientationChanged.
 */
package com.jalnelix.android.lib.keyboard.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.lib.keyboard.util.ObjectPool;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoLayout extends TouchLayout {
    /**
     * Height as a fraction of the display width in portrait; landscapeRatio plays the same role in
     * landscape.
     */
    private float widthRatio;
    private float landscapeRatio;

    /**
     * Stays -1 until the first attach, so the first onAttachedToWindow always reports an
     * orientation change.
     */
    private int orientation;

    /**
     * Children in drawing order, with the last one drawn on top. Only addView(View) fills this
     * list and removeAllViews clears it.
     */
    private List<View> frontOrder;
    /**
     * Rects from the latest computeRects call, indexed like the children. They are returned to
     * RectPool at the next measure.
     */
    private List<Rect> childRects;

    public AutoLayout(Context context) {
        super(context);
        init();
    }

    public AutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        orientation = -1;

        frontOrder = new ArrayList<View>();
        // Without this, getChildDrawingOrder is never consulted and frontOrder has no effect on
        // drawing.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setRatios(float widthRatio, float landscapeRatio) {
        this.widthRatio = widthRatio;
        this.landscapeRatio = landscapeRatio;

        requestLayout();
    }

    /**
     * Before the first attach, orientation is -1, so this returns true.
     */
    public boolean isPortrait() {
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void removeAllViews() {
        while (getChildCount() > 0)
            removeViewAt(0);

        // Without this, frontOrder would keep references to the removed views.
        frontOrder.clear();
    }

    @Override
    public void addView(View child) {
        frontOrder.add(child);

        super.addView(child);
    }

    @Override
    public void bringChildToFront(View child) {
        if (child != null) {
            for (int i = 0; i < frontOrder.size(); i++) {
                if (frontOrder.get(i) == child) {
                    // Moves the child to the end of frontOrder so it is drawn last. For example,
                    // A,B,C with A brought to front becomes B,C,A.
                    frontOrder.add(frontOrder.remove(i));
                    invalidate();
                    break;
                }
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawOrder) {
        // Maps a draw position to the child index of the view at that position in frontOrder. With
        // children A,B,C and frontOrder B,C,A, drawOrder 2 returns 0, so A is drawn last.
        // Positions beyond frontOrder, and views no longer among the children, keep their own
        // index.
        View front = drawOrder >= 0 && drawOrder < frontOrder.size() ? frontOrder.get(drawOrder) : null;

        if (front != null) {
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i) == front) {
                    drawOrder = i;
                    break;
                }
            }
        }
        return drawOrder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Resources resources = getResources();
        Configuration configuration = resources == null ? null : resources.getConfiguration();
        // Anything that is not landscape, including a missing configuration, is normalised to
        // portrait.
        int curOrientation = configuration == null || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ?
                Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        if (orientation != curOrientation) {
            orientation = curOrientation;
            onOrientationChanged(orientation != Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean portrait = isPortrait();

        int saveHeight = -1;
        int measureHeight = 0;
        // Width ignores widthMeasureSpec and is always the display width in pixels.
        int measureWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        // For example, a width of 1080 and a widthRatio of 0.6 give a portrait height of 648, cut
        // to 500 under AT_MOST 500. EXACTLY uses the given height and ignores the ratios.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                saveHeight = MeasureSpec.getSize(heightMeasureSpec);
                // falls through: the computed height is capped by the AT_MOST size
            default:
                measureHeight = portrait ? (int) (measureWidth * widthRatio) :
                        (int) (measureWidth * landscapeRatio);
                if (saveHeight >= 0 && measureHeight > saveHeight) {
                    measureHeight = saveHeight;
                }
                break;
            case MeasureSpec.EXACTLY:
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        // The previous list and rects go back to the pools before the new ones are computed, so
        // subclasses must not keep references to a list they returned earlier.
        RectPool.recycleRects(childRects);
        childRects = computeRects(portrait, measureWidth, measureHeight);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                // A child without a rect, because the list is null or shorter than the child
                // count, is measured at the layout's full size.
                Rect r = childRects == null || i >= childRects.size() ? null : childRects.get(i);
                if (r != null) {
                    child.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
                }
            }
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom) {
        // Uses the childRects from the last onMeasure; a child without a rect fills the whole
        // layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                Rect r = childRects == null || i >= childRects.size() ? null : childRects.get(i);
                if (r != null) {
                    child.layout(r.left, r.top, r.right, r.bottom);
                } else {
                    child.layout(0, 0, layoutRight - layoutLeft, layoutBottom - layoutTop);
                }
            }
        }
    }

    /**
     * Should return one rect per child, in child-index order, for the given size. Both the list
     * and its rects are released into RectPool on the next measure, so they should come from
     * obtainRectList and obtainRect.
     */
    protected abstract List<Rect> computeRects(boolean portrait, int width, int height);

    /**
     * Called from onAttachedToWindow when the orientation at attach time differs from the last one
     * seen.
     */
    protected abstract void onOrientationChanged(boolean portrait);

    public static class RectPool {
        private static ObjectPool<List<Rect>> listPool = new ObjectPool<List<Rect>>() {
            @Override
            protected List<Rect> create() {
                return newList();
            }

            protected List<Rect> newList() {
                return new ArrayList<Rect>();
            }
        };

        private static ObjectPool<Rect> rectPool = new ObjectPool<Rect>() {
            @Override
            protected Rect create() {
                return newRect();
            }

            protected Rect newRect() {
                return new Rect();
            }
        };

        public static List<Rect> obtainRectList() {
            return listPool.acquire();
        }

        public static Rect obtainRect() {
            return rectPool.acquire();
        }

        /**
         * Each rect is emptied and the list is cleared before release, so anything acquired from
         * the pools starts empty.
         */
        private static void recycleRects(List<Rect> list) {
            if (list != null) {
                for (Rect r : list) {
                    if (r != null) {
                        r.setEmpty();
                        rectPool.release(r);
                    }
                }
                list.clear();
                listPool.release(list);
            }
        }
    }
}
