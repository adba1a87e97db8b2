/*
 * Draws a horizontally scrolling row of page titles for a ViewPager, with a rounded underline that
 * slides between them as the pager scrolls. setViewPager hooks the pager in. Scroll callbacks pass
 * the fractional position to updateScrollOffset, which crossfades each tab title and stores the
 * offset that onDraw uses to place the underline. Selection callbacks set pendingPosition, which
 * computeScroll consumes to scroll the chosen tab into view. Adapter changes rebuild all tabs
 * through refreshTabs, and the adapter must be set on the pager before setViewPager is called.
 */
package com.jalnelix.sword.keyboard.business.search.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnelix.sword.common.view.constraint.ConstraintTextView;
import com.jalnelix.sword.common.view.constraint.ConstraintUtil;

public class ViewPagerIndicator extends HorizontalScrollView {
    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private Paint indicatorPaint;
    private RectF indicatorRect;
    /**
     * Pager position plus fraction, e.g. 1.25 while a quarter of the way from page 1 to page 2.
     */
    private float scrollOffset;
    /**
     * Tab to bring into view on the next computeScroll; null when there is nothing to do.
     */
    private Integer pendingPosition;

    public ViewPagerIndicator(Context context) {
        super(context);
        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        // Stretches the tab row to at least the strip width, so a few tabs are centred across the
        // strip.
        setFillViewport(true);

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer);

        pendingPosition = null;
        scrollOffset = 0;
        indicatorRect = new RectF();
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#373C43"));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateScrollOffset(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                setPendingPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });
        // Both change and invalidation rebuild the tabs, keeping their count and titles in step
        // with the adapter.
        this.viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshTabs();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                refreshTabs();
            }
        });
        refreshTabs();
    }

    private void refreshTabs() {
        // Tabs are recreated from scratch each time, one per adapter page, each titled by
        // getPageTitle.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        final int tabPadding = (int) ConstraintUtil.scaleToScreen(getContext(), 5);
        final int tabMargin = (int) ConstraintUtil.scaleToScreen(getContext(), 33);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tabView = new TabView(getContext());
            tabView.setPadding(tabPadding, 0, tabPadding, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Outer tabs get no outside margin, and each gap between neighbours is two margins
            // wide; with three tabs the margins are (0,m), (m,m), (m,0).
            layoutParams.setMargins(i == 0 ? 0 : tabMargin, 0, i == adapter.getCount() - 1 ? 0 : tabMargin, 0);
            tabContainer.addView(tabView, layoutParams);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTitle(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the highlight and underline then follow through the
                    // page-change callbacks.
                    viewPager.setCurrentItem(position, true);
                }
            });
        }
        // Resetting the scroll and re-applying the current item makes the rebuilt tabs show the
        // current page's highlight and underline without waiting for a scroll event.
        scrollTo(0, 0);
        setPendingPosition(viewPager.getCurrentItem());
        updateScrollOffset(viewPager.getCurrentItem());
    }

    private void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
        invalidate();
    }

    private void updateScrollOffset(float offset) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabView tabView = (TabView) tabContainer.getChildAt(i);
            // Each tab's highlight falls off linearly with its distance from the offset. Example
            // at 1.25: tab 1 gets 0.75, tab 2 gets 0.25, and tab 0 would get -0.25, which is
            // clamped to 0.
            float selectionFraction = 1 - Math.abs(offset - i);
            if (selectionFraction < 0) {
                selectionFraction = 0;
            }
            tabView.setSelectionFraction(selectionFraction);
        }
        scrollOffset = offset;
        invalidate();
    }

    /**
     * Consumes every touch that reaches the strip without passing it to the scroll view, so it
     * cannot be dragged; it moves only through smoothScrollTo in computeScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScroll runs during drawing, after the invalidate from setPendingPosition, when
        // tab positions are laid out.
        if (pendingPosition != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (i != pendingPosition) {
                    continue;
                }
                View child = tabContainer.getChildAt(i);
                int tabLeftBound = child.getLeft() + child.getPaddingLeft();
                int tabRightBound = child.getRight() - child.getPaddingRight();
                int visibleLeftBound = getScrollX();
                int visibleRightBound = visibleLeftBound + getWidth();
                // The selected tab is kept out of the outer quarter of the width on each side.
                int viewMargin = getWidth() / 4;
                // A tab starting inside the left quarter, or wider than the middle half, is
                // aligned with its left edge at the quarter mark.
                if (tabLeftBound < visibleLeftBound + viewMargin || tabRightBound - tabLeftBound > getWidth() - viewMargin * 2) {
                    smoothScrollTo(tabLeftBound - viewMargin, 0);
                } else if (tabRightBound > visibleRightBound - viewMargin) {
                    // Otherwise, a tab ending inside the right quarter is aligned with its right
                    // edge at the three-quarter mark. Example: width 400, margin 100, scroll 0 and
                    // a tab spanning 500..560 give a target of 560 - 400 + 100 = 260, so the tab
                    // ends at 300 on screen.
                    smoothScrollTo(tabRightBound - visibleRightBound + visibleLeftBound + viewMargin, 0);
                }
            }
            // Cleared even when the position matches no tab, so each selection leads to at most
            // one scroll.
            pendingPosition = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With one tab or none, no underline is drawn.
        if (tabContainer.getChildCount() <= 1) {
            return;
        }

        // left is the tab at or before the offset and right is the next one, both clamped to
        // existing tabs; at the last tab they are the same and rate is 0.
        int left = (int) scrollOffset;
        if (left < 0) {
            left = 0;
        }
        if (left > tabContainer.getChildCount() - 1) {
            left = tabContainer.getChildCount() - 1;
        }
        int right = left + 1;
        if (right < 0) {
            right = 0;
        }
        if (right > tabContainer.getChildCount() - 1) {
            right = tabContainer.getChildCount() - 1;
        }

        float rate = scrollOffset - left;
        // Interpolates x and width linearly between the two tabs, padding included. Example:
        // offset 1.25, with tab 1 at 100 width 40 and tab 2 at 200 width 60, gives left 125 and
        // width 45, so right is 170.
        float indicatorLeft = (1 - rate) * tabContainer.getChildAt(left).getLeft() + rate * tabContainer.getChildAt(right).getLeft();
        float indicatorRight = indicatorLeft + (1 - rate) * tabContainer.getChildAt(left).getWidth() + rate * tabContainer.getChildAt(right).getWidth();
        float indicatorBottom = getHeight();
        // The underline is 2dp tall at the bottom edge; the canvas is already translated by the
        // scroll, so tab coordinates are used as they are.
        float indicatorTop = indicatorBottom - 2 * getContext().getResources().getDisplayMetrics().density;
        indicatorRect.set(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
        // The oversized corner radius rounds the ends fully.
        canvas.drawRoundRect(indicatorRect, 999, 999, indicatorPaint);
    }

    /**
     * Two overlapping copies of the title, one plain and one bold and darker, crossfaded by alpha
     * so the highlight changes smoothly during a swipe.
     */
    private static class TabView extends RelativeLayout {
        private ConstraintTextView normalTitle;
        private ConstraintTextView selectedTitle;

        public TabView(Context context) {
            super(context);

            setGravity(Gravity.CENTER);
            normalTitle = new ConstraintTextView(getContext());
            normalTitle.setTextColor(Color.parseColor("#89909A"));
            ConstraintUtil.setConstraintSize(normalTitle, 13);
            addView(normalTitle);

            selectedTitle = new ConstraintTextView(getContext());
            selectedTitle.setTextColor(Color.parseColor("#373C43"));
            selectedTitle.getPaint().setFakeBoldText(true);
            ConstraintUtil.setConstraintSize(selectedTitle, 13);
            addView(selectedTitle);
        }

        public void setTitle(CharSequence title) {
            normalTitle.setText(title);
            selectedTitle.setText(title);
        }

        /**
         * Fraction 1 shows only the selected style and 0 only the normal one; 0.5 shows both at
         * half alpha.
         */
        public void setSelectionFraction(float fraction) {
            normalTitle.setAlpha(1 - fraction);
            selectedTitle.setAlpha(fraction);
        }
    }
}
