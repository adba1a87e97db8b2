/*
 * Builds a four-row letter keyboard view. onOrientationChanged replaces all children with 35
 * buttons, and computeRects returns 35 rectangles in the same row-by-row order (ten, nine, nine
 * and seven per row). Each button reports gestures through dispatchAction as an event name
 * ("release", "press", "select" or "swipe") plus a key string. Each button also restyles itself in
 * refreshSkin from skin entries prefixed "CHINESE26" in portrait and "_CHINESE26" in landscape.
 * Only the enter key is bound to keyboardActionState, so setKeyboardAction switches which of its
 * registered styles is shown, while onSkinChanged and onScaleChanged set the panel background and
 * the ratios passed to setRatios.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SpaceButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.List;

public class Chinese26View extends BaseButtonGroup {

    public Chinese26View(Context context) {
        super(context);
    }

    /**
     * Maps the editor's IME action to the mode value whose style createEnterButton registers (64
     * to 2048, 0 for NONE). Any action not listed, including IME_ACTION_UNSPECIFIED, makes no
     * setMode call, so the enter key keeps whatever mode it last had.
     */
    private TaggedViewPropagator.IntPropagator keyboardActionState = new TaggedViewPropagator.IntPropagator(this, 1) {

        @Override
        protected void applyValue(AnimatedStateView view, int action) {
            switch (action) {
                case EditorInfo.IME_ACTION_NONE:
                    view.setMode(0);
                    break;
                case EditorInfo.IME_ACTION_GO:
                    view.setMode(64);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    view.setMode(128);
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    view.setMode(256);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    view.setMode(512);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    view.setMode(1024);
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    view.setMode(2048);
                    break;
            }
        }
    };

    @Override
    protected List<Rect> computeRects(boolean isPortrait, int width, int height) {
        int paddingHorizontal;
        int gapHorizontal;
        int paddingTop;
        int paddingBottom;
        int gapVertical;
        int columnWidth;
        int rowHeight;
        int extraHorizontal;
        int extraVertical;
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        if (isPortrait) {// 纵向布局
            // Worked portrait example used below: width 1080 gives paddingHorizontal (int)16.956 =
            // 16 and gapHorizontal (int)14.04 = 14; height 600 gives paddingTop 23, paddingBottom
            // 15 and gapVertical 21.
            paddingHorizontal = (int) (0.0157 * width);
            gapHorizontal = (int) (0.013 * width);
            paddingTop = (int) (0.0389 * height);
            paddingBottom = (int) (0.0254 * height);
            gapVertical = (int) (0.0359 * height);

            int percentWidth = 10;
            // Ten key widths plus nine gaps fill the row: (1080 - 32 - 126) / 10 = 922 / 10 = 92.
            columnWidth = (width - 2 * paddingHorizontal - gapHorizontal * (percentWidth - 1)) / percentWidth;
            // Four rows and three gaps share the height: (600 - 23 - 63 - 15) / 4 = 499 / 4 = 124.
            rowHeight = (height - paddingTop - 3 * gapVertical - paddingBottom) / 4;

            // These are the remainders of the two divisions above, so extraHorizontal is 0 to 9
            // and extraVertical is 0 to 3; in the example they are 922 - 920 = 2 and 499 - 496 =
            // 3.
            extraHorizontal = width - 2 * paddingHorizontal - gapHorizontal * 9 - columnWidth * 10;
            extraVertical = height - paddingTop - 3 * gapVertical - paddingBottom - rowHeight * 4;

            //第一排 10 列
            int row = 0;
            int columnCount = 10;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // The remainder is spread in proportion column / 9, so column 0 gets none and
                // column 9 gets all of it: left = 16 + 106 * 9 + 2 = 972, right = 1064 = width -
                // paddingHorizontal.
                rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * column + extraHorizontal * (column) / (columnCount - 1);
                rect.right = rect.left + columnWidth;
                rect.top = paddingTop + (rowHeight + gapVertical) * row;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第二排 9 列
            row = 1;
            columnCount = 10 - 1;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // Offsets every key by half a pitch. The multiplication happens before the
                // division by 2, so the half survives integer math: column 0 has left 16 + 106 / 2
                // = 69, and column 8 has left 16 + 901 + 16 / 9 = 918.
                rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * (column * 2 + 1) / 2 + extraHorizontal * (column) / columnCount;
                rect.right = rect.left + columnWidth;
                // Each row below the first takes one third of extraVertical per row index: row 1
                // top = 23 + 145 + 3 / 3 = 169.
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical * row / 3;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第三排 9 列
            row = 2;
            columnCount = 10 - 1;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // The outer keys of this row are 1.413 key widths wide: (int)(92 * 1.413f) = 129,
                // so the left key spans 16 to 145.
                if (column == 0) {//左
                    rect.left = paddingHorizontal;
                    rect.right = rect.left + (int) (columnWidth * 1.413f);
                } else if (column == columnCount - 1) {//右
                    // Anchored to the right padding instead of the column formula, so it spans 935
                    // to 1064 and ends flush with row one.
                    rect.right = width - paddingHorizontal;
                    rect.left = rect.right - (int) (columnWidth * 1.413f);
                } else {
                    // Uses the row-two formula so the seven inner keys sit under row two's columns
                    // 1 to 7, e.g. column 1 at left 175.
                    rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * (column * 2 + 1) / 2 + extraHorizontal * (column) / columnCount;
                    rect.right = rect.left + columnWidth;
                }
                // For row 2, row / (row + 1) is 2 / 3, the same share row two's formula gives: 3 *
                // 2 / 3 = 2, so top = 23 + 290 + 2 = 315.
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical * row / (row + 1);
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第四排 7 列
            row = 3;
            columnCount = 7;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (column == 0) {
                    rect.left = paddingHorizontal;
                } else {
                    // Chains from the rect added just before, which is always this row's previous
                    // key because row four is built last.
                    rect.left = rects.get(rects.size() - 1).right + gapHorizontal;
                }
                // Columns 0, 1, 5 and 6 are wide, columns 2 and 4 are one key width, and column 3
                // takes whatever is left.
                if (column == 0 || column == 1 || column == 5 || column == 6) {
                    rect.right = rect.left + (int) (columnWidth * 1.413f);
                } else if (column == 2 || column == 4) {
                    rect.right = rect.left + columnWidth;
                } else {
                    // The middle key absorbs the rest of the row. It subtracts the same truncated
                    // wide width four times, so the sum is exact: 1080 - 32 - 84 - 516 - 184 =
                    // 264, and the row ends at 16 + 1048 = 1064.
                    rect.right = rect.left + (width - 2 * paddingHorizontal - gapHorizontal * (columnCount - 1) - 4 * (int) (columnWidth * 1.413f) - 2 * columnWidth);
                }
                // The last row takes the full extraVertical, so its bottom meets the bottom
                // padding: top 23 + 435 + 3 = 461, bottom 585 = 600 - 15.
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
        } else {// 横向布局
            // Landscape uses the same row math with its own fractions, e.g. width 1900 gives
            // (int)23.75 = 23 for both paddingHorizontal and gapHorizontal.
            paddingHorizontal = (int) (0.0125 * width);
            gapHorizontal = (int) (0.0125 * width);
            paddingTop = (int) (0.035 * height);
            paddingBottom = (int) (0.035 * height);
            gapVertical = (int) (0.035 * height);

            int percentWidth = 10;
            columnWidth = (width - 2 * paddingHorizontal - gapHorizontal * (percentWidth - 1)) / percentWidth;
            rowHeight = (height - paddingTop - 3 * gapVertical - paddingBottom) / 4;
            // One and a half key widths plus half a gap: columnWidth (1900 - 46 - 207) / 10 = 164,
            // so width3 = (492 + 23) / 2 = 257.
            int width3 = (columnWidth * 3 + gapHorizontal) / 2;

            extraHorizontal = width - 2 * paddingHorizontal - gapHorizontal * 9 - columnWidth * 10;
            extraVertical = height - paddingTop - 3 * gapVertical - paddingBottom - rowHeight * 4;

            //第一排 10 列
            int row = 0;
            int columnCount = 10;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * column + extraHorizontal * (column) / (columnCount - 1);
                rect.right = rect.left + columnWidth;
                rect.top = paddingTop + (rowHeight + gapVertical) * row;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第二排 9 列
            row = 1;
            columnCount = 10 - 1;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * (column * 2 + 1) / 2 + extraHorizontal * (column) / columnCount;
                rect.right = rect.left + columnWidth;
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical * row / 3;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第三排 9 列
            row = 2;
            columnCount = 10 - 1;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (column == 0) {//左
                    rect.left = paddingHorizontal;
                    // In landscape the outer keys of rows three and four use width3 where portrait
                    // uses 1.413 key widths; everything else matches the portrait branch.
                    rect.right = rect.left + width3;
                } else if (column == columnCount - 1) {//右
                    rect.right = width - paddingHorizontal;
                    rect.left = rect.right - width3;
                } else {
                    rect.left = paddingHorizontal + (columnWidth + gapHorizontal) * (column * 2 + 1) / 2 + extraHorizontal * (column) / columnCount;
                    rect.right = rect.left + columnWidth;
                }
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical * row / (row + 1);
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
            //第四排 7 列
            row = 3;
            columnCount = 7;
            for (int column = 0; column < columnCount; ++column) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (column == 0) {
                    rect.left = paddingHorizontal;
                } else {
                    rect.left = rects.get(rects.size() - 1).right + gapHorizontal;
                }
                if (column == 0 || column == 1 || column == 5 || column == 6) {
                    rect.right = rect.left + width3;
                } else if (column == 2 || column == 4) {
                    rect.right = rect.left + columnWidth;
                } else {
                    // Same remainder rule as portrait, with width3 in place of the wide width:
                    // 1900 - 46 - 138 - 1028 - 328 = 360.
                    rect.right = rect.left + (width - 2 * paddingHorizontal - gapHorizontal * (columnCount - 1) - 4 * width3 - 2 * columnWidth);
                }
                rect.top = paddingTop + (rowHeight + gapVertical) * row + extraVertical;
                rect.bottom = rect.top + rowHeight;
                rects.add(rect);
            }
        }
        return rects;
    }

    /**
     * Hands the editor's IME action to keyboardActionState, whose applyValue turns it into the
     * enter key's mode.
     */
    public void setKeyboardAction(int action) {
        keyboardActionState.setValue(action);
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        float ratio;
        if(portrait){
            ratio = 0.19417477f;
        }else{
            ratio = 0.23287673f;
        }
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(portrait ? "CHINESE26" : "_CHINESE26", "background"), - ratio));
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // Uses the same base ratios in both orientations and ignores portrait; only the UiScale
        // factors change the result.
        setRatios(0.618f * UiScale.getWidthScale(), 0.292f * UiScale.getHeightScale());
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Clearing first makes each orientation change rebuild the 35 children instead of
        // appending to them. The order of the addView calls matters: counting from zero, child n
        // has the same position as rect n from computeRects.
        removeAllViews();
        if (portrait) {
            //上面按键
            addView(createPopupButton(portrait, "CHINESE26.BUTTON.UPPER_Q","CHINESE26.WINDOW.SINGULAR_Q", "CHINESE26.WINDOW.PLURAL_Q", 268763137, "q", "Q", "1"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_W","CHINESE26.WINDOW.SINGULAR_W", "CHINESE26.WINDOW.PLURAL_W", 268763138, "w", "W", "2"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_E","CHINESE26.WINDOW.SINGULAR_E", "CHINESE26.WINDOW.PLURAL_E", 268763139, "e", "E", "3"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_R","CHINESE26.WINDOW.SINGULAR_R", "CHINESE26.WINDOW.PLURAL_R", 268763140, "r", "R", "4"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_T","CHINESE26.WINDOW.SINGULAR_T", "CHINESE26.WINDOW.PLURAL_T", 268763141, "t", "T", "5"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_Y","CHINESE26.WINDOW.SINGULAR_Y", "CHINESE26.WINDOW.PLURAL_Y", 268763142, "y", "Y", "6"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_U","CHINESE26.WINDOW.SINGULAR_U", "CHINESE26.WINDOW.PLURAL_U", 268763143, "u", "U", "7"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_I","CHINESE26.WINDOW.SINGULAR_I", "CHINESE26.WINDOW.PLURAL_I", 268763144, "i", "I", "8"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_O","CHINESE26.WINDOW.SINGULAR_O", "CHINESE26.WINDOW.PLURAL_O", 268763145, "o", "O", "9"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_P","CHINESE26.WINDOW.SINGULAR_P", "CHINESE26.WINDOW.PLURAL_P", 268763146, "p", "P", "0"));
            //中间按键
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_A","CHINESE26.WINDOW.SINGULAR_A", "CHINESE26.WINDOW.PLURAL_A", 268763147, "a", "A", "~"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_S","CHINESE26.WINDOW.SINGULAR_S", "CHINESE26.WINDOW.PLURAL_S", 268763148, "s", "S", "!"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_D","CHINESE26.WINDOW.SINGULAR_D", "CHINESE26.WINDOW.PLURAL_D", 268763149, "d", "D", "@"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_F","CHINESE26.WINDOW.SINGULAR_F", "CHINESE26.WINDOW.PLURAL_F", 268763150, "f", "F", "#"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_G","CHINESE26.WINDOW.SINGULAR_G", "CHINESE26.WINDOW.PLURAL_G", 268763151, "g", "G", "%"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_H","CHINESE26.WINDOW.SINGULAR_H", "CHINESE26.WINDOW.PLURAL_H", 268763152, "h", "H", "'"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_J","CHINESE26.WINDOW.SINGULAR_J", "CHINESE26.WINDOW.PLURAL_J", 268763153, "j", "J", "&"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_K","CHINESE26.WINDOW.SINGULAR_K", "CHINESE26.WINDOW.PLURAL_K", 268763154, "k", "K", "*"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_L","CHINESE26.WINDOW.SINGULAR_L", "CHINESE26.WINDOW.PLURAL_L", 268763155, "l", "L", "?"));
            // The apostrophe is child 19, the same position as the first rect of row three, the
            // wide left key.
            addView(createSimpleButton("CHINESE26.BUTTON.APOSTROPHE", 268763165, "apostrophe"));
            //底部按键
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_Z","CHINESE26.WINDOW.SINGULAR_Z", "CHINESE26.WINDOW.PLURAL_Z", 268763156, "z", "Z", "("));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_X","CHINESE26.WINDOW.SINGULAR_X", "CHINESE26.WINDOW.PLURAL_X", 268763157, "x", "X", ")"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_C","CHINESE26.WINDOW.SINGULAR_C", "CHINESE26.WINDOW.PLURAL_C", 268763158, "c", "C", "-"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_V","CHINESE26.WINDOW.SINGULAR_V", "CHINESE26.WINDOW.PLURAL_V", 268763159, "v", "V", "_"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_B","CHINESE26.WINDOW.SINGULAR_B", "CHINESE26.WINDOW.PLURAL_B", 268763160, "b", "B", ":"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_N","CHINESE26.WINDOW.SINGULAR_N", "CHINESE26.WINDOW.PLURAL_N", 268763161, "n", "N", ";"));
            addView(createPopupButton(portrait,  "CHINESE26.BUTTON.UPPER_M","CHINESE26.WINDOW.SINGULAR_M", "CHINESE26.WINDOW.PLURAL_M", 268763162, "m", "M", "/"));
            // Backspace is child 27, the same position as the last rect of row three, the wide
            // right key anchored to the right padding.
            addView(createBackspaceButton(portrait));
            // Row four in order: symbol and number (wide), comma (one key width), space
            // (remainder), stop (one key width), then switch and enter (wide).
            addView(createSimpleButton("CHINESE26.BUTTON.SYMBOL", 268763167, "symbol"));
            addView(createSimpleButton("CHINESE26.BUTTON.NUMBER", 268763168, "number"));
            addView(createSimpleButton("CHINESE26.BUTTON.COMMA", 268763163, "，"));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("CHINESE26.BUTTON.STOP", 268763164, "。"));
            addView(createSimpleButton("CHINESE26.BUTTON.SWITCH", 268763170, "switch"));
            addView(createEnterButton(portrait));
        } else {
            //上面按键
            addView(createPopupButton(portrait, "_CHINESE26.BUTTON.UPPER_Q","_CHINESE26.WINDOW.SINGULAR_Q", "_CHINESE26.WINDOW.PLURAL_Q", 537198593, "q", "Q", "1"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_W","_CHINESE26.WINDOW.SINGULAR_W", "_CHINESE26.WINDOW.PLURAL_W", 537198594, "w", "W", "2"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_E","_CHINESE26.WINDOW.SINGULAR_E", "_CHINESE26.WINDOW.PLURAL_E", 537198595, "e", "E", "3"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_R","_CHINESE26.WINDOW.SINGULAR_R", "_CHINESE26.WINDOW.PLURAL_R", 537198596, "r", "R", "4"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_T","_CHINESE26.WINDOW.SINGULAR_T", "_CHINESE26.WINDOW.PLURAL_T", 537198597, "t", "T", "5"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_Y","_CHINESE26.WINDOW.SINGULAR_Y", "_CHINESE26.WINDOW.PLURAL_Y", 537198598, "y", "Y", "6"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_U","_CHINESE26.WINDOW.SINGULAR_U", "_CHINESE26.WINDOW.PLURAL_U", 537198599, "u", "U", "7"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_I","_CHINESE26.WINDOW.SINGULAR_I", "_CHINESE26.WINDOW.PLURAL_I", 537198600, "i", "I", "8"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_O","_CHINESE26.WINDOW.SINGULAR_O", "_CHINESE26.WINDOW.PLURAL_O", 537198601, "o", "O", "9"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_P","_CHINESE26.WINDOW.SINGULAR_P", "_CHINESE26.WINDOW.PLURAL_P", 537198602, "p", "P", "0"));
            //中间按键
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_A","_CHINESE26.WINDOW.SINGULAR_A", "_CHINESE26.WINDOW.PLURAL_A", 537198603, "a", "A", "~"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_S","_CHINESE26.WINDOW.SINGULAR_S", "_CHINESE26.WINDOW.PLURAL_S", 537198604, "s", "S", "!"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_D","_CHINESE26.WINDOW.SINGULAR_D", "_CHINESE26.WINDOW.PLURAL_D", 537198605, "d", "D", "@"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_F","_CHINESE26.WINDOW.SINGULAR_F", "_CHINESE26.WINDOW.PLURAL_F", 537198606, "f", "F", "#"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_G","_CHINESE26.WINDOW.SINGULAR_G", "_CHINESE26.WINDOW.PLURAL_G", 537198607, "g", "G", "%"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_H","_CHINESE26.WINDOW.SINGULAR_H", "_CHINESE26.WINDOW.PLURAL_H", 537198608, "h", "H", "'"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_J","_CHINESE26.WINDOW.SINGULAR_J", "_CHINESE26.WINDOW.PLURAL_J", 537198609, "j", "J", "&"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_K","_CHINESE26.WINDOW.SINGULAR_K", "_CHINESE26.WINDOW.PLURAL_K", 537198610, "k", "K", "*"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_L","_CHINESE26.WINDOW.SINGULAR_L", "_CHINESE26.WINDOW.PLURAL_L", 537198611, "l", "L", "?"));
            addView(createSimpleButton("_CHINESE26.BUTTON.APOSTROPHE", 537198621, "apostrophe"));
            //底部按键
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_Z","_CHINESE26.WINDOW.SINGULAR_Z", "_CHINESE26.WINDOW.PLURAL_Z", 537198612, "z", "Z", "("));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_X","_CHINESE26.WINDOW.SINGULAR_X", "_CHINESE26.WINDOW.PLURAL_X", 537198613, "x", "X", ")"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_C","_CHINESE26.WINDOW.SINGULAR_C", "_CHINESE26.WINDOW.PLURAL_C", 537198614, "c", "C", "-"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_V","_CHINESE26.WINDOW.SINGULAR_V", "_CHINESE26.WINDOW.PLURAL_V", 537198615, "v", "V", "_"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_B","_CHINESE26.WINDOW.SINGULAR_B", "_CHINESE26.WINDOW.PLURAL_B", 537198616, "b", "B", ":"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_N","_CHINESE26.WINDOW.SINGULAR_N", "_CHINESE26.WINDOW.PLURAL_N", 537198617, "n", "N", ";"));
            addView(createPopupButton(portrait,  "_CHINESE26.BUTTON.UPPER_M","_CHINESE26.WINDOW.SINGULAR_M", "_CHINESE26.WINDOW.PLURAL_M", 537198618, "m", "M", "/"));
            addView(createBackspaceButton(portrait));
            addView(createSimpleButton("_CHINESE26.BUTTON.SYMBOL", 537198623, "symbol"));
            addView(createSimpleButton("_CHINESE26.BUTTON.NUMBER", 537198624, "number"));
            addView(createSimpleButton("_CHINESE26.BUTTON.COMMA", 537198619, "，"));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("_CHINESE26.BUTTON.STOP", 537198620, "。"));
            addView(createSimpleButton("_CHINESE26.BUTTON.SWITCH", 537198626, "switch"));
            addView(createEnterButton(portrait));
        }
    }

    /**
     * A tap sends "release" with the given key string; the skin is applied only at mode 0.
     */
    private View createSimpleButton(final String name, final int id, final String key) {
        return new SimpleButton(getContext()) {

            @Override
            protected boolean onTap() {
                return dispatchAction("release", key);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, name, id, 0);
            }
        };
    }

    /**
     * Each gesture maps to a different event on the "backspace" key: tap to "release", repeat to
     * "press" and swipe-clear to "swipe".
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "backspace");
            }

            // The press event is sent from onRepeat, so its result decides whether this button
            // keeps repeating.
            @Override
            protected boolean onRepeat() {
                return dispatchAction("press", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                dispatchAction("swipe", "backspace");
            }

            @Override
            protected void refreshSkin() {
                // The skin names and id come from the portrait flag captured at creation. This
                // stays correct because onOrientationChanged creates a new button for each
                // orientation.
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.BACKSPACE" : "_CHINESE26.BUTTON.BACKSPACE",portrait ? 268763166 : 537198622,0);
            }
        };
    }

    private View createSpaceButton(final boolean portrait) {
        return new SpaceButton(getContext()) {

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "space");
            }

            // Keys 1 to 4 start, resume, pause and stop speech; any other key reports the action
            // as not handled.
            @Override
            protected boolean performAction(int key) {
                boolean handled;
                switch (key) {
                    case 1:
                        handled = dispatchAction("press", "speechStart");
                        break;
                    case 2:
                        handled = dispatchAction("press", "speechResume");
                        break;
                    case 3:
                        handled = dispatchAction("press", "speechPause");
                        break;
                    case 4:
                        handled = dispatchAction("press", "speechStop");
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE26.BUTTON.SPACE" : "_CHINESE26.BUTTON.SPACE",portrait ? 268763169 : 537198625,0);
            }
        };
    }

    private View createEnterButton(final boolean portrait) {
        // Wrapped by keyboardActionState.bind so the enter button's mode can follow the editor's
        // action; bind's result is returned as the view.
        return keyboardActionState.bind(new SimpleButton(getContext()) {

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "enter");
            }

            @Override
            protected void refreshSkin() {
                // Registers a base style at mode 0 and six more under the same id at modes 64 to
                // 2048. These mode values must stay equal to the ones applyValue sets, or an
                // action would select a mode with no style.
                String name = portrait ? "CHINESE26.BUTTON.ENTER" : "_CHINESE26.BUTTON.ENTER";
                int id = portrait ? 268763171 : 537198627;
                SkinButtonFactory.applyStateStyles(this, name, id,0);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.GO" : "_CHINESE26.BUTTON.GO",id,64);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.SEARCH" : "_CHINESE26.BUTTON.SEARCH",id,128);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.SEND" : "_CHINESE26.BUTTON.SEND",id,256);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.NEXT" : "_CHINESE26.BUTTON.NEXT",id,512);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.DONE" : "_CHINESE26.BUTTON.DONE",id,1024);
                SkinButtonFactory.applyStateStyles(this,portrait ? "CHINESE26.BUTTON.PREVIOUS" : "_CHINESE26.BUTTON.PREVIOUS",id,2048);
            }
        });
    }

    /**
     * 26键的弹出键：按键位于左边缘(Q,A,Z)、右边缘(P,L,M)或中间时，弹出内容的顺序不同。
     */
    private View createPopupButton(final boolean portrait, final String buttonName, final String singularName, final String pluralName, final int id, final String lowerCase, final String upperCase, final String buttonNum) {
        // The buttonNum string serves as the symbol for slides and for the hold choices.
        final String symbol = buttonNum;

        final String[] choices;
        int order;
        //在Q,A,Z 下面
        if (id == 268763137 || id == 268763147 || id == 268763156
                || id == 537198593 || id == 537198603 || id == 537198612) {
            order = 0;
            // In every branch order equals the index of symbol within choices: 0 here, 2 for the
            // right edge and 1 for the middle.
            choices = new String[]{symbol, upperCase, lowerCase};
            //在P ,L ,M下面
        } else if (id == 268763146 || id == 268763155 || id == 268763162
                || id == 537198602 || id == 537198611 || id == 537198618) {
            order = 2;
            choices = new String[]{lowerCase, upperCase, symbol};
        } else {
            order = 1;
            // Middle keys put the upper case first, e.g. W gives {"W", "2", "w"}.
            choices = new String[]{upperCase, symbol, lowerCase};
        }

        return new PopupButton(getContext()) {

            @Override
            protected boolean onTap() {
                // A plain tap sends the upper case string, e.g. "Q"; the lower case is sent only
                // through a hold choice.
                return dispatchAction("release", upperCase);
            }

            @Override
            protected void onPopupSelected(int which) {
                // Indexes outside choices are ignored, so a negative or too-large selection sends
                // nothing.
                if (which >= 0 && which < choices.length) {
                    dispatchAction("select", choices[which]);
                }
            }

            @Override
            protected void onSlideCommit() {
                // A slide sends the key's symbol, e.g. "1" for Q or "~" for A.
                dispatchAction("swipe", symbol);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, buttonName, id, 0);
                // The primary renderer shows the upper case, the hold renderer shows the three
                // choices in this key's order, and the slide renderer shows the symbol aligned for
                // the current orientation.
                setPrimaryRenderer(16, SkinButtonFactory.createPopupButton(singularName, 1, upperCase));
                setHoldRenderer(16, SkinButtonFactory.createPopupGroup(pluralName, order, choices, singularName));
                setSlideRenderer(16, SkinButtonFactory.createAlignedPopupButton(singularName, 2, symbol ,portrait));
            }
        };
    }
}
