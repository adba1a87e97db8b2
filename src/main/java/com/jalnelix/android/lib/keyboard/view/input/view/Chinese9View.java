/*
 * Builds a nine-key Chinese input panel: a one-column list plus seventeen keys, rebuilt from
 * scratch on each orientation change. Portrait keys use skin keys under "CHINESE9" and ids
 * 0x1006xxxx, and landscape keys use "_CHINESE9" and 0x2006xxxx. Every key reports input by
 * calling dispatchAction with an event kind such as "release", "press", "swipe", "select" or
 * "list" and a string value. The list entries live in one shared list that setList refills and
 * that each SymbolList reads both for display and on click. setKeyboardAction feeds a propagator
 * that switches the enter key between the style modes registered in its refreshSkin, and
 * computeRects returns 18 rectangles in the same order the children are added.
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

/**
 * 九宫格中文输入
 */
public class Chinese9View extends BaseButtonGroup {

    /**
     * Maps a keyboard action code to a style mode on the views bound to it, and only the enter key
     * is bound here, through bind in createEnterButton. The modes 0, 64, 128, 256, 512, 1024 and
     * 2048 are exactly the ones the enter key registers styles for in its refreshSkin.
     */
    private TaggedViewPropagator.IntPropagator actionMapper = new TaggedViewPropagator.IntPropagator(this, 1) {
        @Override
        protected void applyValue(AnimatedStateView key, int status) {
            // Codes 1 to 7 each pick one mode. For example, 3 gives 128, the SEARCH style of the
            // enter key. Any other code matches no case and leaves the current mode as it is.
            switch (status) {
                case 1:
                    key.setMode(0);
                    break;
                case 2:
                    key.setMode(64);
                    break;
                case 3:
                    key.setMode(128);
                    break;
                case 4:
                    key.setMode(256);
                    break;
                case 5:
                    key.setMode(512);
                    break;
                case 6:
                    key.setMode(1024);
                    break;
                case 7:
                    key.setMode(2048);
                    break;
            }
        }
    };

    /**
     * Owned by this view and handed by reference to every SymbolList, so the lists and onItemClick
     * see the same entries. setList refills it in place rather than replacing it, which keeps that
     * shared reference valid.
     */
    private List<String> candidates = new ArrayList<String>();

    public Chinese9View(Context context) {
        super(context);
    }

    /**
     * The code is stored in actionMapper, whose applyValue above maps codes 1 to 7 onto enter-key
     * modes.
     */
    public void setKeyboardAction(int action) {
        actionMapper.setValue(action);
    }

    /**
     * A null list clears the lists but leaves candidates as it was. A non-null list is copied into
     * candidates, so later changes to the caller's list are not seen. onItemClick reads candidates
     * by index.
     */
    public void setList(List<String> list) {
        // Because this branch leaves candidates untouched, a SymbolList built later by
        // onOrientationChanged is constructed with the old entries again.
        if (list == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof SymbolList) {
                    ((SymbolList) child).setList(null);
                }
            }
        } else {
            // Clearing and then adding in place keeps the same list object, so lists built earlier
            // already hold a reference to the new entries, and that same object is passed again
            // below to each existing list.
            candidates.clear();
            candidates.addAll(list);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof SymbolList) {
                    ((SymbolList) child).setList(candidates);
                }
            }
        }
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // The panel ratios are the global UI scales times fixed factors. For example, width and
        // height scales of 1.0 give ratios 0.618 and 0.292.
        float w = UiScale.getWidthScale() * 0.618f;
        float h = UiScale.getHeightScale() * 0.292f;
        setRatios(w, h);
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // The background corner value is negated and depends on the layout, with separate values
        // for portrait and landscape.
        float r = portrait ? 0.19417477f : 0.23287673f;
        setBackgroundDrawable(BackgroundDrawable.create(
                SkinUtil.lookup(portrait ? "CHINESE9" : "_CHINESE9", "background"), -r));
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Drops all previous children first, so each orientation change rebuilds the full set of
        // 18 views and no key from the other orientation survives.
        removeAllViews();
        if (portrait) {
            // Child order follows the order of rects in computeRects. The list comes first, then
            // row one as 1, 2, 3 and backspace, row two as 4, 5, 6 and clear, row three as 7, 8, 9
            // and 0, and the bottom row as symbol, number, space, switch and enter.
            addView(new SymbolList(portrait));

            addView(createSimpleButton("CHINESE9.BUTTON.ONE", 0x10060003, "1"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.TWO", "CHINESE9.WINDOW.SINGULAR_TWO", "CHINESE9.WINDOW.PLURAL_TWO", 0x10060004, "ABC", "2"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.THREE", "CHINESE9.WINDOW.SINGULAR_THREE", "CHINESE9.WINDOW.PLURAL_THREE", 0x10060005, "DEF", "3"));
            addView(createBackspaceButton(portrait));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.FOUR", "CHINESE9.WINDOW.SINGULAR_FOUR", "CHINESE9.WINDOW.PLURAL_FOUR", 0x10060006, "GHI", "4"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.FIVE", "CHINESE9.WINDOW.SINGULAR_FIVE", "CHINESE9.WINDOW.PLURAL_FIVE", 0x10060007, "JKL", "5"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.SIX", "CHINESE9.WINDOW.SINGULAR_SIX", "CHINESE9.WINDOW.PLURAL_SIX", 0x10060008, "MNO", "6"));
            addView(createSimpleButton("CHINESE9.BUTTON.CLEAR", 0x1006000C, "clear"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.SEVEN", "CHINESE9.WINDOW.SINGULAR_SEVEN", "CHINESE9.WINDOW.PLURAL_SEVEN", 0x10060009, "PQRS", "7"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.EIGHT", "CHINESE9.WINDOW.SINGULAR_EIGHT", "CHINESE9.WINDOW.PLURAL_EIGHT", 0x1006000A, "TUV", "8"));
            addView(createPopupButton(portrait, "CHINESE9.BUTTON.NINE", "CHINESE9.WINDOW.SINGULAR_NINE", "CHINESE9.WINDOW.PLURAL_NINE", 0x1006000B, "WXYZ", "9"));
            addView(createSimpleButton("CHINESE9.BUTTON.ZERO", 0x10060002, "0"));
            addView(createSimpleButton("CHINESE9.BUTTON.SYMBOL", 0x1006000E, "symbol"));
            addView(createSimpleButton("CHINESE9.BUTTON.NUMBER", 0x1006000F, "number"));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("CHINESE9.BUTTON.SWITCH", 0x10060011, "switch"));
            addView(createEnterButton(portrait));
        } else {
            // Landscape uses the same order and values. Only the skin keys gain a leading
            // underscore, and the ids start with 0x2006 instead of 0x1006 while keeping the same
            // low bits for each key.
            addView(new SymbolList(portrait));

            addView(createSimpleButton("_CHINESE9.BUTTON.ONE", 0x20060003, "1"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.TWO", "_CHINESE9.WINDOW.SINGULAR_TWO", "_CHINESE9.WINDOW.PLURAL_TWO", 0x20060004, "ABC", "2"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.THREE", "_CHINESE9.WINDOW.SINGULAR_THREE", "_CHINESE9.WINDOW.PLURAL_THREE", 0x20060005, "DEF", "3"));
            addView(createBackspaceButton(portrait));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.FOUR", "_CHINESE9.WINDOW.SINGULAR_FOUR", "_CHINESE9.WINDOW.PLURAL_FOUR", 0x20060006, "GHI", "4"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.FIVE", "_CHINESE9.WINDOW.SINGULAR_FIVE", "_CHINESE9.WINDOW.PLURAL_FIVE", 0x20060007, "JKL", "5"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.SIX", "_CHINESE9.WINDOW.SINGULAR_SIX", "_CHINESE9.WINDOW.PLURAL_SIX", 0x20060008, "MNO", "6"));
            addView(createSimpleButton("_CHINESE9.BUTTON.CLEAR", 0x2006000C, "clear"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.SEVEN", "_CHINESE9.WINDOW.SINGULAR_SEVEN", "_CHINESE9.WINDOW.PLURAL_SEVEN", 0x20060009, "PQRS", "7"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.EIGHT", "_CHINESE9.WINDOW.SINGULAR_EIGHT", "_CHINESE9.WINDOW.PLURAL_EIGHT", 0x2006000A, "TUV", "8"));
            addView(createPopupButton(portrait, "_CHINESE9.BUTTON.NINE", "_CHINESE9.WINDOW.SINGULAR_NINE", "_CHINESE9.WINDOW.PLURAL_NINE", 0x2006000B, "WXYZ", "9"));
            addView(createSimpleButton("_CHINESE9.BUTTON.ZERO", 0x20060002, "0"));
            addView(createSimpleButton("_CHINESE9.BUTTON.SYMBOL", 0x2006000E, "symbol"));
            addView(createSimpleButton("_CHINESE9.BUTTON.NUMBER", 0x2006000F, "number"));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("_CHINESE9.BUTTON.SWITCH", 0x20060011, "switch"));
            addView(createEnterButton(portrait));
        }
    }

    /**
     * Plain keys send a "release" event with their fixed value on tap, and they style themselves
     * from one skin key and id at mode 0.
     */
    private View createSimpleButton(final String key, final int id, final String value) {
        return new SimpleButton(getContext()) {
            // Each button forwards its events through dispatchAction with a string tag. The return
            // value reports whether the event was consumed.
            @Override
            protected boolean onTap() {
                return dispatchAction("release", value);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, key, id, 0);
            }
        };
    }

    /**
     * Backspace sends "release" on tap, "press" on repeat and "swipe" on a swipe-clear gesture,
     * all with the value "backspace". Its skin key and id are picked here from portrait rather
     * than passed in.
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "backspace");
            }

            // Backspace sends its press event on every repeat, so the press result decides
            // whether it keeps repeating.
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
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.BACKSPACE" : "_CHINESE9.BUTTON.BACKSPACE", portrait ? 0x1006000D : 0x2006000D, 0);
            }
        };
    }

    private View createSpaceButton(final boolean portrait) {
        return new SpaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "space");
            }

            @Override
            protected boolean performAction(int action) {
                // Codes 1 to 4 become "press" events for speech start, resume, pause and stop. Any
                // other code returns false without dispatching anything.
                switch (action) {
                    case 1:
                        return dispatchAction("press", "speechStart");

                    case 2:
                        return dispatchAction("press", "speechResume");

                    case 3:
                        return dispatchAction("press", "speechPause");

                    case 4:
                        return dispatchAction("press", "speechStop");

                    default:
                        return false;
                }
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.SPACE" : "_CHINESE9.BUTTON.SPACE", portrait ? 0x10060010 : 0x20060010, 0);
            }
        };
    }

    private View createEnterButton(final boolean portrait) {
        // The enter key is the only view bound to actionMapper, and the view returned by
        // actionMapper.bind is what gets added as the child.
        SimpleButton button = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "enter");
            }

            @Override
            protected void refreshSkin() {
                String key = portrait ? "CHINESE9.BUTTON.ENTER" : "_CHINESE9.BUTTON.ENTER";
                int icon = portrait ? 0x10060012 : 0x20060012;
                SkinButtonFactory.applyStateStyles(this, key, icon, 0);
                // All seven styles share one icon id and differ only in skin key and mode value,
                // so the mode set through actionMapper is what tells enter, go, search, send,
                // next, done and previous apart here.
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.GO" : "_CHINESE9.BUTTON.GO", icon, 64);
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.SEARCH" : "_CHINESE9.BUTTON.SEARCH", icon, 128);
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.SEND" : "_CHINESE9.BUTTON.SEND", icon, 256);
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.NEXT" : "_CHINESE9.BUTTON.NEXT", icon, 512);
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.DONE" : "_CHINESE9.BUTTON.DONE", icon, 1024);
                SkinButtonFactory.applyStateStyles(this, portrait ? "CHINESE9.BUTTON.PREVIOUS" : "_CHINESE9.BUTTON.PREVIOUS", icon, 2048);
            }
        };
        return actionMapper.bind(button);
    }

    /**
     * Builds a letter key whose tap sends all of its letters, whose hold popup offers the number
     * and each single letter, and whose slide sends the number alone.
     */
    private View createPopupButton(final boolean portrait, final String key, final String singularKey, final String pluralKey, final int id, final String letters, final String number) {
        int index;
        final String[] options;
        // The id decides where the number sits among the options, and startIndex always points at
        // the number. Ids for 2, 4, 5 and 8 give the number then three letters with index 0, so
        // "ABC" and "2" give {"2","A","B","C"}. Ids for 3 and 6 put the number last with index 3.
        // The id for 7 gives the number then four letters with index 0. Any other id, here only 9,
        // gives four letters then the number with index 4.
        if (id == 0x10060004 || id == 0x10060006 || id == 0x10060007 || id == 0x1006000A || id == 0x20060004 || id == 0x20060006 || id == 0x20060007 || id == 0x2006000A) {
            // The substring calls need at least three letters in the first two branches and at
            // least four in the last two, or substring throws StringIndexOutOfBoundsException.
            options = new String[]{number, letters.substring(0, 1),
                    letters.substring(1, 2), letters.substring(2, 3)};
            index = 0;
        } else if (id == 0x10060005 || id == 0x10060008 || id == 0x20060005 || id == 0x20060008) {
            options = new String[]{letters.substring(0, 1), letters.substring(1, 2),
                    letters.substring(2, 3), number};
            index = 3;
        } else if (id == 0x10060009 || id == 0x20060009) {
            options = new String[]{number, letters.substring(0, 1), letters.substring(1, 2),
                    letters.substring(2, 3), letters.substring(3, 4)};
            index = 0;
        } else {
            options = new String[]{letters.substring(0, 1), letters.substring(1, 2),
                    letters.substring(2, 3), letters.substring(3, 4), number};
            index = 4;
        }
        // A final copy is needed because the anonymous class below reads it, and index is assigned
        // in several branches.
        final int startIndex = index;
        return new PopupButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", letters);
            }

            @Override
            protected void onPopupSelected(int index) {
                // Out-of-range popup indices send no event.
                if (index >= 0 && index < options.length) {
                    dispatchAction("select", options[index]);
                }
            }

            @Override
            protected void onSlideCommit() {
                dispatchAction("swipe", number);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, key, id, 0);
                // The hold popup gets every option, startIndex and the plural key, while the slide
                // renderer shows only the number using the singular key.
                setHoldRenderer(16, SkinButtonFactory.createPopupGroup(pluralKey, startIndex, options, singularKey));
                setSlideRenderer(16, SkinButtonFactory.createAlignedPopupButton(singularKey, 1, number, portrait));
            }
        };
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // Rects come from AutoLayout.RectPool rather than new objects. Their count and order must
        // match the children added in onOrientationChanged.
        List<Rect> out = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            // In portrait, the list column and the last column are w1 wide and the three middle
            // columns are w2 wide, with l1 margins at both ends and four l2 gaps between the five
            // columns. For width 1080, l1 = l2 = 16, w1 = (int)(984 / 6.7586) = 145 and w2 = (984
            // - 290) / 3 = 231.
            int l1 = (int) (0.0157 * width);
            int l2 = (int) (0.0157 * width);
            int w1 = (int) ((width - l1 * 2 - l2 * 4) / 6.7586f);
            int w2 = (width - l1 * 2 - l2 * 4 - w1 * 2) / 3;

            int t2 = (int) (0.0254 * height);
            // hDelta is taken from the width, not the height, since it only shifts widths in the
            // bottom row.
            int hDelta = (int) (0.04074 * width);
            // There are four rows of height h1, with one t2 gap at the top, three between rows and
            // one at the bottom. For height 810, t2 = 20 and h1 = 710 / 4 = 177.
            int h1 = (height - t2 * 1 - t2 * 3 - t2 * 1) / 4;

            // xPlus and yPlus hold the pixels lost to integer rounding. For width 1080, xPlus =
            // 1080 - 32 - 64 - 290 - 693 = 1, and for height 810, yPlus = 810 - 100 - 708 = 2.
            int xPlus = width - l1 * 2 - l2 * 4 - w1 * 2 - w2 * 3;

            int yPlus = height - t2 * 1 - t2 * 3 - t2 * 1 - h1 * 4;

            {   //左侧列
                for (int i = 0; i < 1; ++i) {
                    int wStart = l1;
                    int hStart = t2;

                    Rect r = AutoLayout.RectPool.obtainRect();
                    r.left = wStart;
                    r.right = wStart + w1;
                    r.top = hStart;
                    // The list spans three key rows and the two gaps between them, so rows one to
                    // three sit beside it and only the bottom row starts at the left margin.
                    r.bottom = hStart + h1 * 3 + t2 * 2;
                    out.add(r);
                }
            }


            {   //第一行
                for (int i = 0; i < 4; ++i) {

                    Rect r = AutoLayout.RectPool.obtainRect();
                    int wStart = 0;
                    int wEnd = 0;
                    int hStart = 0;
                    int hEnd = 0;

                    wStart = l1 + w1 + l2 + (w2 + l2) * i;

                    // Key i is shifted by (i + 1) * xPlus / 4, which spreads the rounding leftover
                    // so the last key ends one margin from the right edge. With xPlus = 1 only i =
                    // 3 moves: it starts at 918 + 1 = 919 and ends at 1064, leaving 16 pixels on
                    // the right.
                    wStart = wStart + (i + 1) * xPlus / 4;

                    // The fourth key in each row, whether backspace, clear or zero, sits in the
                    // last column and is w1 wide rather than w2.
                    if (i != 3) {
                        wEnd = wStart + w2;
                    } else {
                        wEnd = wStart + w1;
                    }
                    hStart = t2;
                    hEnd = t2 + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第二行
                int wStart = 0;
                int wEnd = 0;
                int hStart = 0;
                int hEnd = 0;

                for (int i = 0; i < 4; ++i) {

                    Rect r = AutoLayout.RectPool.obtainRect();
                    wStart = l1 + w1 + l2 + (w2 + l2) * i;

                    wStart = wStart + (i + 1) * xPlus / 4;

                    if (i != 3) { 
                        wEnd = wStart + w2;
                    } else {
                        wEnd = wStart + w1;
                    }
                    // Each lower row adds another third of yPlus to its top. For height 810, row
                    // two starts at 177 + 40 + 0 = 217 and row three at 394 + 20 + 1 = 415.
                    hStart = h1 + t2 + t2 + yPlus / 3;
                    hEnd = hStart + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第三行
                int wStart = 0;
                int wEnd = 0;
                int hStart = 0;
                int hEnd = 0;

                for (int i = 0; i < 4; ++i) {

                    Rect r = AutoLayout.RectPool.obtainRect();
                    wStart = l1 + w1 + l2 + (w2 + l2) * i;

                    wStart = wStart + (i + 1) * xPlus / 4;

                    if (i != 3) { 
                        wEnd = wStart + w2;
                    } else {
                        wEnd = wStart + w1;
                    }
                    hStart = (h1 + t2) * 2 + t2 + yPlus * 2 / 3;
                    hEnd = hStart + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第四行
                for (int i = 0; i < 5; ++i) {
                    Rect r = AutoLayout.RectPool.obtainRect();
                    int wStart = 0;
                    int wEnd = 0;
                    int hStart = 0;
                    int hEnd = 0;

                    // The bottom row starts under the list at l1. Each later key starts one gap
                    // after the previous rect and adds only the growth in the running share, xPlus
                    // * i / 4 minus (i - 1) * xPlus / 4, so no share is counted twice. The rects
                    // must therefore be added left to right.
                    if (i == 0) {
                        wStart = l1;
                    } else {
                        wStart = out.get(out.size() - 1).right + l2 - ((i - 1) * xPlus / 4) + (xPlus * i / 4);
                    }

                    // Widths are w1, w2 - hDelta, w2 + 2 * hDelta, w2 - hDelta and w1, which sum
                    // to the same total as the upper rows, so the wide middle key takes its extra
                    // width from its neighbours. For width 1080, hDelta = 43 and the keys span
                    // 16-161, 177-365, 381-698, 714-902 and 919-1064, so the last key lines up
                    // with the column above it.
                    if ((i == 0) || (i == 4)) {
                        wEnd = wStart + w1;
                    } else if (i == 1 || i == 3) {
                        wEnd = wStart + w2 - hDelta;
                    } else {
                        wEnd = wStart + w2 + hDelta * 2;
                    }

                    // yPlus * 3 / 3 gives the whole leftover, so for height 810 the bottom row
                    // starts at 531 + 80 + 2 = 613 and ends at 790, leaving exactly t2 below it.
                    hStart = h1 * 3 + t2 * 3 + t2 + yPlus * 3 / 3;
                    hEnd = hStart + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }

        } else {
            // In the landscape layout, all keys share one width on a 5 x 4 grid. The list takes
            // column 0 of the first three rows, and the last row has 5 equal keys.
            final int COL2 = 5, ROW2 = 4;

            int l1 = (int) (0.0125 * width);
            final int l2 = (int) (0.0125 * width);
            // For width 1920, l1 = l2 = 24, w1 = 1776 / 5 = 355 and xPlus = 1. The same (i + 1) *
            // xPlus / 4 shift puts the fourth key of rows one to three at 1541 to 1896, again one
            // margin from the edge.
            int w1 = (width - l1 * 2 - l2 * (COL2 - 1)) / COL2;

            int t2 = (int) (0.035 * height);
            int h1 = (height - t2 * 1 - t2 * (ROW2 - 1) - t2 * 1) / ROW2;
            int xPlus = width - l1 * 2 - l2 * (COL2 - 1) - w1 * COL2;
            int yPlus = height - t2 * 1 - t2 * (ROW2 - 1) - t2 * 1 - h1 * ROW2;

            {   //左侧列
                for (int i = 0; i < 1; ++i) {
                    int wStart = l1;
                    int hStart = t2;

                    Rect r = AutoLayout.RectPool.obtainRect();
                    r.left = wStart;
                    r.right = wStart + w1;
                    r.top = hStart;
                    // With ROW2 = 4, the list spans 3 key heights plus 2 gaps, which matches the
                    // portrait layout.
                    r.bottom = hStart + h1 * (ROW2 - 1) + t2 * (ROW2 - 2);
                    out.add(r);
                }
            }


            {   //第一行
                for (int i = 0; i < 4; ++i) {
                    Rect r = AutoLayout.RectPool.obtainRect();
                    // Keys take column i + 1, because column 0 of the first three rows belongs to
                    // the list.
                    int wStart = l1 + (w1 + l2) * (i + 1);
                    wStart = wStart + (i + 1) * xPlus / 4;

                    int wEnd = wStart + w1;
                    int hStart = t2;
                    int hEnd = t2 + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第二行
                for (int i = 0; i < 4; ++i) {
                    Rect r = AutoLayout.RectPool.obtainRect();
                    int wStart = l1 + (w1 + l2) * (i + 1);
                    wStart = wStart + (i + 1) * xPlus / 4;
                    int wEnd = wStart + w1;
                    int hStart = t2 + h1 + t2 + yPlus / 3;
                    int hEnd = hStart + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第三行
                for (int i = 0; i < 4; ++i) {
                    Rect r = AutoLayout.RectPool.obtainRect();
                    int wStart = l1 + (w1 + l2) * (i + 1);
                    wStart = wStart + (i + 1) * xPlus / 4;
                    int wEnd = wStart + w1;
                    int hStart = (h1 + t2) * 2 + t2 + yPlus * 2 / 3;
                    int hEnd = hStart + h1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
            {   //第四行
                for (int i = 0; i < 5; ++i) {
                    Rect r = AutoLayout.RectPool.obtainRect();
                    int wStart = 0;
                    int wEnd = 0;
                    int hStart = (h1 + t2) * 3 + t2 + yPlus * 3 / 3;
                    int hEnd = hStart + h1;

                    if (i == 0) {
                        wStart = l1;
                    } else {
                        // This is the same running-share placement as the portrait bottom row. Each
                        // key starts after the previous rect, so these must be added left to
                        // right.
                        wStart = out.get(out.size() - 1).right + l2 - (i - 1) * xPlus / 4 + (xPlus * i / 4);
                    }
                    // Unlike in portrait, every bottom-row key is w1 wide, so for width 1920 the
                    // keys start at 24, 403, 782, 1161 and 1541.
                    wEnd = wStart + w1;

                    r.left = wStart;
                    r.right = wEnd;
                    r.top = hStart;
                    r.bottom = hEnd;
                    out.add(r);
                }
            }
        }
        return out;
    }

    /**
     * Shows the list entries in one column of items, each a quarter of its height tall, and sends
     * a "list" event with the tapped entry.
     */
    private class SymbolList extends VerticalButtons {

        private boolean portrait;

        public SymbolList(boolean portrait) {
            super(Chinese9View.this.getContext());
            // portrait picks the skin key family, "CHINESE9" or "_CHINESE9", in onButtonBound.
            this.portrait = portrait;
            setTouchInterceptEnabled(true);
            // It receives the outer view's candidates object itself, the same one setList refills,
            // so a list rebuilt after an orientation change starts with whatever entries were last
            // stored.
            setList(candidates);
        }

        @Override
        protected void onButtonBound(AnimatedStateView key) {
            String keyName = portrait ? "CHINESE9.LIST.SYMBOLS" : "_CHINESE9.LIST.SYMBOLS";
            int keyCode = portrait ? 0x10060001 : 0x20060001;

            // A null key stands for the list as a whole and gets the vertical background, while
            // each non-null item key gets dividers. Both use the same skin key and id.
            if (key == null) {
                SkinButtonFactory.applyVerticalBackground(this, keyName, keyCode);
            } else {
                SkinButtonFactory.applyDividers(key, keyName, keyCode);
            }
        }

        @Override
        protected int getSpanCount() {
            return 1;
        }

        @Override
        protected int getItemHeight(int parentHeight) {
            // Each item is a quarter of the list's height.
            return parentHeight / 4;
        }

        @Override
        protected int getSpanForItem(Object item) {
            return 1;
        }

        @Override
        protected boolean onItemClick(int index) {
            // This checks the bounds first, so an index past the end of the list is reported as
            // unhandled and never read.
            return index >= 0 && index < candidates.size() && dispatchAction("list", candidates.get(index));
        }

        @Override
        protected int computeVisibleRect(Rect out) {
            super.computeVisibleRect(out);
            return 2;
        }
    }
}
