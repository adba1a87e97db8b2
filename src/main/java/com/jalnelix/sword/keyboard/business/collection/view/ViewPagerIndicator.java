/*
 * Shows a tab strip for a ViewPager, with one equal-width TabView per adapter page; tapping a tab
 * scrolls the pager to that page. setViewPager needs a pager with an adapter already set, because
 * it registers an observer on that adapter and rebuilds the tabs on every data change. Each scroll
 * callback turns into a fractional position that cross-fades each tab's normal and bold label. The
 * same position sizes a small notch that onDraw cuts into the strip's white background along the
 * bottom border, which also carries grey dividers between the tabs.
 */
package com.jalnelix.sword.keyboard.business.collection.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnelix.sword.common.view.constraint.ConstraintTextView;
import com.jalnelix.sword.common.view.constraint.ConstraintUtil;
import com.jalnelix.sword.common.view.fold.RootView;

public class ViewPagerIndicator extends RootView {
    private LinearLayout tabContainer;
    private ViewPager pager;
    private Paint paint;
    /**
     * Fractional page position, for example 1.25 when the pager is a quarter of the way from page
     * 1 to page 2.
     */
    private float scrollPosition;
    private Path indicatorPath;

    public ViewPagerIndicator(Context context) {
        super(context);
        initViews();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        enableFold(false);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabContainer.setGravity(Gravity.CENTER);
        addView(tabContainer);
        scrollPosition = 0;
        indicatorPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Adding the offset to the page index gives a continuous position while the user
                // drags between pages.
                setScrollPosition(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is read here, so it must be set on the pager before this call.
        this.pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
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
        // Every refresh rebuilds all tabs and their click listeners from the adapter's current
        // count and titles.
        tabContainer.removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            TabView tabView = new TabView(getContext());
            // A width of 0 with weight 1 splits the container evenly among the tabs.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            tabContainer.addView(tabView, layoutParams);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTitle(adapter.getPageTitle(i));
            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index, true);
                }
            });
        }
        // Syncs the selection to the page the pager currently shows.
        setScrollPosition(pager.getCurrentItem());
    }

    /**
     * Each tab's progress is max(0, 1 - |progress - i|); for example, 1.25 gives tab 1 a progress
     * of 0.75, tab 2 a progress of 0.25, and every other tab 0.
     */
    private void setScrollPosition(float progress) {
        for (int i = 0; i < tabContainer.getChildCount(); ++i) {
            TabView tabView = (TabView) tabContainer.getChildAt(i);
            float distance = Math.abs(progress - i);
            distance = 1.0f - distance;
            if (distance < 0f) {
                distance = 0f;
            }
            tabView.setSelectedProgress(distance);
        }
        scrollPosition = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicatorPath.reset();
        // The outline runs one pixel outside the right, top and left edges, then back along the
        // row at height - 1 across each tab, so the bottom stroke lies inside the view.
        indicatorPath.moveTo(tabContainer.getWidth() + 1, tabContainer.getHeight() - 1);
        indicatorPath.lineTo(tabContainer.getWidth() + 1, -1);
        indicatorPath.lineTo(-1, -1);
        indicatorPath.lineTo(-1, tabContainer.getHeight() - 1);
        int pageNum = tabContainer.getChildCount();
        for (int i = 0; i < pageNum; ++i) {
            // The multiplication and division are done in ints before conversion to float; for
            // example, width 1000 with 3 tabs gives edges at 333 and 666.
            float l = tabContainer.getWidth() * i / pageNum;
            float r = tabContainer.getWidth() * (i + 1) / pageNum;
            // This uses the same weight as the tab labels, so the notch grows as its tab becomes
            // selected.
            float scale = Math.max(Math.min(1.0f - Math.abs(scrollPosition - i), 1.0f), 0f);
            indicatorPath.lineTo(l, tabContainer.getHeight() - 1);
            // The notch rises into the tab: at scale 1 and height 78 its base is about 28 px wide
            // and its apex is about 16 px above the bottom line.
            indicatorPath.lineTo((l + r) / 2 - scale * 0.359f * tabContainer.getHeight() / 2, tabContainer.getHeight() - 1);
            indicatorPath.lineTo((l + r) / 2, tabContainer.getHeight() - 1 - scale * 0.2051f * tabContainer.getHeight());
            indicatorPath.lineTo((l + r) / 2 + scale * 0.359f * tabContainer.getHeight() / 2, tabContainer.getHeight() - 1);
            indicatorPath.lineTo(r, tabContainer.getHeight() - 1);
        }
        indicatorPath.close();
        // White is drawn only inside the clipped outline, and the clip is restored before the grey
        // stroke, so the stroke is not clipped.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipPath(indicatorPath);
        canvas.drawColor(Color.parseColor("#FFFFFF"));
        canvas.restore();
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawPath(indicatorPath, paint);
        // Dividers are drawn only between tabs, each 1 px wide and running from 23.08% to 76.92%
        // of the height.
        for (int i = 1; i < pageNum; ++i) {
            float l = tabContainer.getWidth() * i / pageNum;
            paint.setColor(Color.parseColor("#CCCCCC"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(l, 0.2308f * tabContainer.getHeight(), l + 1, tabContainer.getHeight() * (1 - 0.2308f), paint);
        }
    }

    /**
     * Two copies of the same title lie on top of each other; the plain grey one and the bold dark
     * one cross-fade so the selection changes smoothly.
     */
    private static class TabView extends RelativeLayout {
        private ConstraintTextView normalLabel;
        private ConstraintTextView boldLabel;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            normalLabel = new ConstraintTextView(getContext());
            normalLabel.setTextColor(Color.parseColor("#89909A"));
            ConstraintUtil.setConstraintSize(normalLabel, 14.0f);
            addView(normalLabel);
            boldLabel = new ConstraintTextView(getContext());
            boldLabel.setTextColor(Color.parseColor("#373C43"));
            boldLabel.getPaint().setFakeBoldText(true);
            ConstraintUtil.setConstraintSize(boldLabel, 14.0f);
            addView(boldLabel);
        }

        public void setTitle(CharSequence text) {
            normalLabel.setText(text);
            boldLabel.setText(text);
        }

        /**
         * A progress of 1 shows only the bold label, 0 shows only the plain one, and 0.5 shows
         * both at half alpha.
         */
        public void setSelectedProgress(float progress) {
            normalLabel.setAlpha(1.0f - progress);
            boldLabel.setAlpha(progress);
        }
    }
}
