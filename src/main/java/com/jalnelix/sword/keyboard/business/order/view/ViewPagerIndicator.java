/*
 * Draws a horizontally scrolling tab strip that mirrors a ViewPager: one TextView per adapter
 * page, a thin divider along the bottom, and an underline that slides between tabs as the pager
 * scrolls. setViewPager hooks the pager's scroll and selection events and the adapter's change
 * events, and all of them funnel into populateTabs, setSelectedIndex or setPositionOffset, which
 * store state and invalidate. The real work happens in the draw pass: computeScroll recolors the
 * tabs and scrolls the selected one into view, and onDraw places the underline from the stored
 * fractional page position. setViewPager must be called after the pager has its adapter.
 */
package com.jalnelix.sword.keyboard.business.order.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewPagerIndicator extends HorizontalScrollView {

    private ViewPager viewPager;
    private LinearLayout tabContainer;

    /**
     * Pending selection to bring into view, or null when nothing is pending. computeScroll
     * consumes it and resets it to null, so the recolor and scroll run once per selection rather
     * than on every frame.
     */
    private Integer selectedIndex;
    /**
     * Fractional page position read by onDraw: the integer part is the left page and the fraction
     * is how far the pager has moved toward the next one, e.g. 1.25 is a quarter of the way from
     * page 1 to page 2.
     */
    private float positionOffset;

    private Paint indicatorPaint;
    private Paint dividerPaint;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and without this the divider and underline would
        // never be drawn.
        setWillNotDraw(false);

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap content lets the row grow wider than the scroll view, which is what makes the strip
        // scrollable.
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(tabContainer);

        selectedIndex = null;
        positionOffset = 0;

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.parseColor("#000000"));

        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#DEE1E3"));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position plus positionOffset gives a continuous page position, e.g. page 2
                // scrolled 40% toward page 3 becomes 2.4.
                setPositionOffset(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // getAdapter() is dereferenced here, so the pager needs its adapter before this call. Any
        // data change or invalidation rebuilds the whole strip.
        this.viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                populateTabs();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                populateTabs();
            }
        });

        populateTabs();
    }

    private void populateTabs() {
        tabContainer.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Tabs sit 20dp apart because each inner edge gets 20dp of padding and the outer edges
            // of the first and last tab get none. With three tabs the left/right paddings are
            // (0,20), (20,20) and (20,0) dp, and a single tab has none. The 5dp bottom padding
            // leaves room for the underline.
            textView.setPadding(i != 0 ? (int) (20 * getContext().getResources().getDisplayMetrics().density) : 0, 0, i != adapter.getCount() - 1 ? (int) (20 * getContext().getResources().getDisplayMetrics().density) : 0, (int) (5 * getContext().getResources().getDisplayMetrics().density));
            tabContainer.addView(textView);
            textView.setText(adapter.getPageTitle(i));
            textView.setTextSize(12);
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager is moved here; the pager's own callbacks then update the
                    // strip.
                    viewPager.setCurrentItem(index, true);
                }
            });
        }

        // After a rebuild the strip selects the page the pager shows.
        scrollTo(0, 0);
        setSelectedIndex(viewPager.getCurrentItem());
        // Passing the whole page number parks the underline exactly under the current tab, with no
        // fraction toward a neighbour.
        setPositionOffset(viewPager.getCurrentItem());
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    private void setPositionOffset(float positionOffset) {
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch without calling super shuts off the scroll view's own drag
        // scrolling, so the strip moves only through smoothScrollTo in computeScroll.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // computeScroll is called on each draw pass and repeatedly while a smooth scroll animates;
        // the null check limits the work to the first pass after a new selection.
        if (selectedIndex != null) {
            for (int i = 0; i < tabContainer.getChildCount(); ++i) {
                TextView textView = (TextView) tabContainer.getChildAt(i);
                if (i != selectedIndex) {
                    textView.setTextColor(Color.parseColor("#89909A"));
                } else {
                    textView.setTextColor(Color.parseColor("#373C43"));
                    int textViewLeft = textView.getLeft() + textView.getPaddingLeft();
                    int textViewRight = textView.getRight() - textView.getPaddingRight();
                    int left = getScrollX();
                    int width = getWidth();
                    // A quarter of the visible width is kept as a margin on each side of the
                    // selected tab.
                    int viewMargin = width / 4;

                    // The tab's left edge is aligned to the left margin when it lies left of that
                    // margin or its text is wider than the middle half. Example: width 400, margin
                    // 100, scrollX 0, text at 350..420: 350 is past 100 and the width 70 fits in
                    // 200, but 420 exceeds 300, so the next branch scrolls to 420 + 100 - 400 =
                    // 120.
                    if (textViewLeft < left + viewMargin || textViewRight - textViewLeft > width - viewMargin * 2) {
                        smoothScrollTo(textViewLeft - viewMargin, 0);
                    } else if (textViewRight > left + width - viewMargin) {
                        smoothScrollTo(textViewRight + viewMargin - width, 0);
                    }
                }
            }

            selectedIndex = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas uses scrolled coordinates, so adding getScrollX keeps the 1dp divider under
        // the visible area.
        canvas.drawRect(getScrollX(), getHeight() - getContext().getResources().getDisplayMetrics().density * 1, getScrollX() + getWidth(), getHeight(), dividerPaint);

        // With zero or one tab no underline is drawn.
        if (tabContainer.getChildCount() > 1) {
            // The cast truncates the position to a page index, and both indices are clamped into
            // the child range. On the last page nextIndex equals prevIndex and rate is 0, so the
            // underline sits under the last tab.
            int prevIndex = (int) positionOffset;
            if (prevIndex < 0)
                prevIndex = 0;
            if (prevIndex > tabContainer.getChildCount() - 1)
                prevIndex = tabContainer.getChildCount() - 1;
            int nextIndex = prevIndex + 1 < 0 ? 0 : prevIndex + 1;
            if (nextIndex > tabContainer.getChildCount() - 1)
                nextIndex = tabContainer.getChildCount() - 1;

            // The underline interpolates linearly between the text areas (bounds minus padding) of
            // the two tabs. Example: positionOffset 1.25 gives prevIndex 1, nextIndex 2 and rate
            // 0.25, so left is 0.75 of tab 1's text left plus 0.25 of tab 2's.
            float rate = positionOffset - prevIndex;
            float left = (tabContainer.getChildAt(prevIndex).getLeft() + tabContainer.getChildAt(prevIndex).getPaddingLeft()) * (1 - rate) +
                    (tabContainer.getChildAt(nextIndex).getLeft() + tabContainer.getChildAt(nextIndex).getPaddingLeft()) * rate;
            float width = (tabContainer.getChildAt(prevIndex).getWidth() - tabContainer.getChildAt(prevIndex).getPaddingLeft() - tabContainer.getChildAt(prevIndex).getPaddingRight()) * (1 - rate) +
                    (tabContainer.getChildAt(nextIndex).getWidth() - tabContainer.getChildAt(nextIndex).getPaddingLeft() - tabContainer.getChildAt(nextIndex).getPaddingRight()) * rate;

            // The underline is 2dp tall and drawn over the bottom divider.
            canvas.drawRect(left, getHeight() - 2 * getContext().getResources().getDisplayMetrics().density, left + width, getHeight(), indicatorPaint);
        }
    }
}
