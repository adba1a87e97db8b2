/*
 * Builds a number keypad with a scrolling symbol list in the left column, digit and punctuation
 * keys, backspace, and an enter key whose look follows the editor action. onOrientationChanged
 * rebuilds every child for portrait or landscape, and computeRects returns the rectangles in the
 * same order the children are added. Each key reports through dispatchAction with an event name
 * and a value, such as ("release", "7") or ("list", item). setList copies symbols into the shared
 * items list, which the symbol list both shows and indexes on click. setKeyboardAction sets the
 * enter key's skin mode through actionHandler.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字键盘布局
 */
public class NumberView extends BaseButtonGroup {

    /**
     * Maps the values 1 to 7 to the enter key modes 0, 64, 128, 256, 512, 1024 and 2048. These are
     * the modes that createEnterButton registers the ENTER, GO, SEARCH, SEND, NEXT, DONE and
     * PREVIOUS styles for, so value 3 gives mode 128 and the SEARCH style. Any other value leaves
     * the mode unchanged.
     */
    private TaggedViewPropagator.IntPropagator actionHandler = new TaggedViewPropagator.IntPropagator(this, 1) {
        @Override
        protected void applyValue(AnimatedStateView v, int value) {
            switch (value) {
                case 1:
                    v.setMode(0);
                    break;
                case 2:
                    v.setMode(64);
                    break;
                case 3:
                    v.setMode(128);
                    break;
                case 4:
                    v.setMode(256);
                    break;
                case 5:
                    v.setMode(512);
                    break;
                case 6:
                    v.setMode(1024);
                    break;
                case 7:
                    v.setMode(2048);
                    break;
            }
        }
    };
    /**
     * Holds the symbols for every NumberSymbolList. A new list loads it in its constructor and
     * onItemClick indexes it, so it outlives the list views that each orientation change
     * recreates.
     */
    private List<String> items = new ArrayList<>();

    public NumberView(Context context) {
        super(context);
    }

    /**
     * Goes through actionHandler, which reaches the enter key because createEnterButton returns
     * the key from actionHandler.bind.
     */
    public void setKeyboardAction(int keyboardAction) {
        actionHandler.setValue(keyboardAction);
    }

    /**
     * A null list passes null to the symbol list views but leaves items as it was. A non-null list
     * replaces the contents of items and hands that same items instance to each symbol list child.
     */
    public void setList(List<String> list) {
        if (list == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NumberSymbolList)
                    ((NumberSymbolList) child).setList(null);
            }

        } else {
            // Clearing and refilling in place keeps the one instance that onItemClick and later
            // symbol lists read.
            items.clear();
            items.addAll(list);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NumberSymbolList)
                    ((NumberSymbolList) child).setList(items);
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // The flag is ignored. The width and height ratios are reset on every call.
        setRatios(0.618f * UiScale.getWidthScale(), 0.292f * UiScale.getHeightScale());

    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // Portrait and landscape use different shadow values, and they look up the background
        // under the NUMBER and _NUMBER skin prefixes.
        float shadow = portrait ? -0.19417477f : -0.23287673f;
        Drawable bg = BackgroundDrawable.create(SkinUtil.lookup(portrait ? "NUMBER" : "_NUMBER", "background"), shadow);
        setBackgroundDrawable(bg);
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Each orientation change discards all children and adds 18 new ones: the symbol list,
        // then rows 1 2 3 backspace, 4 5 6 point and 7 8 9 at, then symbol, return, 0, space and
        // enter. computeRects lists its rectangles in this same order.
        removeAllViews();

        if (portrait) {
            // The new symbol list loads the current items in its constructor, so the symbols
            // survive the rebuild.
            addView(new NumberSymbolList(portrait));
            addView(createButton("NUMBER.BUTTON.ONE", 268632067, "1"));
            addView(createButton("NUMBER.BUTTON.TWO", 268632068, "2"));
            addView(createButton("NUMBER.BUTTON.THREE", 268632069, "3"));
            addView(createBackspaceButton(portrait));

            addView(createButton("NUMBER.BUTTON.FOUR", 268632070, "4"));
            addView(createButton("NUMBER.BUTTON.FIVE", 268632071, "5"));
            addView(createButton("NUMBER.BUTTON.SIX", 268632072, "6"));
            addView(createButton("NUMBER.BUTTON.POINT", 268632076, "."));

            addView(createButton("NUMBER.BUTTON.SEVEN", 268632073, "7"));
            addView(createButton("NUMBER.BUTTON.EIGHT", 268632074, "8"));
            addView(createButton("NUMBER.BUTTON.NINE", 268632075, "9"));
            addView(createButton("NUMBER.BUTTON.AT", 268632077, "@"));

            addView(createButton("NUMBER.BUTTON.SYMBOL", 268632080, "symbol"));
            addView(createButton("NUMBER.BUTTON.RETURN", 268632078, "return"));
            addView(createButton("NUMBER.BUTTON.ZERO", 268632066, "0"));
            addView(createButton("NUMBER.BUTTON.SPACE", 268632081, "space"));
            addView(createEnterButton(portrait));
        } else {
            // Landscape has the same keys in the same order, with _NUMBER skin keys and its own
            // default backgrounds.
            addView(new NumberSymbolList(portrait));
            addView(createButton("_NUMBER.BUTTON.ONE", 537067523, "1"));
            addView(createButton("_NUMBER.BUTTON.TWO", 537067524, "2"));
            addView(createButton("_NUMBER.BUTTON.THREE", 537067525, "3"));
            addView(createBackspaceButton(portrait));

            addView(createButton("_NUMBER.BUTTON.FOUR", 537067526, "4"));
            addView(createButton("_NUMBER.BUTTON.FIVE", 537067527, "5"));
            addView(createButton("_NUMBER.BUTTON.SIX", 537067528, "6"));
            addView(createButton("_NUMBER.BUTTON.POINT", 537067532, "."));

            addView(createButton("_NUMBER.BUTTON.SEVEN", 537067529, "7"));
            addView(createButton("_NUMBER.BUTTON.EIGHT", 537067530, "8"));
            addView(createButton("_NUMBER.BUTTON.NINE", 537067531, "9"));
            addView(createButton("_NUMBER.BUTTON.AT", 537067533, "@"));

            addView(createButton("_NUMBER.BUTTON.SYMBOL", 537067536, "symbol"));
            addView(createButton("_NUMBER.BUTTON.RETURN", 537067534, "return"));
            addView(createButton("_NUMBER.BUTTON.ZERO", 537067522, "0"));
            addView(createButton("_NUMBER.BUTTON.SPACE", 537067537, "space"));
            addView(createEnterButton(portrait));
        }
    }

    /**
     * Builds a plain key that sends ("release", value) on tap. It styles itself from skinKey for
     * mode 0 only, with SKIN_DEFAULT_BG as the default.
     */
    private View createButton(final String skinKey, final int SKIN_DEFAULT_BG, final String value) {
        SimpleButton textButton = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {

                return NumberView.this.dispatchAction("release", value);
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, skinKey, SKIN_DEFAULT_BG, 0);
            }
        };
        return textButton;
    }

    /**
     * Sends a different event for each gesture: ("release", "backspace") on tap, ("press",
     * "backspace") on each repeat, and ("swipe", "backspace") on a swipe clear, whose result is
     * dropped.
     */
    private View createBackspaceButton(final boolean portrait) {
        final BackspaceButton backspaceButton = new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {

                return NumberView.this.dispatchAction("release", "backspace");
            }

            @Override
            protected boolean onRepeat() {

                return NumberView.this.dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {

                NumberView.this.dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.BACKSPACE" : "_NUMBER.BUTTON.BACKSPACE", portrait ? 268632079 : 537067535, 0);
            }
        };

        return backspaceButton;
    }

    /**
     * Registers one style per enter mode, all with the same default background, so the key's look
     * switches when actionHandler changes its mode.
     */
    private View createEnterButton(final boolean portrait) {
        SimpleButton enterButton = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {

                return NumberView.this.dispatchAction("release", "enter");
            }

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.ENTER" : "_NUMBER.BUTTON.ENTER", portrait ? 268632082 : 537067538, 0);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.GO" : "_NUMBER.BUTTON.GO", portrait ? 268632082 : 537067538, 64);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.SEARCH" : "_NUMBER.BUTTON.SEARCH", portrait ? 268632082 : 537067538, 128);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.SEND" : "_NUMBER.BUTTON.SEND", portrait ? 268632082 : 537067538, 256);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.NEXT" : "_NUMBER.BUTTON.NEXT", portrait ? 268632082 : 537067538, 512);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.DONE" : "_NUMBER.BUTTON.DONE", portrait ? 268632082 : 537067538, 1024);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, portrait ? "NUMBER.BUTTON.PREVIOUS" : "_NUMBER.BUTTON.PREVIOUS", portrait ? 268632082 : 537067538, 2048);
            }
        };
        return actionHandler.bind(enterButton);
    }

    /**
     * Returns 18 rectangles in child order. Integer division leaves remainders, dividerWidthFix
     * and dividerHeightFix, which are shared across the gaps so that the last column and row end
     * exactly at the padding.
     */
    @Override
    protected List<Rect> computeRects(boolean portrait, int availableWidth, int availableHeight) {
        List<Rect> l = AutoLayout.RectPool.obtainRectList();

        if (portrait) {


            int paddingLeft = (int) (0.0157 * availableWidth);
            int paddingRight = (int) (0.0157 * availableWidth);
            int dividerHorizontal = (int) (0.0157 * availableWidth);
            int dividerVertical = (int) (0.0254 * availableHeight);

            int paddingTop = (int) (0.0254 * availableHeight);
            int paddingBottom = (int) (0.0254 * availableHeight);


            // The divisor makes each of the three middle columns about 1.586 times buttonWide,
            // since 2 + 3 × 1.586 ≈ 6.7586. For 1080 by 600, padding and dividers are 16 wide and
            // 15 high. Then buttonWide = (int)(984 / 6.7586) = 145, symbolItemWide = 694 / 3 = 231
            // and buttonHeight = 525 / 4 = 131, which leaves both fixes at 1.
            int buttonWide = (int) ((availableWidth - paddingLeft - paddingRight - dividerHorizontal * 4) / 6.7586f);
            int symbolItemWide = (availableWidth - paddingLeft - paddingRight - dividerHorizontal * 4 - buttonWide * 2) / 3;
            int buttonHeight = (availableHeight - paddingTop - dividerVertical * 3 - paddingBottom) / 4;
            int dividerWidthFix = availableWidth - paddingLeft - paddingRight - dividerHorizontal * 4 - buttonWide * 2 - symbolItemWide * 3;
            int dividerHeightFix = availableHeight - paddingTop - dividerVertical * 3 - paddingBottom - buttonHeight * 4;

            // The symbol list fills the left column over the top three rows, and its height takes
            // no share of dividerHeightFix.
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingLeft;
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop;
                rect.bottom = rect.top + buttonHeight * 3 + dividerVertical * 2;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                // With the numbers above, column 0 starts at 16 + 145 + 16 = 177. Column 3 starts
                // at 177 + 3 × 247 + 1 = 919 and ends at 1064, which is 1080 minus the right
                // padding.
                Rect rect = AutoLayout.RectPool.obtainRect();
                // The fourth key in each row sits in the wide outer column, so it uses buttonWide.
                // The first three use symbolItemWide. dividerWidthFix*(i+1)/4 shifts each column by
                // its running share of the width remainder.
                rect.left = paddingLeft + buttonWide + dividerHorizontal + (symbolItemWide + dividerHorizontal) * i + dividerWidthFix * (i + 1) / 4;
                if (i != 3)
                    rect.right = rect.left + symbolItemWide;
                else
                    rect.right = rect.left + buttonWide;
                rect.top = paddingTop;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingLeft + buttonWide + dividerHorizontal + (symbolItemWide + dividerHorizontal) * i + dividerWidthFix * (i + 1) / 4;
                if (i != 3)
                    rect.right = rect.left + symbolItemWide;
                else
                    rect.right = rect.left + buttonWide;
                // The row offset adds dividerHeightFix*1/3, *2/3 and *3/3 for rows 1 to 3. This
                // spreads the height remainder so the bottom row ends flush with paddingBottom.
                rect.top = paddingTop + buttonHeight + dividerVertical + dividerHeightFix * 1 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingLeft + buttonWide + dividerHorizontal + (symbolItemWide + dividerHorizontal) * i + dividerWidthFix * (i + 1) / 4;
                if (i != 3)
                    rect.right = rect.left + symbolItemWide;
                else
                    rect.right = rect.left + buttonWide;
                // With dividerHeightFix 1, the second and third rows get 1/3 = 0 and 2/3 = 0 in
                // integer division, so only the bottom row's 3/3 takes the whole pixel.
                rect.top = paddingTop + (buttonHeight + dividerVertical) * 2 + dividerHeightFix * 2 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = paddingLeft;
                } else {
                    // Each key after the first starts one divider past the previous key's right
                    // edge, plus only the increase in the running share, fix*i/4 minus
                    // fix*(i-1)/4. With the numbers above the keys start at 16, 177, 424, 671 and
                    // 919. Keys 1 to 4 therefore line up with the four columns above, and key 0
                    // sits under the symbol list.
                    rect.left = l.get(l.size() - 1).right + dividerHorizontal - dividerWidthFix * (i - 1) / 4 + dividerWidthFix * i / 4;
                }
                // The outer keys, symbol and enter, match the wide left and right columns.
                if (i == 0 || i == 4)
                    rect.right = rect.left + buttonWide;
                else
                    rect.right = rect.left + symbolItemWide;
                // Adding the whole height remainder puts the bottom edge at availableHeight -
                // paddingBottom, e.g. 15 + 146 × 3 + 1 + 131 = 585 for a height of 600.
                rect.top = paddingTop + (buttonHeight + dividerVertical) * 3 + dividerHeightFix * 3 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }
        } else {

            final int paddingLeft = (int) (0.0125 * availableWidth);
            final int paddingRight = (int) (0.0125 * availableWidth);
            final int dividerHorizontal = (int) (0.0125 * availableWidth);
            final int dividerVertical = (int) (0.035 * availableHeight);

            final int paddingTop = (int) (0.035 * availableHeight);
            final int paddingBottom = (int) (0.035 * availableHeight);


            // The landscape layout uses five equal columns. The remainder from integer division
            // is spread as dividerWidthFix/4 per column, the same way as in the portrait layout.
            final int buttonWide = (availableWidth - paddingLeft - paddingRight - dividerHorizontal * 4) / 5;
            // Example for 2003 by 500: padding and dividers are 25 wide and 17 high, buttonWide =
            // 1853 / 5 = 370 with dividerWidthFix 3, and buttonHeight = 415 / 4 = 103 with
            // dividerHeightFix 3. The last column starts at 395 × 4 + 25 + 3 = 1608 and ends at
            // 1978, and the bottom row spans 380 to 483.
            final int buttonHeight = (availableHeight - paddingTop - dividerVertical * 3 - paddingBottom) / 4;
            final int dividerWidthFix = availableWidth - paddingLeft - paddingRight - dividerHorizontal * 4 - buttonWide * 5;
            final int dividerHeightFix = availableHeight - paddingTop - dividerVertical * 3 - paddingBottom - buttonHeight * 4;

            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingLeft;
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop;
                rect.bottom = rect.top + buttonHeight * 3 + dividerVertical * 2;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = (buttonWide + dividerHorizontal) * (i + 1) + paddingLeft + (i + 1) * dividerWidthFix / 4;
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = (buttonWide + dividerHorizontal) * (i + 1) + paddingLeft + (i + 1) * dividerWidthFix / 4;
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop + buttonHeight + dividerVertical + dividerHeightFix * 1 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 4; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = (buttonWide + dividerHorizontal) * (i + 1) + paddingLeft + (i + 1) * dividerWidthFix / 4;
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop + (buttonHeight + dividerVertical) * 2 + dividerHeightFix * 2 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = paddingLeft;
                } else {
                    // All five bottom keys are buttonWide, so they line up with the five columns
                    // above, and the first sits under the symbol list.
                    rect.left = l.get(l.size() - 1).right + dividerHorizontal - dividerWidthFix * (i - 1) / 4 + dividerWidthFix * i / 4;
                }
                rect.right = rect.left + buttonWide;
                rect.top = paddingTop + (buttonHeight + dividerVertical) * 3 + dividerHeightFix * 3 / 3;
                rect.bottom = rect.top + buttonHeight;

                l.add(rect);
            }

        }

        return l;
    }

    /**
     * Shows the symbols as a single column of items and dispatches ("list", item) for a clicked
     * item. The orientation it is built for selects its skin keys.
     */
    private class NumberSymbolList extends VerticalButtons {

        private boolean portrait;

        public NumberSymbolList(boolean portrait) {
            super(NumberView.this.getContext());
            this.portrait = portrait;
            // The constructor passes true without reading the orientation.
            onScaleChanged(true);
            setList(items);
        }

        @Override
        protected void onButtonBound(AnimatedStateView v) {
            String skinKey = portrait ? "NUMBER.LIST.SYMBOLS" : "_NUMBER.LIST.SYMBOLS";
            final int BG_DEFAULT_SKIN = portrait ? 268632065 : 537067521;
            // A null view means the list itself is being styled, so it gets the list background.
            // An item view gets dividers instead. Both come from the orientation's symbol list
            // skin and default.
            if (v == null) {
                BaseButtonGroup.SkinButtonFactory.applyVerticalBackground(this, skinKey, BG_DEFAULT_SKIN);
            } else {
                BaseButtonGroup.SkinButtonFactory.applyDividers(v, skinKey, BG_DEFAULT_SKIN);
            }
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Each item is a quarter of the list's height.
            return parentHeight / 4;
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected int getSpanForItem(Object item) {
            return 1;
        }

        @Override
        protected boolean onItemClick(int position) {
            // Positions outside items count as unhandled rather than throwing.
            return position >= 0 && position < items.size() ? NumberView.this.dispatchAction("list", items.get(position)) : false;
        }

        @Override
        protected int computeVisibleRect(Rect visibleRect) {
            super.computeVisibleRect(visibleRect);

            return 2;
        }
    }
}
