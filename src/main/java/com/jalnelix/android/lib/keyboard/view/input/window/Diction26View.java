/*
 * Shows a scrollable candidate list above a bottom row of return, filter, scroll-down, scroll-up
 * and backspace buttons, with spacers between the buttons and two thin dividers. The window owns
 * one candidate list. reloadValues empties it and asks for data with a "refresh" action,
 * appendValues adds each batch and pushes it to the list view, and a null batch ends paging.
 * Button taps and item clicks leave the view as (event, target) pairs through dispatchAction.
 * Three boolean propagators carry the filter state and the scroll-edge state to their bound
 * buttons, and the list updates the scroll ones before each draw. computeRects produces one rect
 * for each of the twelve children, in the order onOrientationChanged adds them.
 */
package com.jalnelix.android.lib.keyboard.view.input.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseWindowGroup;
import com.jalnelix.refresh.RefreshCompat;

import java.util.ArrayList;
import java.util.List;

public class Diction26View extends BaseWindowGroup {

    /**
     * Holds the filter state for the button bound in createFilterButton. On maps to alt mode 4096,
     * the mode its FILTER_ON styles are registered under, and off maps to 0 for the FILTER_OFF
     * styles.
     */
    private TaggedViewPropagator.BooleanPropagator filterToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView component, boolean on) {
            component.setAltMode(!on ? 0 : 4096);
        }
    };
    /**
     * Carries whether the list is at its top edge, as set by the list's pre-draw listener, and
     * shows it as the pressed state of the up-scroll button.
     */
    private TaggedViewPropagator.BooleanPropagator upScrollToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView component, boolean on) {
            component.setPressedState(on);
        }
    };
    /**
     * Bottom-edge counterpart of upScrollToggle, bound to the down-scroll button.
     */
    private TaggedViewPropagator.BooleanPropagator downScrollToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView component, boolean on) {
            component.setPressedState(on);
        }
    };
    /**
     * Starts true, so no end-of-list paging happens until reloadValues clears it.
     * appendValues(null) sets it again.
     */
    private boolean loaded = true;
    /**
     * A single list instance for the whole window. reloadValues and appendValues change it in
     * place, and every CandidateListView is handed this same reference through setList.
     */
    private List<Candidate> values = new ArrayList<Candidate>();

    public Diction26View(Context context) {
        super(context);
    }

    public boolean getFilter() {
        return filterToggle.value;
    }

    /**
     * Only this setter changes filterToggle. Tapping the filter button dispatches an action but
     * does not flip the state by itself.
     */
    public void setFilter(boolean on) {
        filterToggle.setValue(on);
    }

    /**
     * Returns the live field rather than a snapshot, so callers see later reloads and appends.
     */
    public List<Candidate> getValue() {
        return values;
    }

    /**
     * The shared list is cleared before it is handed to each list view. loaded is cleared before
     * the dispatch, so a handler that answers at once with appendValues(null) still leaves paging
     * off.
     */
    public void reloadValues() {
        values.clear();
        for (int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child instanceof CandidateListView) {
                ((CandidateListView) child).setList(values);
            }
        }
        loaded = false;
        dispatchAction("refresh", "refresh");
    }

    /**
     * A null batch marks the data as fully loaded, which stops end-of-list paging. A non-null
     * batch is added to the shared list and pushed to each list view as new items.
     */
    public void appendValues(List<? extends Candidate> newValues) {
        if (newValues == null) {
            loaded = true;
        } else {
            // The batch goes into the shared list first. Only the new batch, not the whole list,
            // is then passed to updateItems.
            values.addAll(newValues);
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                if (child instanceof CandidateListView) {
                    ((CandidateListView) child).updateItems(newValues, false);
                }
            }
        }
    }

    @Override
    public void onScaleChanged(boolean isPortrait) {
    }

    @Override
    public void onSkinChanged(final boolean isPortrait) {
        // Landscape skin keys use the same names with a leading underscore, a pattern that every
        // skin lookup in this class follows.
        setBackgroundDrawable(BackgroundDrawable.create(
                SkinUtil.lookup(isPortrait ? "DICTION26" : "_DICTION26", "background"), 0.0F));
    }

    @Override
    protected void onOrientationChanged(boolean isPortrait) {
        // Children are rebuilt from scratch on each orientation change, in this fixed order: list,
        // return, spacer, filter, spacer, down-scroll, spacer, up-scroll, spacer, backspace, top
        // divider, bottom divider. These are the same twelve positions that computeRects fills.
        removeAllViews();
        // Both branches add the same children. Only isPortrait differs, and each child captures it
        // for its skin keys.
        if (isPortrait) {
            addView(new CandidateListView(isPortrait));
            addView(createReturnButton(isPortrait));
            addView(new View(getContext()));
            addView(createFilterButton(isPortrait));
            addView(new View(getContext()));
            addView(createScrollButton(isPortrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(isPortrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(isPortrait));
            addView(createDivider(isPortrait, 1));
            addView(createDivider(isPortrait, 2));
        } else {
            addView(new CandidateListView(isPortrait));
            addView(createReturnButton(isPortrait));
            addView(new View(getContext()));
            addView(createFilterButton(isPortrait));
            addView(new View(getContext()));
            addView(createScrollButton(isPortrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(isPortrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(isPortrait));
            addView(createDivider(isPortrait, 1));
            addView(createDivider(isPortrait, 2));
        }
    }

    private View createDivider(final boolean isPortrait, final int which) {
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                // The skin value is read as a URI and only its color query parameter is used. With
                // no skin value, null is passed on with a fully transparent fallback color.
                String value = SkinUtil.lookup(isPortrait ? "DICTION26" : "_DICTION26", "divider" + which);
                setBackgroundColor(ValueParser.parseColor(value == null ? null : Uri.parse(value).getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
            }
        };
    }

    private View createReturnButton(final boolean isPortrait) {
        return new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                Diction26View.this.setContainer((ViewGroup) null);
                return true;
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.RETURN" : "_DICTION26.BUTTON.RETURN",
                        isPortrait ? 269221890 : 537657346, 0);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    private View createFilterButton(final boolean isPortrait) {
        return filterToggle.bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Returns whatever dispatchAction reports as the tap result.
                return Diction26View.this.dispatchAction("release", "filter");
            }

            @Override
            protected void refreshSkin() {
                // Registers two style sets on one button: FILTER_OFF under alt mode 0 and
                // FILTER_ON under 4096, which filterToggle switches between.
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.FILTER_OFF" : "_DICTION26.BUTTON.FILTER_OFF",
                        isPortrait ? 269221891 : 537657347, 0);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.FILTER_ON" : "_DICTION26.BUTTON.FILTER_ON",
                        isPortrait ? 269221891 : 537657347, 4096);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        });
    }

    private View createScrollButton(final boolean isPortrait, final boolean goUp) {
        // goUp chooses which edge toggle drives this button, so the up button follows the top edge
        // and the down button follows the bottom edge.
        return (goUp ? upScrollToggle : downScrollToggle).bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Reports the tap as consumed if any list view's tryScroll returned true.
                boolean consumed = false;
                for (int idx = 0; idx < Diction26View.this.getChildCount(); idx++) {
                    View child = Diction26View.this.getChildAt(idx);
                    if (child instanceof CandidateListView) {
                        if (((CandidateListView) child).tryScroll(goUp)) {
                            consumed = true;
                        }
                    }
                }
                // If none of the children is a list view, the tap is not consumed.
                return consumed;
            }

            @Override
            protected void refreshSkin() {
                if (goUp) {
                    // ENABLE styles go under state 0 and DISABLE styles under state 1, which is
                    // the same bit the listener overrides below test.
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.UP_ENABLE" : "_DICTION26.BUTTON.UP_ENABLE",
                            isPortrait ? 269221893 : 537657349, 0);
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.UP_DISABLE" : "_DICTION26.BUTTON.UP_DISABLE",
                            isPortrait ? 269221893 : 537657349, 1);
                } else {
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.DOWN_ENABLE" : "_DICTION26.BUTTON.DOWN_ENABLE",
                            isPortrait ? 269221892 : 537657348, 0);
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.DOWN_DISABLE" : "_DICTION26.BUTTON.DOWN_DISABLE",
                            isPortrait ? 269221892 : 537657348, 1);
                }
            }

            // listeners are dropped while the disabled bit is set
            @Override
            public void setListener(int type, AnimatedStateView.StateListener listener) {
                super.setListener(type, (type & 1) != 0 ? null : listener);
            }

            @Override
            public void setAltListener(int type, AnimatedStateView.StateListener listener) {
                super.setAltListener(type, (type & 1) != 0 ? null : listener);
            }

            @Override
            public void setExtraListener(int type, AnimatedStateView.StateListener listener) {
                super.setExtraListener(type, (type & 1) != 0 ? null : listener);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        });
    }

    private View createBackspaceButton(final boolean isPortrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Tap, repeat and swipe each dispatch a different event name against the same
                // "backspace" target.
                return Diction26View.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {
                // Whether backspace keeps repeating depends on the outcome of the "press" event.
                return Diction26View.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                Diction26View.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, isPortrait ? "DICTION26.BUTTON.BACKSPACE" : "_DICTION26.BUTTON.BACKSPACE",
                        isPortrait ? 269221894 : 537657350, 0);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * Derives a row height from the display width, not from the view's own size, using the same
     * offset ratios as computeRects. A zero width gives a zero row height.
     */
    private static int computeRowHeight(Context context) {
        boolean portrait = UiScale.isPortrait(context);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example in portrait with widthPixels 1080: area is 129 + 667 = 796, and spacing starts
        // at 106. 796 - 106 = 690 is already divisible by 5, so each row is 138.
        int areaHeight = (int) ((portrait ? 0.12f : 0.068f) * screenWidth)
                + (int) ((portrait ? 0.618f : 0.2920f) * screenWidth);
        // Landscape example at widthPixels 1920: area is 130 + 560 = 690 and spacing is 105. 585
        // is already divisible by 5, so each row is 117.
        int spacing = (int) ((portrait ? 0.0982 : 0.0547) * screenWidth);
        // shrink the spacing until the remaining height splits evenly into five rows
        while ((areaHeight - spacing) % 5 != 0) {
            --spacing;
        }
        // The loop above runs at most four times, because each decrement moves the remainder by
        // one.
        return (areaHeight - spacing) / 5;
    }

    /**
     * Builds twelve pooled rects. Index 0 is the list area, 1 to 9 are the bottom row, and 10 and
     * 11 are one-pixel dividers at the top and just above the row. The list fills 0 to height -
     * offset, and the row starts two pixels higher, overlapping it by 2, which
     * CandidateListView.computeVisibleRect trims off.
     */
    @Override
    protected List<Rect> computeRects(boolean isPortrait, int width, int height) {
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        if (isPortrait) {
            // Example in portrait at 1080 x 600. buttonWidth starts at 160, and 920 % 4 == 0, so it
            // stays 160. offset starts at 106, and 600 - 106 = 494 is not a multiple of 5, so
            // offset drops to 105 and the list height becomes 495.
            int offset = (int) (0.0982 * width);
            int buttonWidth = (int) (0.1482 * width);
            // Making width - buttonWidth a multiple of 4 also makes width - 5 * buttonWidth a
            // multiple of 4, so the four spacers come out equal. At 1080, (1080 - 800) / 4 = 70.
            while ((width - buttonWidth) % 4 != 0) {
                --buttonWidth;
            }
            // Makes the list height a multiple of 5, the same five-row rule that computeRowHeight
            // applies to the display width.
            while ((height - offset) % 5 != 0) {
                --offset;
            }
            for (int idx = 0; idx < 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height - offset;
                rects.add(rect);
            }
            // Rects 1 to 9 form the bottom row. Even indices are the five buttons, each
            // buttonWidth wide. Odd indices are the four spacers, sharing what is left. At 1080
            // wide: 0-160, 160-230, 230-390, ... 850-920, 920-1080.
            for (int idx = 0; idx < 3 * 3; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (idx == 0) {
                    rect.left = 0;
                } else {
                    rect.left = rects.get(rects.size() - 1).right;
                }
                if (idx % 2 == 0) {
                    rect.right = rect.left + buttonWidth;
                } else if (idx != 3 * 3 - 2) {
                    rect.right = rect.left + (width - buttonWidth * 5) / 4;
                } else {
                    rect.right = width - buttonWidth;
                }
                // The row top sits two pixels above the list's bottom edge.
                rect.top = height - offset - 2;
                rect.bottom = height;
                rects.add(rect);
            }
            for (int idx = 0; idx < 3 - 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (idx == 0) {
                    rect.top = 0;
                } else {
                    // The second divider sits at height - offset - 3, one pixel above the row's
                    // top.
                    rect.top = height - offset - 3;
                }
                rect.bottom = rect.top + 1;
                rects.add(rect);
            }
        } else {
            // Landscape example at 1920 x 700: offset is 105 and buttonWidth is 332 (1588 % 4 ==
            // 0). Spacers are (1920 - 1660) / 4 = 65, and the list height 595 is already a
            // multiple of 5.
            int offset = (int) (0.0547 * width);
            int buttonWidth = (int) (0.173 * width);
            while ((width - buttonWidth) % 4 != 0) {
                --buttonWidth;
            }
            while ((height - offset) % 5 != 0) {
                --offset;
            }
            for (int idx = 0; idx < 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height - offset;
                rects.add(rect);
            }
            // Same row layout as the portrait branch; only the width ratios differ.
            for (int idx = 0; idx < 3 * 3; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (idx == 0) {
                    rect.left = 0;
                } else {
                    rect.left = rects.get(rects.size() - 1).right;
                }
                if (idx % 2 == 0) {
                    rect.right = rect.left + buttonWidth;
                } else if (idx != 3 * 3 - 2) {
                    rect.right = rect.left + (width - buttonWidth * 5) / 4;
                } else {
                    rect.right = width - buttonWidth;
                }
                rect.top = height - offset - 2;
                rect.bottom = height;
                rects.add(rect);
            }
            for (int idx = 0; idx < 3 - 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (idx == 0) {
                    rect.top = 0;
                } else {
                    rect.top = height - offset - 3;
                }
                rect.bottom = rect.top + 1;
                rects.add(rect);
            }
        }
        return rects;
    }

    /**
     * A four-span list over the shared values with fixed row heights. Before each draw it updates
     * the scroll-edge toggles and requests more data, and the scroll buttons call tryScroll on it.
     */
    private class CandidateListView extends VerticalButtons {

        private boolean portrait;

        public CandidateListView(final boolean isPortrait) {
            super(Diction26View.this.getContext());
            this.portrait = isPortrait;
            setPullEnabled(false, false);
            initDiffer();
            // Hands over the enclosing view's shared list, so views rebuilt on an orientation
            // change start from the same list reference.
            setList(values);
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

                // The attached flag keeps the pre-draw listener registered at most once and
                // removes it on detach, so a detached view stops updating the toggles and
                // requesting data.
                private boolean attached = false;
                private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Runs before each draw, so both scroll buttons follow the current edges
                        // after any scroll or data change.
                        upScrollToggle.setValue(RefreshCompat.ScrollableChecker.isAtEdge(true, getNestedChild()));
                        downScrollToggle.setValue(RefreshCompat.ScrollableChecker.isAtEdge(false, getNestedChild()));
                        // load more once the list nears its end
                        if (!loaded && RefreshCompat.EndReachChecker.isAtEnd(20, getNestedChild())) {
                            Diction26View.this.dispatchAction("refresh", "refresh");
                        }
                        // Returning true lets the draw go ahead.
                        return true;
                    }
                };

                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!attached) {
                        attached = true;
                        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (attached) {
                        attached = false;
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    }
                }
            });
        }

        @Override
        protected void onButtonBound(AnimatedStateView view) {
            String title = portrait ? "DICTION26.LIST.VALUES" : "_DICTION26.LIST.VALUES";
            int styleId = portrait ? 269221889 : 537657345;
            // A null view means the list itself is being styled, so it gets the vertical
            // background. Any item view gets dividers instead.
            if (view == null) {
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, title, styleId);
            } else {
                BaseButtonGroup.SkinButtonFactory.applyDividers(view, title, styleId);
            }
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Ignores parentHeight. The height comes from the display width, so every row has the
            // same size whatever the list's measured height.
            return computeRowHeight(getContext());
        }

        @Override
        protected int getSpanCount() {
            // Matches the cap in getSpanForItem, so a candidate of 9 or more characters fills a
            // whole row.
            return 4;
        }

        @Override
        protected int getSpanForItem(Object item) {
            int numSpans = 0;
            if (item instanceof Candidate) {
                String content = ((Candidate) item).getContent();
                if (content != null) {
                    // Span is one plus a third of the content length, capped at 4. For example, 2
                    // chars gives 1, 7 chars gives 3, and 20 chars gives 4. Null content or a
                    // non-Candidate gives 0.
                    numSpans = 1 + content.length() / 3;
                    if (numSpans > 4) {
                        numSpans = 4;
                    }
                }
            }
            return numSpans;
        }

        @Override
        protected boolean onItemClick(int position) {
            // A click is dispatched as the "value" event, using the position
            // as text.
            return Diction26View.this.dispatchAction("value", String.valueOf(position));
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            super.computeVisibleRect(rect);
            // Shrinks the visible area by the two pixels that the bottom row overlaps in
            // computeRects.
            rect.bottom -= 2;
            return 3;
        }

        @Override
        public View getDecorView() {
            return BaseWindowGroup.findRootView(this);
        }

        /**
         * Returns false without scrolling while the list is still moving or is already at that
         * edge. Otherwise it starts a smooth scroll and returns true. The distance is
         * computeScrollOffset plus one, capped at the list height and negated for up. For example,
         * an offset of 400 on a 495-pixel list gives 401 down and -401 up.
         */
        public boolean tryScroll(boolean goUp) {
            boolean consumed = true;
            final RecyclerView nestedScroll = (RecyclerView) getNestedChild();
            if (nestedScroll.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                    || RefreshCompat.ScrollableChecker.isAtEdge(goUp, nestedScroll)) {
                consumed = false;
            } else {
                int offset = (goUp ? -1 : 1) * Math.min(nestedScroll.getHeight(),
                        VerticalButtons.ScrollOffsets.computeScrollOffset(goUp, this) + 1);
                nestedScroll.smoothScrollBy(0, offset);
            }
            return consumed;
        }
    }

}
