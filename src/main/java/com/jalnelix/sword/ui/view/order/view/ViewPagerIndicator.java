/*
 * Shows a ViewPager's page titles as a horizontally scrolling row of tabs with an underline that
 * follows the pager. setViewPager must be given a pager that already has an adapter: it listens to
 * page scrolls and selections, registers on that adapter so that data changes rebuild the tabs,
 * and builds them once at once. Page callbacks store a selected index and a fractional position,
 * and each store invalidates the view. computeScroll then recolours the tabs and scrolls the
 * selected one into view once per selection, while onDraw draws a grey baseline and a black bar
 * placed between two neighbouring tabs by the fractional part of the position.
 */
package com.jalnelix.sword.ui.view.order.view;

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

/**
 * View to indicate which page is on screen via ViewPager
 *
 * 指示ViewPager中当前页面的视图
 */
public class ViewPagerIndicator extends HorizontalScrollView {
    /**
     * ViewPager to show pages
     *
     * 配合显示的ViewPager
     */
    private ViewPager viewPager;
    /**
     * Container with groups of TextView as indicator
     *
     * 保存指示标签的容器
     */
    private LinearLayout tabContainer;
    /**
     * Index of selected tab still to be brought on screen
     *
     * 待显示在屏幕中的选中标签
     */
    private Integer selectedIndex;
    /**
     * Position offset of ViewPager
     *
     * ViewPager中的位置偏量
     */
    private float positionOffset;
    /**
     * Paint to the line under selected tab
     *
     * 选中的标签下的线画笔
     */
    private Paint indicatorPaint;
    /**
     * Paint to the line under all tab
     *
     * 所有标签下的线画笔
     */
    private Paint underlinePaint;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }
    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Init views
     *
     * 初始化视图
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        // Without this a scroll view skips onDraw, so neither underline would be drawn.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        addView(tabContainer);
        // Null means no selection is pending, so computeScroll skips both recolouring and
        // scrolling until a page is selected.
        selectedIndex = null;
        positionOffset = 0;
        // 初始化笔刷
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.parseColor("#000000"));
        underlinePaint = new Paint();
        underlinePaint.setColor(Color.parseColor("#DEE1E3"));
    }

    /**
     * Set ViewPager which need to show
     *
     * 设置需要显示的ViewPager
     *
     * @param viewPager ViewPager to show
     *                  需要显示的ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page index plus fraction gives a continuous position, e.g. page 1 scrolled a
                // quarter of the way gives 1.25.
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
        // Registering on the adapter as it is now means an adapter set later on the pager is not
        // observed.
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

    /**
     * Populate tabs from adapter of ViewPager
     * 
     * 从ViewPager的适配器拉取标签
     */
    private void populateTabs() {
        // 根据适配器创建文字集合
        tabContainer.removeAllViews();
        // Each rebuild drops every old tab first, so repeated data-set changes never duplicate
        // titles.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int index = 0; index < adapter.getCount(); ++index) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // First tab has no left padding and the last no right; the others get 20dp each side,
            // so at density 3.0 that is 60 pixels, with 5dp at the bottom for the underlines.
            textView.setPadding(
                    index == 0 ? 0 : (int) (20 * getContext().getResources().getDisplayMetrics().density),
                    0,
                    index == adapter.getCount() - 1 ? 0 : (int) (20 * getContext().getResources().getDisplayMetrics().density),
                    (int) (5 * getContext().getResources().getDisplayMetrics().density)
            );
            tabContainer.addView(textView);
            textView.setText(adapter.getPageTitle(index));
            textView.setTextSize(12);
            final int pageIndex = index;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(pageIndex, true);
                }
            });
        }
        // Reset position and offset
        // 重置位置和偏移量
        scrollTo(0, 0);
        // A rebuild selects the page the ViewPager is showing.
        setSelectedIndex(viewPager.getCurrentItem());
        // An integer position puts the indicator bar wholly under the current tab.
        setPositionOffset(viewPager.getCurrentItem());
    }

    /**
     * Set index of selected tab
     *
     * 设置当前选中的标签索引
     *
     * @param position Position of selected tab
     *                 选中标签
     */
    private void setSelectedIndex(int position) {
        selectedIndex = position;
        invalidate();
    }

    /**
     * Set position offset of ViewPager
     *
     * 设置ViewPager的位置偏移量
     *
     * @param offset Position offset
     *               偏移量
     */
    private void setPositionOffset(float offset) {
        positionOffset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true without calling super consumes touches that reach the strip, so the
        // scroll view's own drag scrolling never runs.
        return true;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // Scroll to make selected tab on screen
        // 滚动来使选中的标签显示在屏幕中
        if (selectedIndex != null) {
            // 计算滚动位置
            for (int index = 0; index < tabContainer.getChildCount(); ++index) {
                TextView tab = (TextView) tabContainer.getChildAt(index);
                if (index != selectedIndex) {
                    tab.setTextColor(Color.parseColor("#89909A"));
                }
                else {
                    tab.setTextColor(Color.parseColor("#373C43"));
                    int left = tab.getLeft() + tab.getPaddingLeft();
                    int right = tab.getRight() - tab.getPaddingRight();
                    int scroll = getScrollX();
                    int width = getWidth();
                    // With a width of 800, the margin is 200: a selected tab starting left of
                    // scroll+200, or wider than 400, is scrolled so its left edge sits 200 from
                    // the view's edge.
                    int margin = width / 4;
                    if (left < scroll + margin || right - left > width - margin * 2) {
                        smoothScrollTo(left - margin, 0);
                    }
                    else if (right > scroll + width - margin) {
                        smoothScrollTo(right + margin - width, 0);
                    }
                }
            }
            // Cleared after one pass, so the scroll runs once per selection instead of on every
            // computeScroll.
            selectedIndex = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw underline under tabs
        // 标签下划线
        canvas.drawRect(
                getScrollX(),
                getHeight() - 1 * getContext().getResources().getDisplayMetrics().density,
                getScrollX() + getWidth(),
                getHeight(),
                underlinePaint
        );
        // Draw underline under selected tab
        // 选中标签下划线
        if (tabContainer.getChildCount() > 1) {
            // Position 1.25 gives left index 1, right index 2 and a factor of 0.25; the clamps
            // keep both indices inside the tab count, so on the last page both point at the same
            // tab.
            int leftIndex = (int) positionOffset;
            if (leftIndex < 0) {
                leftIndex = 0;
            }
            if (leftIndex > tabContainer.getChildCount() - 1) {
                leftIndex = tabContainer.getChildCount() - 1;
            }
            int rightIndex = leftIndex + 1;
            if (rightIndex < 0) {
                rightIndex = 0;
            }
            if (rightIndex > tabContainer.getChildCount() - 1) {
                rightIndex = tabContainer.getChildCount() - 1;
            }
            float transFactor = positionOffset - leftIndex;
            float left = tabContainer.getChildAt(leftIndex).getLeft() + tabContainer.getChildAt(leftIndex).getPaddingLeft();
            // The bar's left edge and width blend linearly between the two tabs' text areas,
            // padding excluded: 75% of tab 1 plus 25% of tab 2 for 1.25.
            left *= 1 - transFactor;
            left += (tabContainer.getChildAt(rightIndex).getLeft() + tabContainer.getChildAt(rightIndex).getPaddingLeft()) * transFactor;
            float width = (tabContainer.getChildAt(leftIndex).getWidth() - tabContainer.getChildAt(leftIndex).getPaddingLeft() - tabContainer.getChildAt(leftIndex).getPaddingRight()) * (1 - transFactor);
            width += (tabContainer.getChildAt(rightIndex).getWidth() - tabContainer.getChildAt(rightIndex).getPaddingLeft() - tabContainer.getChildAt(rightIndex).getPaddingRight()) * transFactor;
            canvas.drawRect(
                    left,
                    getHeight() - 2 * getContext().getResources().getDisplayMetrics().density,
                    left + width,
                    getHeight(),
                    indicatorPaint
            );
        }
    }
}
