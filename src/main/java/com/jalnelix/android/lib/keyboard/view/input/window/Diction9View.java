/*
 * Shows a keyboard window with a list of key strings on the left, a grid of candidate values on
 * the right, and a bottom row of return, filter, down, up and backspace buttons separated by
 * spacers and two one-pixel dividers. onOrientationChanged adds 13 children, and computeRects
 * returns 13 rects in the same order. The keys and values lists are shared by reference with the
 * two list children. Three boolean propagators push filter and scroll-edge state into the buttons
 * bound to them. Values load in pages: resetValues clears the list and dispatches "refresh",
 * addValues appends each page, and addValues(null) ends loading, while a pre-draw listener
 * dispatches "refresh" again whenever the list nears its end before then.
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

public class Diction9View extends BaseWindowGroup {

    /**
     * Filter state for the bound filter button: true sets alt mode 4096, which is the state that
     * refreshSkin styles with FILTER_ON, and false sets 0, the FILTER_OFF style.
     */
    private TaggedViewPropagator.BooleanPropagator filterToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setAltMode(!value ? 0 : 4096);
        }
    };
    /**
     * Set on every pre-draw pass from isAtEdge(true, ...) on the value list, so it is true while
     * the list sits at its top; the bound up button gets it through setPressedState.
     */
    private TaggedViewPropagator.BooleanPropagator upScroller = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };
    /**
     * Same as upScroller but for the bottom edge, read with isAtEdge(false, ...) and bound to the
     * down button.
     */
    private TaggedViewPropagator.BooleanPropagator downScroller = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView view, boolean value) {
            view.setPressedState(value);
        }
    };
    /**
     * Starts true so that nothing requests more values before the first resetValues. While false,
     * the pre-draw listener keeps requesting pages.
     */
    private boolean loaded = true;
    /**
     * The same list instance is handed to every KeysList through setList, so it is changed in
     * place and never replaced.
     */
    private List<String> keys = new ArrayList<String>();
    /**
     * Shared with every ValuesList in the same way as keys, so it is only cleared and appended to.
     */
    private List<Candidate> values = new ArrayList<Candidate>();

    public Diction9View(Context context) {
        super(context);
    }

    /**
     * Reads the propagator's current value, which only setFilter changes; tapping the filter
     * button does not.
     */
    public boolean getFilter() {
        return filterToggle.value;
    }

    /**
     * The propagator applies the value to every filter button bound to it.
     */
    public void setFilter(boolean filter) {
        filterToggle.setValue(filter);
    }

    /**
     * Returns the live list, so a caller's changes also change what the key list shows.
     */
    public List<String> getKey() {
        return keys;
    }

    /**
     * A null list unbinds each KeysList without touching the stored keys. Otherwise the entries
     * are copied into the shared list and rebound.
     */
    public void setKey(List<String> key) {
        if (key == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof KeysList) {
                    ((KeysList) child).setList(null);
                }
            }
        } else {
            // Copies rather than storing the caller's list, so the instance already held by the
            // KeysList children stays the same.
            keys.clear();
            keys.addAll(key);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof KeysList) {
                    ((KeysList) child).setList(keys);
                }
            }
        }
    }

    /**
     * Returns the live list that ValuesList positions index into; a "value" action argument is a
     * position in it.
     */
    public List<Candidate> getValue() {
        return values;
    }

    /**
     * Starts a new paging run: clears the shared list, rebinds each ValuesList to the empty list,
     * then asks for the first page.
     */
    public void resetValues() {
        values.clear();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ValuesList) {
                ((ValuesList) child).setList(values);
            }
        }

        // Cleared before the dispatch, so an addValues(null) made while the "refresh" handler runs
        // still leaves loaded true.
        loaded = false;
        dispatchAction("refresh", "refresh");
    }

    /**
     * The parameter shadows the field: this.values is the shared list, while a bare values is the
     * new page. A null page marks the end of the data.
     */
    public void addValues(List<? extends Candidate> values) {
        if (values == null) {
            loaded = true;
        } else {
            this.values.addAll(values);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ValuesList) {
                    ((ValuesList) child).updateItems(values, false);
                }
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {
    }

    @Override
    public void onSkinChanged(final boolean portrait) {
        // Every skin path in this class follows the same rule: a portrait key, and the same key
        // with a leading underscore in landscape.
        String path = portrait ? "DICTION9" : "_DICTION9";
        String bkg = SkinUtil.lookup(path, "background");
        setBackgroundDrawable(BackgroundDrawable.create(bkg, 0.0F));
    }

    @Override
    protected void onOrientationChanged(final boolean portrait) {
        // All children are rebuilt on every orientation change, because each one captures the
        // portrait flag for its skin paths.
        removeAllViews();

        // The two branches add the same children in the same order. Index 0 is keys, 1 is values,
        // 2 to 10 are the bottom-row slots (buttons at even slots, spacers at odd ones), and 11
        // and 12 are the dividers.
        if (portrait) {
            addView(new KeysList(true));
            addView(new ValuesList(portrait));
            addView(createReturnButton(portrait));
            // Plain views fill the spacer slots between the buttons.
            addView(new View(getContext()));
            addView(createFilterButton(portrait));
            addView(new View(getContext()));
            // up false creates the down button, so down comes before up in the row.
            addView(createUpDownButton(portrait, false));
            addView(new View(getContext()));
            addView(createUpDownButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));

            // Divider indexes 1 and 2 select the skin keys divider1 and divider2. They match the
            // two one-pixel rects: one at the top and one just above the bottom row.
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        } else {
            addView(new KeysList(false));
            addView(new ValuesList(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createFilterButton(portrait));
            addView(new View(getContext()));
            addView(createUpDownButton(portrait, false));
            addView(new View(getContext()));
            addView(createUpDownButton(portrait, true));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));

            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
        }
    }

    private View createDivider(final boolean portrait, final int index) {
        // Used only as a colored strip. refreshSkin reads the strip's color from the skin each
        // time it runs.
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                String path = portrait ? "DICTION9" : "_DICTION9";
                String divider = SkinUtil.lookup(path, "divider" + index);
                // the divider skin value carries its color as a query parameter
                String color = divider == null ? null : Uri.parse(divider).getQueryParameter("color");
                // A missing divider entry or a missing color parameter reaches parseColor as null,
                // with fully transparent as the default.
                setBackgroundColor(ValueParser.parseColor(color, Color.argb(0, 0, 0, 0)));
            }
        };
    }

    private View createReturnButton(final boolean portrait) {
        return new SimpleButton(getContext()) {

            @Override
            protected boolean onTap() {
                // Passes a null container and always reports the tap as handled.
                Diction9View.this.setContainer((ViewGroup) null);
                return true;
            }

            @Override
            protected void refreshSkin() {
                String path = portrait ? "DICTION9.BUTTON.RETURN" : "_DICTION9.BUTTON.RETURN";
                int flags = portrait ? 269287427 : 537722883;
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 0);
            }

            @Override
            public View getDecorView() {
                return findRootView(this);
            }
        };
    }

    private View createFilterButton(final boolean portrait) {
        // Registers two style sets under the same flags: state 0 with FILTER_OFF and state 4096
        // with FILTER_ON. filterToggle's alt mode chooses between them.
        SimpleButton b = new SimpleButton(getContext()) {

            @Override
            protected boolean onTap() {
                // A tap only reports the action; the shown filter state changes only when
                // setFilter is called.
                return Diction9View.this.dispatchAction("release", "filter");
            }

            @Override
            protected void refreshSkin() {
                String path = portrait ? "DICTION9.BUTTON.FILTER_OFF" : "_DICTION9.BUTTON.FILTER_OFF";
                int flags = portrait ? 269287428 : 537722884;
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 0);

                path = portrait ? "DICTION9.BUTTON.FILTER_ON" : "_DICTION9.BUTTON.FILTER_ON";
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 4096);
            }

            @Override
            public View getDecorView() {
                return findRootView(this);
            }
        };
        // Binding lets later setFilter calls reach this button, and the result is the view added
        // as a child.
        return filterToggle.bind(b);
    }

    private View createUpDownButton(final boolean portrait, final boolean up) {
        // A tap scrolls every ValuesList child by one step. Style state 0 is the enabled look and
        // state 1 the disabled look.
        SimpleButton b = new SimpleButton(getContext()) {

            @Override
            protected boolean onTap() {
                // Stays false when no list scrolled, for example while the list is still moving or
                // already at that edge, so such a tap reports unhandled.
                boolean handled = false;
                for (int i = 0; i < Diction9View.this.getChildCount(); i++) {
                    View child = Diction9View.this.getChildAt(i);
                    if (child instanceof ValuesList) {
                        ValuesList list = (ValuesList) child;
                        if (list.tryScroll(up)) {
                            handled = true;
                        }
                    }
                }
                return handled;
            }

            @Override
            protected void refreshSkin() {
                if (up) {
                    String path = portrait ? "DICTION9.BUTTON.UP_ENABLE" : "_DICTION9.BUTTON.UP_ENABLE";
                    int flags = portrait ? 269287430 : 537722886;
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 0);

                    path = portrait ? "DICTION9.BUTTON.UP_DISABLE" : "_DICTION9.BUTTON.UP_DISABLE";
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 1);
                } else {
                    String path = portrait ? "DICTION9.BUTTON.DOWN_ENABLE" : "_DICTION9.BUTTON.DOWN_ENABLE";
                    int flags = portrait ? 269287429 : 537722885;
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 0);

                    path = portrait ? "DICTION9.BUTTON.DOWN_DISABLE" : "_DICTION9.BUTTON.DOWN_DISABLE";
                    BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 1);
                }
            }

            // no listener while the disabled state (bit 1) is set
            @Override
            public void setListener(int flags, AnimatedStateView.StateListener listener) {
                super.setListener(flags, (flags & 1) != 0 ? null : listener);
            }

            @Override
            public void setAltListener(int flags, AnimatedStateView.StateListener listener) {
                super.setAltListener(flags, (flags & 1) != 0 ? null : listener);
            }

            @Override
            public void setExtraListener(int flags, AnimatedStateView.StateListener listener) {
                super.setExtraListener(flags, (flags & 1) != 0 ? null : listener);
            }

            @Override
            public View getDecorView() {
                return findRootView(this);
            }
        };
        // Binding ties this button's disabled state to the scroller that the pre-draw listener
        // updates from isAtEdge.
        return (up ? upScroller : downScroller).bind(b);
    }

    private View createBackspaceButton(final boolean portrait) {
        // Tap, repeat and swipe each dispatch their own action name, all with the argument
        // "backspace". The swipe result is ignored.
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return Diction9View.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {
                // The press of the backspace key is forwarded as a "press" action, and its result
                // decides whether this button keeps repeating.
                return Diction9View.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                Diction9View.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                String path = portrait ? "DICTION9.BUTTON.BACKSPACE" : "_DICTION9.BUTTON.BACKSPACE";
                int flags = portrait ? 269287431 : 537722887;
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, path, flags, 0);
            }

            @Override
            public View getDecorView() {
                return findRootView(this);
            }
        };
    }

    // height of one list row, chosen so that five rows fill the list area exactly
    private static int computeRowHeight(Context context) {
        boolean portrait = UiScale.isPortrait(context);

        // Uses the display width rather than the width given to computeRects. For a portrait width
        // of 1080, min = 129 + 667 = 796 and offset = 106. Since 690 is a multiple of five, each
        // row is 138.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int min = (int) ((portrait ? 0.12F : 0.068F) * width) + (int) ((portrait ? 0.618F : 0.292F) * width);

        int offset = (int) ((portrait ? 0.0982 : 0.0547) * width);
        // Takes at most four steps, lowering offset until the remaining height divides into five
        // equal rows. For a landscape width of 1920, min = 130 + 560 = 690, offset = 105, and each
        // row is 585 / 5 = 117.
        while ((min - offset) % 5 != 0) {
            --offset;
        }
        min -= offset;
        min /= 5;
        return min;
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int uiWidth, int uiHeight) {
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            int screenWidth = uiWidth;
            int screenHeight = uiHeight;
            // Derived from the width but subtracted from the height: screenHeight - offset is the
            // height of the list area.
            int offset = (int) (0.0982 * screenWidth);

            int min = (int) (0.1482 * screenWidth);
            // Making screenWidth - min a multiple of four also makes screenWidth - 5 * min one.
            // That lets the four spacers share the leftover width evenly.
            while ((screenWidth - min) % 4 != 0) {
                --min;
            }
            // Lowers offset until the list-area height is a multiple of five.
            while ((screenHeight - offset) % 5 != 0) {
                --offset;
            }

            // Each of these loops runs once and gives one rect: first the key list over the left
            // min pixels, then the value list over the rest.
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = min;
                rect.top = 0;
                rect.bottom = screenHeight - offset;
                rects.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = min;
                rect.right = screenWidth;
                rect.top = 0;
                rect.bottom = screenHeight - offset;
                rects.add(rect);
            }
            // Example: uiWidth 1080 and uiHeight 796 give min 160 and offset 106. The buttons are
            // 160 wide and the spacers (1080 - 800) / 4 = 70. The slots then run 0, 160, 230, 390,
            // 460, 620, 690, 850, 920, 1080.
            for (int i = 0; i < 9; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                } else {
                    rect.left = rects.get(rects.size() - 1).right;
                }
                if ((i % 2) == 0) {
                    rect.right = rect.left + min;
                } else if (i == 7) {
                    rect.right = screenWidth - min;
                } else {
                    rect.right = rect.left + (screenWidth - min * 5) / 4;
                }
                // The row starts 2 pixels above the lists' bottom. Both lists trim those 2 pixels
                // in computeVisibleRect.
                rect.top = screenHeight - offset - 2;
                rect.bottom = screenHeight;
                rects.add(rect);
            }
            for (int i = 0; i < 2; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = screenWidth;
                if (i == 0) {
                    rect.top = 0;
                } else {
                    // The second divider is the one pixel just above the bottom row, for example
                    // 687 to 688 in the example above.
                    rect.top = screenHeight - offset - 3;
                }
                rect.bottom = rect.top + 1;
                rects.add(rect);
            }
        } else {

            int screenWidth = uiWidth;
            int screenHeight = uiHeight;
            // Same scheme as portrait, with landscape fractions for offset and button width.
            int offset = (int) (0.0547 * screenWidth);

            int min = (int) (0.173 * screenWidth);
            while ((screenWidth - min) % 4 != 0) {
                --min;
            }
            while ((screenHeight - offset) % 5 != 0) {
                --offset;
            }

            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = min;
                rect.top = 0;
                rect.bottom = screenHeight - offset;
                rects.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = min;
                rect.right = screenWidth;
                rect.top = 0;
                rect.bottom = screenHeight - offset;
                rects.add(rect);
            }
            for (int i = 0; i < 9; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                } else {
                    rect.left = rects.get(rects.size() - 1).right;
                }
                if ((i % 2) == 0) {
                    rect.right = rect.left + min;
                } else if (i == 7) {
                    rect.right = screenWidth - min;
                } else {
                    rect.right = rect.left + (screenWidth - min * 5) / 4;
                }
                rect.top = screenHeight - offset - 2;
                rect.bottom = screenHeight;
                rects.add(rect);
            }
            for (int i = 0; i < 2; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = screenWidth;
                if (i == 0) {
                    rect.top = 0;
                } else {
                    rect.top = screenHeight - offset - 3;
                }
                rect.bottom = rect.top + 1;
                rects.add(rect);
            }
        }
        return rects;
    }

    /**
     * Shows the shared keys in a single column. A tap on a row dispatches "key" with the row's
     * position.
     */
    private class KeysList extends VerticalButtons {

        private boolean portrait;

        public KeysList(boolean portrait) {
            super(Diction9View.this.getContext());
            this.portrait = portrait;
            setTouchInterceptEnabled(true);
            setList(Diction9View.this.keys);
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            // Removes the 2 pixels that the bottom row overlaps.
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }

        @Override
        protected void onButtonBound(AnimatedStateView view) {
            String path = portrait ? "DICTION9.LIST.KEYS" : "_DICTION9.LIST.KEYS";
            int flags = portrait ? 269287425 : 537722881;
            // A null view stands for the list itself, so it gets the background. Any other view is
            // a bound row and gets the divider styling.
            if (view == null) {
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, path, flags);
            } else {
                BaseButtonGroup.SkinButtonFactory.applyDividers(view, path, flags);
            }
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Ignores parentHeight, so the row height depends only on the display width and
            // orientation.
            return computeRowHeight(getContext());
        }

        @Override
        protected int getSpanForItem(Object item) {
            return 1;
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected boolean onItemClick(int pos) {
            // A click on a row is dispatched as the "key" action for its position.
            return Diction9View.this.dispatchAction("key", String.valueOf(pos));
        }

        @Override
        public View getDecorView() {
            return findRootView(this);
        }
    }

    /**
     * Shows the shared candidate values in a four-span grid. It reports taps as "value" with a
     * position and drives the up/down state and paging from a pre-draw listener.
     */
    private class ValuesList extends VerticalButtons {

        private boolean portrait;

        public ValuesList(boolean portrait) {
            super(Diction9View.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false, false);
            // The differ is set up before the list is bound.
            initDiffer();
            setList(Diction9View.this.values);

            addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                // Keeps the pre-draw listener from being added twice, or removed when it was never
                // added.
                private boolean attached = false;

                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!attached) {
                        attached = true;
                        // Registered only while attached, so the checks stop once
                        // onOrientationChanged removes this list.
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

                // updates the up/down buttons and requests more values near the end of the list
                private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Both edges are checked every frame, so the up and down buttons follow
                        // scrolling by touch as well as by tap.
                        View nested = getNestedChild();
                        upScroller.setValue(RefreshCompat.ScrollableChecker.isAtEdge(true, nested));
                        downScroller.setValue(RefreshCompat.ScrollableChecker.isAtEdge(false, nested));
                        if (!loaded) {
                            if (RefreshCompat.EndReachChecker.isAtEnd(20, nested)) {
                                // Runs on every pre-draw pass while loaded is false and the end
                                // check with 20 passes. The "refresh" handler can therefore be
                                // asked again before the requested page arrives.
                                Diction9View.this.dispatchAction("refresh", "refresh");
                            }
                        }
                        // Returning true lets the draw go ahead.
                        return true;
                    }
                };
            });
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }

        @Override
        protected void onButtonBound(AnimatedStateView view) {
            String path = portrait ? "DICTION9.LIST.VALUES" : "_DICTION9.LIST.VALUES";
            int flags = portrait ? 269287426 : 537722882;
            if (view == null) {
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, path, flags);
            } else {
                BaseButtonGroup.SkinButtonFactory.applyDividers(view, path, flags);
            }
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            return computeRowHeight(getContext());
        }

        @Override
        protected int getSpanForItem(Object item) {
            // Wider text takes more columns: span = length / 3 + 1, capped at 4. Lengths 2, 7 and
            // 12 give 1, 3 and 4. Anything that is not a Candidate, or has no content, gets 0.
            if (item instanceof Candidate) {
                String content = ((Candidate) item).getContent();
                if (content != null) {
                    int pure = content.length() / 3;
                    int withSpace = pure + 1;
                    if (withSpace > 4) {
                        return 4;
                    }
                    return withSpace;
                }
            }
            return 0;
        }

        @Override
        protected int getSpanCount() {
            return 4;
        }

        @Override
        protected boolean onItemClick(int pos) {
            // A click on a row is dispatched as the "value" action for its position.
            return Diction9View.this.dispatchAction("value", String.valueOf(pos));
        }

        @Override
        public View getDecorView() {
            return findRootView(this);
        }

        /**
         * Scrolls only when the list is idle and not already at the requested edge. getNestedChild
         * must be a RecyclerView here, or the cast fails.
         */
        public boolean tryScroll(boolean up) {
            boolean handled = false;
            RecyclerView nested = (RecyclerView) getNestedChild();
            if (nested.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && !RefreshCompat.ScrollableChecker.isAtEdge(up, nested)) {
                int scroll = VerticalButtons.ScrollOffsets.computeScrollOffset(up, this);
                // Moves one step more than the computed offset, capped at the list height, and
                // negative for up. An offset of 137 in a 690-pixel list scrolls by -138 going up.
                nested.smoothScrollBy(0, (up ? -1 : 1) * Math.min(nested.getHeight(), scroll + 1));
                handled = true;
            }
            return handled;
        }
    }
}
