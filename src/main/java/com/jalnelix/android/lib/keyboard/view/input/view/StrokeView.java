/*
 * Builds a stroke-input keyboard panel: a candidate column plus seventeen keys, in a portrait
 * variant and a landscape variant whose skin keys carry a leading underscore and whose ids come
 * from a separate number series. onOrientationChanged rebuilds the eighteen children, and
 * computeRects emits eighteen rectangles in matching order: the list, three rows of four keys,
 * then a bottom row of five. Every key reports through dispatchAction as an event name plus a
 * value. setList feeds candidates through the shared strokes list, and setKeyboardAction restyles
 * the enter key through actionHandler.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SpaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.ArrayList;
import java.util.List;

public class StrokeView extends BaseButtonGroup {
    /**
     * Maps a keyboard action code to the enter key's mode bit. The bits 64 to 2048 are the same
     * masks that createEnterButton.refreshSkin styles, so each action picks the matching skin. Code 1
     * returns to the default mode 0. Any other code leaves the current mode unchanged.
     */
    private TaggedViewPropagator.IntPropagator actionHandler = new TaggedViewPropagator.IntPropagator(this, 1) {
        @Override
        protected void applyValue(AnimatedStateView stateView, int i) {
            // Values 2 to 7 map in order to GO, SEARCH, SEND, NEXT, DONE and PREVIOUS. For
            // example, 4 sets mode 256, the bit under which the enter button's refreshSkin
            // registers the SEND styles.
            switch (i) {
                case 1:
                    stateView.setMode(0);
                    return;
                case 2:
                    stateView.setMode(64);
                    return;
                case 3:
                    stateView.setMode(128);
                    return;
                case 4:
                    stateView.setMode(256);
                    return;
                case 5:
                    stateView.setMode(512);
                    return;
                case 6:
                    stateView.setMode(1024);
                    return;
                case 7:
                    stateView.setMode(2048);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * setList keeps this one instance and only swaps its contents. onItemClick reads it by index,
     * so a clicked row index is looked up in whatever this list holds at click time.
     */
    private List<String> strokes = new ArrayList<>();

    /**
     * Scrollable candidate column. The portrait flag chooses between the "STROKE" and "_STROKE"
     * skin keys, the same way the outer view's boolean does.
     */
    private class StrokeList extends VerticalButtons {
        private boolean portrait;

        /**
         * The list is handed the strokes already held. A list rebuilt by onOrientationChanged
         * therefore starts from the current candidates instead of an empty set.
         */
        public StrokeList(boolean portrait) {
            super(StrokeView.this.getContext());
            this.portrait = portrait;
            setTouchInterceptEnabled(true);
            setList(StrokeView.this.strokes);
        }

        @Override
        protected void onButtonBound(AnimatedStateView animatedStateView) {
            String str;
            // Portrait and landscape ids sit at the same offset in their two series. The list uses
            // 268894209 or 537329665, and key ONE uses 268894211 or 537329667, two further along
            // in each.
            int i = 268894209;
            if (this.portrait) {
                str = "STROKE.LIST.SYMBOLS";
            } else {
                str = "_STROKE.LIST.SYMBOLS";
            }
            if (!this.portrait) {
                i = 537329665;
            }
            // With no view, the vertical background is applied to the list itself. With a view,
            // only dividers are applied to that single row.
            if (animatedStateView == null) {
                SkinButtonFactory.applyVerticalBackground(this, str, i);
            } else {
                SkinButtonFactory.applyDividers(animatedStateView, str, i);
            }
        }

        @Override
        protected int getSpanForItem(Object obj) {
            return 1;
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Integer division drops the remainder. A parent height of 402 gives rows of 100, and
            // with one span per item and one span per row, each candidate takes a full row.
            return parentHeight / 4;
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected boolean onItemClick(int i) {
            // The bounds check keeps a stale or negative index from reaching strokes.get. With
            // strokes ["a", "b"], index 2 returns false and dispatches nothing, while index 1
            // dispatches "list" with "b".
            return i >= 0 && i < StrokeView.this.strokes.size() && StrokeView.this.dispatchAction("list", StrokeView.this.strokes.get(i));
        }

        @Override
        protected int computeVisibleRect(Rect rect) {
            // super still fills rect, but its return value is dropped and the constant 2 is
            // returned.
            super.computeVisibleRect(rect);
            return 2;
        }
    }

    public StrokeView(Context context) {
        super(context);
    }

    public void setKeyboardAction(int i) {
        // Among the children built here, only the enter button is bound to actionHandler, so this
        // changes that key's mode alone.
        this.actionHandler.setValue(i);
    }

    public void setList(List<String> list) {
        int i = 0;
        // A null list is passed straight to each StrokeList child, and strokes itself is left
        // untouched.
        if (list == null) {
            while (i < getChildCount()) {
                View childAt = getChildAt(i);
                if (childAt instanceof StrokeList) {
                    ((StrokeList) childAt).setList(null);
                }
                i++;
            }
            return;
        }
        // Copying into the existing instance means later changes to the caller's list do not reach
        // the view. addAll copies element references, not the strings.
        this.strokes.clear();
        this.strokes.addAll(list);
        // Only children that are StrokeList instances are refreshed. The key buttons hold no
        // candidate data.
        while (i < getChildCount()) {
            View childAt = getChildAt(i);
            if (childAt instanceof StrokeList) {
                ((StrokeList) childAt).setList(this.strokes);
            }
            i++;
        }
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // The orientation picks both the skin prefix for the background lookup and the float
        // passed with it to BackgroundDrawable.create.
        float f = portrait ? -0.19417477f : -0.23287673f;
        String str = portrait ? "STROKE" : "_STROKE";
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(str, "background"), f));
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // The ratios do not depend on orientation. A width scale of 1.0 and a height scale of 1.2
        // give 0.618 and 0.3504.
        setRatios(0.618f * UiScale.getWidthScale(), 0.292f * UiScale.getHeightScale());
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Clearing first keeps a rotation from stacking a second key set. The add order that
        // follows must match the rectangle order in computeRects.
        removeAllViews();
        if (portrait) {
            addView(new StrokeList(portrait));
            // Popup keys send their label on a plain tap but their digit on swipe or popup choice.
            // THREE taps "丿" and swipes "3".
            addView(createPopupButton(portrait, "STROKE.BUTTON.ONE", "STROKE.WINDOW.SINGULAR_ONE", 268894211, "一", "1"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.TWO", "STROKE.WINDOW.SINGULAR_TWO", 268894212, "丨", "2"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.THREE", "STROKE.WINDOW.SINGULAR_THREE", 268894213, "丿", "3"));
            addView(createBackspaceButton(portrait));
            addView(createPopupButton(portrait, "STROKE.BUTTON.FOUR", "STROKE.WINDOW.SINGULAR_FOUR", 268894214, "丶", "4"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.FIVE", "STROKE.WINDOW.SINGULAR_FIVE", 268894215, "\u3125", "5"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.SIX", "STROKE.WINDOW.SINGULAR_SIX", 268894216, "通配", "6"));
            // CLEAR, ZERO, SYMBOL, NUMBER and SWITCH are plain buttons that only send their value
            // on release.
            addView(createButton("STROKE.BUTTON.CLEAR", 268894220, "clear"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.SEVEN", "STROKE.WINDOW.SINGULAR_SEVEN", 268894217, "分词", "7"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.EIGHT", "STROKE.WINDOW.SINGULAR_EIGHT", 268894218, ":", "8"));
            addView(createPopupButton(portrait, "STROKE.BUTTON.NINE", "STROKE.WINDOW.SINGULAR_NINE", 268894219, ";", "9"));
            addView(createButton("STROKE.BUTTON.ZERO", 268894210, "0"));
            addView(createButton("STROKE.BUTTON.SYMBOL", 268894222, "symbol"));
            addView(createButton("STROKE.BUTTON.NUMBER", 268894223, "number"));
            addView(createSpaceButton(portrait));
            addView(createButton("STROKE.BUTTON.SWITCH", 268894225, "switch"));
            // Enter is added last, so it takes the fifth, right-most rectangle of the bottom row.
            addView(createEnterButton(portrait));
            return;
        }
        // Same eighteen views in the same order as the portrait branch, with underscore-prefixed
        // skin keys and 5373296xx ids.
        addView(new StrokeList(portrait));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.ONE", "_STROKE.WINDOW.SINGULAR_ONE", 537329667, "一", "1"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.TWO", "_STROKE.WINDOW.SINGULAR_TWO", 537329668, "丨", "2"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.THREE", "_STROKE.WINDOW.SINGULAR_THREE", 537329669, "丿", "3"));
        addView(createBackspaceButton(portrait));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.FOUR", "_STROKE.WINDOW.SINGULAR_FOUR", 537329670, "丶", "4"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.FIVE", "_STROKE.WINDOW.SINGULAR_FIVE", 537329671, "\u3125", "5"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.SIX", "_STROKE.WINDOW.SINGULAR_SIX", 537329672, "通配", "6"));
        addView(createButton("_STROKE.BUTTON.CLEAR", 537329676, "clear"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.SEVEN", "_STROKE.WINDOW.SINGULAR_SEVEN", 537329673, "分词", "7"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.EIGHT", "_STROKE.WINDOW.SINGULAR_EIGHT", 537329674, ":", "8"));
        addView(createPopupButton(portrait, "_STROKE.BUTTON.NINE", "_STROKE.WINDOW.SINGULAR_NINE", 537329675, ";", "9"));
        addView(createButton("_STROKE.BUTTON.ZERO", 537329666, "0"));
        addView(createButton("_STROKE.BUTTON.SYMBOL", 537329678, "symbol"));
        addView(createButton("_STROKE.BUTTON.NUMBER", 537329679, "number"));
        addView(createSpaceButton(portrait));
        addView(createButton("_STROKE.BUTTON.SWITCH", 537329681, "switch"));
        addView(createEnterButton(portrait));
    }

    private View createButton(final String key, int id, final String value) {
        return new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                // The anonymous subclass captures key, id and value, so each button styles and
                // reports itself without any lookup back into this view.
                return StrokeView.this.dispatchAction("release", value);
            }

            @Override
            protected void refreshSkin() {
                // Mode 0 is the only mode a plain button registers styles for.
                SkinButtonFactory.applyStateStyles(this, key, id, 0);
            }
        };
    }

    /**
     * A release is sent as "backspace". Each repeat is sent as "press", and a swipe to
     * clear is sent as "swipe".
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return StrokeView.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {
                return StrokeView.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                StrokeView.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "STROKE.BUTTON.BACKSPACE" : "_STROKE.BUTTON.BACKSPACE", portrait ? 268894221 : 537329677, 0);
            }
        };
    }

    private View createSpaceButton(final boolean portrait) {
        return new SpaceButton(getContext()) {
            @Override
            protected boolean performAction(int i) {
                // Codes 1 to 4 map to speech start, resume, pause and stop, each sent as a
                // "press". For example, 3 sends "speechPause". Any other code returns false and
                // dispatches nothing.
                switch (i) {
                    case 1:
                        return StrokeView.this.dispatchAction("press", "speechStart");
                    case 2:
                        return StrokeView.this.dispatchAction("press", "speechResume");
                    case 3:
                        return StrokeView.this.dispatchAction("press", "speechPause");
                    case 4:
                        return StrokeView.this.dispatchAction("press", "speechStop");
                    default:
                        return false;
                }
            }

            @Override
            protected boolean onTap() {
                return StrokeView.this.dispatchAction("release", "space");
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "STROKE.BUTTON.SPACE" : "_STROKE.BUTTON.SPACE", portrait ? 268894224 : 537329680, 0);
            }
        };
    }

    private View createEnterButton(final boolean portrait) {
        // bind links this button to actionHandler, so setKeyboardAction can switch its mode after
        // creation.
        return this.actionHandler.bind(new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return StrokeView.this.dispatchAction("release", "enter");
            }

            @Override
            protected void refreshSkin() {
                String str;
                String str2 = "STROKE.BUTTON.ENTER";
                if (!portrait) {
                    str2 = "_STROKE.BUTTON.ENTER";
                }
                // All seven style sets share this one id and differ only in skin key and mode bit.
                // Each bit matches a mode that actionHandler.applyValue can set.
                int i = portrait ? 268894226 : 537329682;
                SkinButtonFactory.applyStateStyles(this, str2, i, 0);
                if (portrait) {
                    str = "STROKE.BUTTON.GO";
                } else {
                    str = "_STROKE.BUTTON.GO";
                }
                // The mode bits registered here, 64 through 2048, are exactly the ones
                // actionHandler sets, so every action code from 2 to 7 has styles to show.
                SkinButtonFactory.applyStateStyles(this, str, i, 64);
                if (portrait) {
                    str = "STROKE.BUTTON.SEARCH";
                } else {
                    str = "_STROKE.BUTTON.SEARCH";
                }
                SkinButtonFactory.applyStateStyles(this, str, i, 128);
                if (portrait) {
                    str = "STROKE.BUTTON.SEND";
                } else {
                    str = "_STROKE.BUTTON.SEND";
                }
                SkinButtonFactory.applyStateStyles(this, str, i, 256);
                if (portrait) {
                    str = "STROKE.BUTTON.NEXT";
                } else {
                    str = "_STROKE.BUTTON.NEXT";
                }
                SkinButtonFactory.applyStateStyles(this, str, i, 512);
                if (portrait) {
                    str = "STROKE.BUTTON.DONE";
                } else {
                    str = "_STROKE.BUTTON.DONE";
                }
                SkinButtonFactory.applyStateStyles(this, str, i, 1024);
                if (portrait) {
                    str = "STROKE.BUTTON.PREVIOUS";
                } else {
                    str = "_STROKE.BUTTON.PREVIOUS";
                }
                SkinButtonFactory.applyStateStyles(this, str, i, 2048);
            }
        });
    }

    /**
     * value is sent on swipe and popup selection. label, the visible text, is what a
     * plain release sends.
     */
    private View createPopupButton(final boolean portrait, final String key, final String singularKey, int id, String label, final String value) {
        return new PopupButton(getContext()) {
            @Override
            protected void onSlideCommit() {
                StrokeView.this.dispatchAction("swipe", value);
            }

            @Override
            protected void onPopupSelected(int i) {
                StrokeView.this.dispatchAction("select", value);
            }

            @Override
            protected boolean onTap() {
                return StrokeView.this.dispatchAction("release", label);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, key, id, 0);
                // The hold and slide renderers share slot 16 and singularKey. Only the slide
                // renderer also takes the orientation.
                setHoldRenderer(16, SkinButtonFactory.createPopupButton(singularKey, 1, value));
                setSlideRenderer(16, SkinButtonFactory.createAlignedPopupButton(singularKey, 1, value, portrait));
            }
        };
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // Rects come from a pool, but each one gets all four of its fields set below, so values
        // left over from reuse are always overwritten.
        List<Rect> obtainRectList = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            int marginX = (int) (0.0157 * width);
            int gapX = (int) (0.0157 * width);
            int marginTop = (int) (0.0254 * height);
            int marginBottom = (int) (0.0254 * height);
            int gapY = (int) (0.0254 * height);
            // Two side columns are narrower than the three middle ones. Width 1080 gives margins
            // and gaps of 16, leaving 984, so sideWidth is 145.
            int sideWidth = (int) ((width - marginX * 2 - gapX * 4) / 6.7586F);
            // With the same numbers, (984 - 290) / 3 gives keyWidth 231, and restX becomes 1.
            int keyWidth = (width - marginX * 2 - gapX * 4 - sideWidth * 2) / 3;
            // spaceExtra is 43 at width 1080. The bottom row takes it off NUMBER and SWITCH and
            // gives twice that to SPACE, so the row totals the same width as the rows above.
            int spaceExtra = (int) (0.04074 * width);
            int keyHeight = (height - marginTop - gapY * 3 - marginBottom) / 4;
            // leftover pixels from integer division, spread over the columns and rows
            int restX = width - marginX * 2 - gapX * 4 - sideWidth * 2 - keyWidth * 3;
            int restY = height - marginTop - gapY * 3 - marginBottom - keyHeight * 4;
            // The candidate list fills the left column across the top three rows, including the
            // two gaps between them.
            for (int col = 0; col < 1; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = marginX;
                rect.right = rect.left + sideWidth;
                rect.top = marginTop;
                rect.bottom = rect.top + (keyHeight * 3 + gapY * 2);
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // Column col gets (col + 1) * restX / 4 extra, so the last column absorbs all of
                // restX. At width 1080, column 3 starts at 919 and ends at 1064, which is width
                // minus the margin.
                rect.left = marginX + sideWidth + gapX + (keyWidth + gapX) * col + (col + 1) * restX / 4;
                // Column 3 (backspace, CLEAR, ZERO) uses the side width to line up with enter
                // below it.
                if (col != 3) {
                    rect.right = rect.left + keyWidth;
                } else {
                    rect.right = rect.left + sideWidth;
                }
                rect.top = marginTop;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = marginX + sideWidth + gapX + (keyWidth + gapX) * col + (col + 1) * restX / 4;
                if (col != 3) {
                    rect.right = rect.left + keyWidth;
                } else {
                    rect.right = rect.left + sideWidth;
                }
                // Rows shift down by a third of restY per row. Height 810 gives keyHeight 177 and
                // restY 2, so row tops come out at 20, 217, 415 and 613, and the last row ends at
                // 790, which is height minus marginBottom.
                rect.top = keyHeight + gapY + marginTop + restY / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = marginX + sideWidth + gapX + (keyWidth + gapX) * col + (col + 1) * restX / 4;
                if (col != 3) {
                    rect.right = rect.left + keyWidth;
                } else {
                    rect.right = rect.left + sideWidth;
                }
                rect.top = (keyHeight + gapY) * 2 + marginTop + restY * 2 / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            // The bottom row has five keys: SYMBOL and enter in the side columns, and NUMBER,
            // SPACE and SWITCH in the middle.
            for (int col = 0; col < 5; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (col == 0) {
                    rect.left = marginX;
                } else {
                    // The previous right edge already includes its own share of restX, so only the
                    // step from share (col - 1) to share col is added. At width 1080, the enter
                    // key lands at 919, the same as column 3 above.
                    rect.left = obtainRectList.get(obtainRectList.size() - 1).right + gapX - (col - 1) * restX / 4 + restX * col / 4;
                }
                if (col != 0 && col != 4) {
                    if (col != 1 && col != 3) {
                        rect.right = rect.left + keyWidth + spaceExtra * 2;
                    } else {
                        rect.right = rect.left + keyWidth - spaceExtra;
                    }
                } else {
                    rect.right = rect.left + sideWidth;
                }
                // restY * 3 / 3 is all of restY, so the bottom row ends exactly at height minus
                // marginBottom.
                rect.top = (keyHeight + gapY) * 3 + marginTop + restY * 3 / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
        } else {
            int marginX = (int) (0.0125 * width);
            int gapX = (int) (0.0125 * width);
            int marginTop = (int) (0.035 * height);
            int marginBottom = (int) (0.035 * height);
            int gapY = (int) (0.035 * height);
            // Landscape uses five equal columns, with no side width and no space widening.
            int keyWidth = (width - marginX * 2 - gapX * 4) / 5;
            int keyHeight = (height - marginTop - gapY * 3 - marginBottom) / 4;
            // leftover pixels from integer division, spread over the columns and rows
            int restX = width - marginX * 2 - gapX * 4 - keyWidth * 5;
            int restY = height - marginTop - gapY * 3 - marginBottom - keyHeight * 4;
            // The list spans three rows in the first column, as in portrait, but at the shared key
            // width.
            for (int col = 0; col < 1; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = marginX;
                rect.right = rect.left + keyWidth;
                rect.top = marginTop;
                rect.bottom = rect.top + (keyHeight * 3 + gapY * 2);
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // (col + 1) skips the list column. Width 2013 gives margins and gaps of 25,
                // keyWidth 372 and restX 3, so the loop's last column spans 1616 to 1988.
                rect.left = (keyWidth + gapX) * (col + 1) + marginX + (col + 1) * restX / 4;
                rect.right = rect.left + keyWidth;
                rect.top = marginTop;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = (keyWidth + gapX) * (col + 1) + marginX + (col + 1) * restX / 4;
                rect.right = rect.left + keyWidth;
                rect.top = keyHeight + gapY + marginTop + restY / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 4; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = (keyWidth + gapX) * (col + 1) + marginX + (col + 1) * restX / 4;
                rect.right = rect.left + keyWidth;
                rect.top = (keyHeight + gapY) * 2 + marginTop + restY * 2 / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
            for (int col = 0; col < 5; col++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (col == 0) {
                    rect.left = marginX;
                } else {
                    // Same incremental leftover share as in portrait. At width 2013, the third
                    // bottom key starts at 820, matching the column above it.
                    rect.left = obtainRectList.get(obtainRectList.size() - 1).right + gapX - (col - 1) * restX / 4 + restX * col / 4;
                }
                rect.right = rect.left + keyWidth;
                rect.top = (keyHeight + gapY) * 3 + marginTop + restY * 3 / 3;
                rect.bottom = rect.top + keyHeight;
                obtainRectList.add(rect);
            }
        }
        // The list holds eighteen rectangles in child order: list, rows one to three, then the
        // bottom row.
        return obtainRectList;
    }
}
