/*
 * Draws a horizontal row of page titles for a ViewPager, with a thin rounded bar under them that
 * slides as the pager scrolls. bindViewPager listens for page scrolls and adapter changes. Scrolls
 * feed a fractional offset into setScrollOffset, which cross-fades each title between a normal
 * copy and a fake-bold copy. Adapter changes rebuild the titles through populateTabs. The color,
 * size and typeface setters store their values and reapply the current offset, so they work before
 * or after binding. onDraw paints the optional animated background, then the bar, placed between
 * the two titles the offset falls between.
 */
package com.jalnelix.android.lib.keyboard.view.input.window;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;

class ViewPagerIndicator extends LinearLayout {
    /**
     * Fractional page position: the page index plus the scroll fraction toward the next page. For
     * example, 1.25 is a quarter of the way from page 1 to page 2. onDraw reads it and refresh
     * reapplies it.
     */
    private float scrollOffset;
    private ViewPager pager;
    private AnimatedStateView.StateAnimation backgroundDrawer;
    private AnimatedStateView.StateListener clickListener;
    private AnimatedStateView.StateListener extraClickListener;
    /**
     * Reused on every frame by onDraw, so no new rectangle is made while drawing.
     */
    private RectF indicatorRect;
    /**
     * Paints the sliding bar; setTextColors gives it the bold text color.
     */
    private Paint indicatorPaint;
    private int normalTextColor;
    private int boldTextColor;
    private float normalTextSize;
    private float boldTextSize;
    private Typeface normalTypeface;
    private Typeface boldTypeface;

    public ViewPagerIndicator(Context context) {
        super(context);
        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A LinearLayout skips onDraw by default; clearing this flag lets the background drawer
        // and the bar paint.
        this.setWillNotDraw(false);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        this.scrollOffset = 0f;
        this.indicatorRect = new RectF();
        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setBackgroundDrawer(AnimatedStateView.StateAnimation backgroundDrawer) {
        this.backgroundDrawer = backgroundDrawer;
        invalidate();
    }

    public void setClickListener(AnimatedStateView.StateListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setExtraClickListener(AnimatedStateView.StateListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    public void setTextColors(int normalTextColor, int boldTextColor) {
        this.indicatorPaint.setColor(boldTextColor);
        this.normalTextColor = normalTextColor;
        this.boldTextColor = boldTextColor;
        this.refresh();
    }

    public void setTextSizes(float normalTextSize, float boldTextSize) {
        this.normalTextSize = normalTextSize;
        this.boldTextSize = boldTextSize;
        this.refresh();
    }

    public void setTypefaces(Typeface normalTypeface, Typeface boldTypeface) {
        this.normalTypeface = normalTypeface;
        this.boldTypeface = boldTypeface;
        this.refresh();
    }

    /**
     * The pager must already have an adapter, because the adapter is read at once to register an
     * observer and to build the titles.
     */
    public void bindViewPager(ViewPager pager) {
        this.pager = pager;
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset is its 0..1 fraction, so
                // their sum is the fractional offset; for example, page 2 with 0.4 gives 2.4.
                ViewPagerIndicator.this.setScrollOffset(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
        // Any change or invalidation of the adapter rebuilds every title view from scratch.
        this.pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                ViewPagerIndicator.this.populateTabs();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                ViewPagerIndicator.this.populateTabs();
            }
        });

        this.populateTabs();
    }

    private void populateTabs() {
        this.removeAllViews();

        PagerAdapter adapter = this.pager.getAdapter();
        // Padding 3 and margin 33 are in design units, scaled to the real screen width by
        // scaleToScreen.
        final int padding = (int) this.scaleToScreen(this.getContext(), 3f);
        final int margin = (int) this.scaleToScreen(this.getContext(), 33f);
        for (int i = 0; i < adapter.getCount(); i++) {
            TitleView title = new TitleView(this.getContext());
            title.setPadding(padding, 0, padding, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The first title gets no left margin and the last gets no right margin, so gaps of
            // twice the margin sit only between titles; a single title gets neither.
            params.setMargins(i == 0 ? 0 : margin, 0, i == adapter.getCount() - 1 ? 0 : margin, 0);
            this.addView(title, params);
            CharSequence text = adapter.getPageTitle(i);
            title.normalText.setText(text);
            title.boldText.setText(text);
            title.setSoundEffectsEnabled(false);
            final int page = i;
            // Both listeners receive the tapped title view before the pager smoothly scrolls to
            // its page; that scroll then drives the fade through onPageScrolled.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewPagerIndicator.this.clickListener != null) {
                        ViewPagerIndicator.this.clickListener.onStateEnter(v, false);
                    }
                    if (ViewPagerIndicator.this.extraClickListener != null) {
                        ViewPagerIndicator.this.extraClickListener.onStateEnter(v, false);
                    }
                    ViewPagerIndicator.this.pager.setCurrentItem(page, true);
                }
            });
        }

        // New titles start with default TextView settings, so this applies the stored styles and
        // the current offset to them.
        this.refresh();
    }

    private void refresh() {
        this.setScrollOffset(this.scrollOffset);
    }

    /**
     * Each title's weight is 1 minus its distance from the offset, floored at 0. With offset 1.25,
     * title 1 gets 0.75, title 2 gets 0.25 and the rest get 0. The bold copy takes the weight as
     * its alpha and the normal copy takes the remainder, so the current title shows bold and
     * neighbours blend during a swipe.
     */
    private void setScrollOffset(float offset) {
        this.scrollOffset = offset;
        for (int i = 0; i < this.getChildCount(); i++) {
            TitleView item = (TitleView) this.getChildAt(i);
            TextView normalText = item.normalText;
            TextView boldText = item.boldText;
            float factor = Math.max(0f, 1f - Math.abs(offset - i));
            // Each property is set only when it differs, so this per-scroll-frame loop does not
            // repeat updates.
            if (normalText.getAlpha() != 1 - factor) {
                normalText.setAlpha(1 - factor);
            }
            if (boldText.getAlpha() != factor) {
                boldText.setAlpha(factor);
            }
            if (normalText.getCurrentTextColor() != this.normalTextColor) {
                normalText.setTextColor(this.normalTextColor);
            }
            if (boldText.getCurrentTextColor() != this.boldTextColor) {
                boldText.setTextColor(this.boldTextColor);
            }
            if (normalText.getTextSize() != this.normalTextSize) {
                // Sizes are applied as raw pixels, not scaled units.
                normalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.normalTextSize);
            }
            if (boldText.getTextSize() != this.boldTextSize) {
                boldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.boldTextSize);
            }
            // Typefaces are compared by reference.
            if (normalText.getTypeface() != this.normalTypeface) {
                normalText.setTypeface(this.normalTypeface);
            }
            if (boldText.getTypeface() != this.boldTypeface) {
                boldText.setTypeface(this.boldTypeface);
            }
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.backgroundDrawer != null) {
            this.backgroundDrawer.animator.drawFrame(this, canvas);
        }
        // With one title or none, no bar is drawn.
        if (this.getChildCount() > 1) {
            // Truncation gives the left page. Both indices are clamped to the child range, so at
            // the last page secondIndex equals firstIndex and the bar sits on that title.
            int firstIndex = (int) this.scrollOffset;
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            if (firstIndex > this.getChildCount() - 1) {
                firstIndex = this.getChildCount() - 1;
            }
            int secondIndex = firstIndex + 1;
            if (secondIndex < 0) {
                secondIndex = 0;
            }
            if (secondIndex > this.getChildCount() - 1) {
                secondIndex = this.getChildCount() - 1;
            }
            // moving is the fraction past firstIndex. For offset 1.25, left is 0.75 times title
            // 1's left plus 0.25 times title 2's left, and the width blends the same way.
            float moving = this.scrollOffset - firstIndex;
            float left = this.getChildAt(firstIndex).getLeft() * (1 - moving) + this.getChildAt(secondIndex).getLeft() * moving;
            float width = this.getChildAt(firstIndex).getWidth() * (1 - moving) + this.getChildAt(secondIndex).getWidth() * moving;
            // The bar is 2 design units tall and flush with the bottom edge; the corner radius,
            // far larger than the bar, rounds its ends fully.
            this.indicatorRect.set(left, this.getHeight() - this.scaleToScreen(this.getContext(), 2f), left + width, this.getHeight());
            canvas.drawRoundRect(this.indicatorRect, 999, 999, this.indicatorPaint);
        }
    }

    /**
     * Maps a value from a 360-unit portrait or 640-unit landscape design width to the screen
     * width. For example, 33 on a 1080 px portrait screen gives 33 × 1080 / 360 = 99 px.
     */
    protected static float scaleToScreen(Context context, float value) {
        return value * context.getResources().getDisplayMetrics().widthPixels / (UiScale.isPortrait(context) ? 360 : 640);
    }

    /**
     * Stacks two centered TextViews holding the same text in one RelativeLayout so they overlap
     * exactly. The second draws with fake bold, and setScrollOffset fades between the two.
     */
    protected static class TitleView extends RelativeLayout {
        public TextView normalText;
        public TextView boldText;

        public TitleView(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);

            this.normalText = new TextView(this.getContext());
            this.addView(this.normalText);

            this.boldText = new TextView(this.getContext());
            this.boldText.getPaint().setFakeBoldText(true);
            this.addView(this.boldText);
        }
    }
}
