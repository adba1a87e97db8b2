/*
 * Builds a keyboard window that shows a paged grid of candidates above a bottom row of return,
 * filter, scroll-down, scroll-up and backspace buttons, with two thin dividers. One shared
 * candidate list feeds every list view. refreshList empties it and fires a "refresh" action, and
 * the host answers with pages through addValues. A pre-draw hook on the list keeps the scroll
 * buttons' pressed state in line with the list edges and asks for the next page near the end,
 * using the waiting flag so only one request is pending at a time. onOrientationChanged adds
 * twelve children in a fixed order that computeRects mirrors rect for rect, so both must change
 * together.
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

public class DictionStrokeView extends BaseWindowGroup {
    /**
     * Drives alt mode on every bound view: true sets mode 1<<12, the same state flag the filter
     * button's FILTER_ON styles are registered under, so the button swaps its look with the value.
     * Only setFilter changes it; tapping the button just dispatches an action.
     */
    private TaggedViewPropagator.BooleanPropagator filterToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setAltMode(value ? 1 << 12 : 0);
        }
    };
    /**
     * Holds whether the list is at its top edge, written by the list's pre-draw hook, and shows it
     * as the pressed state of the bound scroll-up button.
     */
    private TaggedViewPropagator.BooleanPropagator upToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };
    /**
     * Same as upToggle, but for the bottom edge and the scroll-down button.
     */
    private TaggedViewPropagator.BooleanPropagator downToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };

    /**
     * While true, reaching the end of the list fires no "refresh" event. Requesting a page and
     * addValues(null) set it, and a non-null page from addValues clears it.
     */
    private boolean waiting = true;
    /**
     * The one list instance handed to every ValueList through setList, so clearing or appending
     * here changes what they draw. getValue returns this live list itself.
     */
    private List<Candidate> values = new ArrayList<>();

    public DictionStrokeView(Context context) {
        super(context);
    }

    public boolean getFilter() {
        return filterToggle.value;
    }

    public void setFilter(boolean filter) {
        filterToggle.setValue(filter);
    }

    public List<Candidate> getValue() {
        return values;
    }

    /**
     * Empties the shared list and rebinds it to each ValueList, then asks for the first page.
     * End-of-list loading resumes once a page arrives.
     */
    public void refreshList() {
        // Cleared in place rather than replaced, because the ValueLists hold this same instance.
        // setList is then called again so each list picks up the emptied contents.
        values.clear();
        for(int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child instanceof ValueList) {
                ((ValueList) child).setList(values);
            }
        }
        // Set before dispatching, so the pre-draw hook cannot fire a second "refresh" while the
        // first page is still pending.
        waiting = true;
        dispatchAction("refresh", "refresh");
    }

    /**
     * A null list means no more pages. It stops end-reached refreshes until the next refreshList.
     * A non-null list is appended to the shared values and also pushed to each ValueList without a
     * full reset, and end-reached refreshes are allowed again.
     */
    public void addValues(List<? extends Candidate> list) {
        if(list==null) {
            waiting = true;
            return;
        }
        // The page is appended to the shared list first, but each ValueList is given only the new
        // page. For example, a second page of 10 after a first of 20 leaves values at 30 while
        // each list is handed those 10.
        values.addAll(list);
        waiting = false;
        for(int idx = 0; idx < getChildCount(); idx++) {
            View child = getChildAt(idx);
            if (child instanceof ValueList) {
                ((ValueList)child).updateItems(list, false);
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // Landscape skin keys carry a leading underscore; every skin lookup in this class picks
        // its key with the same portrait test.
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(portrait?"DICTION_STROKE":"_DICTION_STROKE", "background"), 0f));
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Children are rebuilt from scratch in this order: the list, then the nine bottom-row
        // cells (buttons at even positions, blank spacer Views between them), then the two
        // dividers. This matches the twelve rects computeRects returns, in the same order.
        removeAllViews();
        if(portrait) {
            addView(new ValueList(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createFilterButton(portrait));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        } else {
            addView(new ValueList(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createFilterButton(portrait));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, false));
            addView(new View(getContext()));
            addView(createScrollButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        }
    }

    private View createDivider(final boolean portrait, final int index) {
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                // Reads the divider color from the "color" query parameter of the skin URI for
                // divider1 or divider2. With no skin entry, null is passed along with a fully
                // transparent fallback.
                String uri = SkinUtil.lookup(portrait?"DICTION_STROKE":"_DICTION_STROKE", "divider" + index);
                setBackgroundColor(ValueParser.parseColor(uri == null ? null : Uri.parse(uri).getQueryParameter("color"), Color.argb(0x00, 0, 0, 0)));
            }
        };
    }

    private View createReturnButton(final boolean portrait) {
        return new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Clears the window's container, and the tap is always reported as handled.
                DictionStrokeView.this.setContainer((ViewGroup) null);
                return true;
            }

            @Override
            protected void refreshSkin() {
                // State 0 registers the only style set for this button; the numeric flag differs
                // by orientation.
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.RETURN":"_DICTION_STROKE.BUTTON.RETURN", portrait?269352962:537788418, 0);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
            
        };
    }

    private View createFilterButton(final boolean portrait) {
        // Bound to filterToggle, so the alt mode set through setFilter reaches this button.
        return filterToggle.bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Returns whatever the "filter" release handler returns; the toggle is not flipped
                // here.
                return DictionStrokeView.this.dispatchAction("release", "filter");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.FILTER_OFF":"_DICTION_STROKE.BUTTON.FILTER_OFF", portrait?269352963:537788419, 0);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.FILTER_ON":"_DICTION_STROKE.BUTTON.FILTER_ON", portrait?269352963:537788419, 1<<12);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
            
        });
    }

    private View createScrollButton(final boolean portrait, final boolean up) {
        // The up and down buttons differ only in the toggle they bind, their skin keys and the
        // direction passed to tryScroll.
        return (up ? upToggle : downToggle).bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Tries every ValueList and reports the tap as handled if any of them started a
                // scroll. When every list is already at that edge or still moving, it returns
                // false.
                boolean ret = false;
                for(int idx = 0; idx < DictionStrokeView.this.getChildCount(); idx++) {
                    View child = DictionStrokeView.this.getChildAt(idx);
                    if(child instanceof ValueList && ((ValueList)child).tryScroll(up)) {
                        ret = true;
                    }
                }
                return ret;
            }

            @Override
            protected void refreshSkin() {
                if(up) {
                    // Styles for state 0 are the enabled look and state 1 the disabled look. The
                    // listener overrides below drop callbacks for any state with bit 1 set.
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.UP_ENABLE":"_DICTION_STROKE.BUTTON.UP_ENABLE", portrait?269352965:537788421, 0);
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.UP_DISABLE":"_DICTION_STROKE.BUTTON.UP_DISABLE", portrait?269352965:537788421, 1);
                } else {
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.DOWN_ENABLE":"_DICTION_STROKE.BUTTON.DOWN_ENABLE", portrait?269352964:537788420, 0);
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.DOWN_DISABLE":"_DICTION_STROKE.BUTTON.DOWN_DISABLE", portrait?269352964:537788420, 1);
                }
            }

            // no listeners for the disabled state (flag 1)
            @Override
            public void setListener(int state, AnimatedStateView.StateListener listener) {
                // For example, state 1 or 3 registers a null listener, while state 0 or 2 keeps
                // the given one.
                super.setListener(state, (state&1)!=0?null:listener);
            }

            @Override
            public void setAltListener(int state, AnimatedStateView.StateListener listener) {
                super.setAltListener(state, (state&1)!=0?null:listener);
            }

            @Override
            public void setExtraListener(int state, AnimatedStateView.StateListener listener) {
                super.setExtraListener(state, (state&1)!=0?null:listener);
            }
            
            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
            
        });
    }

    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                // Tap, held repeat and swipe each go out as a separate backspace action:
                // "release", "press" and "swipe".
                return DictionStrokeView.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {
                // Whether backspace keeps repeating is decided by the "press" event handler's
                // return value.
                return DictionStrokeView.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                DictionStrokeView.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait?"DICTION_STROKE.BUTTON.BACKSPACE":"_DICTION_STROKE.BUTTON.BACKSPACE", portrait?269352966:537788422, 0);
            }

            @Override
            public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * Row height comes from the display width, not the view size, so it is the same for every list
     * and item. Each row is a fifth of a height made from fixed fractions of that width.
     */
    private static int computeRowHeight(Context context) {
        boolean portrait = UiScale.isPortrait(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int normalSize = (int)(width * (portrait?0.12f:0.068f));
        int reducedSize = (int)(width * (portrait?0.618f:0.292f));
        // Padding is shrunk until the remaining height splits into five whole rows. In portrait
        // with width 1000: 120 + 618 - 98 = 640, already divisible by five, so each row is 128
        // pixels.
        int paddingSize = (int)(width * (portrait?0.0982:0.0547));
        while(((normalSize + reducedSize) - paddingSize) % 5 != 0) paddingSize--;
        return ((normalSize + reducedSize) - paddingSize) / 5;
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // Rects come from AutoLayout's pool, one per child, in the order onOrientationChanged adds
        // them.
        List<Rect> ret = AutoLayout.RectPool.obtainRectList();
        if(portrait) {
            int paddingSize = (int)(width * 0.0982);
            // Button width is shrunk until the leftover width splits evenly among the four
            // spacers, and padding until the list height splits into five rows. With height 500,
            // padding goes from 98 down to 95, so the list is 405 high.
            int buttonWidth = (int)(width * 0.1482);
            while((width - buttonWidth) % 4 != 0) buttonWidth--;
            while((height - paddingSize) % 5 != 0) paddingSize--;

            for(int idx = 0; idx < 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                // The list fills everything above the bottom padding band.
                rect.bottom = height - paddingSize;
                ret.add(rect);
            }
            // Even cells (return, filter, down, up, backspace) are buttonWidth wide. Odd cells are
            // the spacer Views. With width 1000 the cells end at 148, 213, 361, 426, 574, 639,
            // 787, 852 and 1000.
            for(int idx = 0; idx < 9; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if(idx==0) {
                    rect.left = 0;
                } else {
                    // Each cell starts where the previous one ended, so the row has no gaps from
                    // the left edge to the right.
                    rect.left = ret.get(ret.size()-1).right;
                }
                if(idx%2==0) {
                    rect.right = rect.left + buttonWidth;
                } else if(idx != 9-2) {
                    rect.right = rect.left + (width-5*buttonWidth)/4;
                } else {
                    // The last spacer is sized from the right edge instead, so the final button
                    // ends exactly at width.
                    rect.right = width - buttonWidth;
                }

                // The bottom row starts two pixels above the list's bottom edge, so the two
                // overlap by two pixels. With height 500 and padding 95, the row spans 403 to 500.
                rect.top = height - paddingSize - 2;
                rect.bottom = height;
                ret.add(rect);
            }
            for(int idx = 0; idx < 2; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if(idx==0) {
                    rect.top = 0;
                } else {
                    // Divider 1 is a one-pixel line at the top. Divider 2 sits one pixel above the
                    // bottom row, for example 402 to 403 for height 500 and padding 95.
                    rect.top = height-paddingSize - 3;
                }
                rect.bottom = rect.top + 1;
                ret.add(rect);
            }
        } else {
            // Landscape uses smaller fractions of the width but builds the same twelve rects in
            // the same order. With width 2000, the button width drops from 346 to 344 so that 1656
            // splits into four, giving 70-pixel spacers.
            int paddingSize = (int)(width * 0.0547);
            int buttonWidth = (int)(width * 0.173);
            while((width - buttonWidth) % 4 != 0) buttonWidth--;
            while((height - paddingSize) % 5 != 0) paddingSize--;

            for(int idx = 0; idx < 1; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height - paddingSize;
                ret.add(rect);
            }
            for(int idx = 0; idx < 9; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if(idx==0) {
                    rect.left = 0;
                } else {
                    rect.left = ret.get(ret.size()-1).right;
                }
                if(idx%2==0) {
                    rect.right = rect.left + buttonWidth;
                } else if(idx != 9-2) {
                    rect.right = rect.left + (width-5*buttonWidth)/4;
                } else {
                    rect.right = width - buttonWidth;
                }
                rect.top = height - paddingSize - 2;
                rect.bottom = height;
                ret.add(rect);
            }
            for(int idx = 0; idx < 2; idx++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if(idx==0) {
                    rect.top = 0;
                } else {
                    rect.top = height-paddingSize - 3;
                }
                rect.bottom = rect.top + 1;
                ret.add(rect);
            }
        }
        return ret;
    }

    /**
     * Candidate grid bound to the shared values list. Each instance adds its own pre-draw hook
     * while attached to a window.
     */
    private class ValueList extends VerticalButtons {
        private boolean portrait;

        public ValueList(boolean portrait) {
            super(DictionStrokeView.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false, false);
            initDiffer();
            setList(DictionStrokeView.this.values);
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                // Guards against registering the pre-draw listener twice, or removing it when it
                // was never added.
                private boolean attached = false;
                private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Runs before every frame: the scroll toggles are set to whether the list
                        // sits at its top and bottom edges.
                        DictionStrokeView.this.upToggle.setValue(RefreshCompat.ScrollableChecker.isAtEdge(true, getNestedChild()));
                        DictionStrokeView.this.downToggle.setValue(RefreshCompat.ScrollableChecker.isAtEdge(false, getNestedChild()));
                        // When not waiting and the end check (threshold 20) passes, waiting is set
                        // before dispatching, so only one page request is in flight until
                        // addValues answers. Returning true lets the frame draw.
                        if(!waiting) {
                            if (RefreshCompat.EndReachChecker.isAtEnd(20, getNestedChild())) {
                                waiting = true;
                                DictionStrokeView.this.dispatchAction("refresh", "refresh");
                            }
                        }
                        return true;
                    }
                };

                @Override
                public void onViewAttachedToWindow(View v) {
                    if(!attached) {
                        attached = true;
                        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    }

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if(attached) {
                        attached = false;
                        // Removal is paired with the add above through the attached flag, so
                        // detaching twice does nothing.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    }
                }

            });
        }

        @Override
        protected void onButtonBound(AnimatedStateView view) {
            // A null view means the list itself, which gets the vertical background; any item view
            // gets divider styles from the same skin key.
            String uri = portrait?"DICTION_STROKE.LIST.VALUES":"_DICTION_STROKE.LIST.VALUES";
            int flags = portrait?269352961:537788417;
            if(view == null) {
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, uri, flags);
            } else {
                BaseButtonGroup.SkinButtonFactory.applyDividers(view, uri, flags);
            }
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Item height ignores the parent height and uses the display-based row height.
            return computeRowHeight(getContext());
        }

        @Override
        protected int getSpanCount() {
            return 4;
        }

        @Override
        protected int getSpanForItem(Object item) {
            // An item takes one span per three characters, plus one, out of four spans per row.
            // Content of 7 characters takes 3 spans, and 12 or more characters take all 4.
            // Non-Candidate items and null content return 0.
            if (item instanceof Candidate) {
                String value = ((Candidate) item).getContent();
                if(value!=null) {
                    int max = 4;
                    int calc = value.length() / 3 + 1;
                    return calc > max ? max : calc;
                }
            }
            return 0;
        }

        @Override
        protected boolean onItemClick(int position) {
            // A click on an item is dispatched as the "value" event for that
            // position.
            return DictionStrokeView.this.dispatchAction("value", String.valueOf(position));
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            // The visible area ends two pixels short of what the superclass computes, matching the
            // two pixels by which the button row overlaps the list in computeRects.
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }

        @Override
        public View getDecorView() {
            return findRootView(this);
        }

        public boolean tryScroll(boolean up) {
            // The nested child must be a RecyclerView for this cast to succeed.
            RecyclerView child = (RecyclerView)getNestedChild();
            // Scrolls only when the list is idle and not already at that edge, so taps during a
            // scroll return false. The distance is the computed offset plus one, capped at one
            // list height and negated for up.
            if(child.getScrollState()==RecyclerView.SCROLL_STATE_IDLE && !RefreshCompat.ScrollableChecker.isAtEdge(up, child)) {
                child.smoothScrollBy(0, (up?-1:1)*Math.min(child.getHeight(), VerticalButtons.ScrollOffsets.computeScrollOffset(up, this)+1));
                return true;
            }
            return false;
        }
    }
}
