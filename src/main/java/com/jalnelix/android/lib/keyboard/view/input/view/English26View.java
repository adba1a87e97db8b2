/*
 * Builds a QWERTY letter panel for a soft keyboard: 26 letter keys with shift, backspace, symbol,
 * number, comma, space, stop, switch and enter keys. onOrientationChanged rebuilds the children,
 * and computeRects returns their rectangles as rows of 10, 9, 9 and 7, the same order and counts
 * as the children are added. Each key reports touches through dispatchAction as a verb ("release",
 * "press", "select", "swipe") plus a label. Two propagators hold shared state: actionFlagSelector
 * sets the enter key's mode, and shiftToggle holds the shift flag that letter taps read to choose
 * upper or lower text.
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
import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SpaceButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.List;

public class English26View extends BaseButtonGroup {

    /**
     * Starts at value 1 and is bound only to the enter key. Action values 1 to 7 become modes 0,
     * 64, 128 up to 2048, the same bit values at which createEnterButton registers its GO, SEARCH,
     * SEND, NEXT, DONE and PREVIOUS styles; for example, action 3 sets mode 128, which selects the
     * SEARCH styles.
     */
    private final TaggedViewPropagator.IntPropagator actionFlagSelector = new TaggedViewPropagator.IntPropagator(this, 1){
        @Override
        protected void applyValue(AnimatedStateView t, int v) {
            // There is no default case, so a value outside 1..7 calls no setMode and the bound key
            // keeps whatever mode it had before.
            switch (v) {
                case 1:
                    t.setMode(0);
                    break;
                case 2:
                    t.setMode(64);
                    break;
                case 3:
                    t.setMode(128);
                    break;
                case 4:
                    t.setMode(256);
                    break;
                case 5:
                    t.setMode(512);
                    break;
                case 6:
                    t.setMode(1024);
                    break;
                case 7:
                    t.setMode(2048);
                    break;
            }

        }
    };

    /**
     * Starts false. It is bound to every letter key and to the shift key, and each of them
     * receives the value through setLocked; letter taps also read its value field directly when
     * they fire.
     */
    private final TaggedViewPropagator.BooleanPropagator shiftToggle = new TaggedViewPropagator.BooleanPropagator(this, false) {
        @Override
        protected void applyValue(AnimatedStateView t, boolean v) {
            // The same flag drives both the shift key's locked look and the letter keys' locked
            // state.
            t.setLocked(v);
        }
    };


    public English26View(Context context) {
        super(context);

    }

    /**
     * Pushes the action value to the enter key through actionFlagSelector; see its mapping for the
     * accepted range 1..7.
     */
    public void setKeyboardAction(int action) {
        actionFlagSelector.setValue(action);
    }

    public void setShift(boolean shift) {
        // refreshTouch runs on this group before the new value reaches the bound keys, so the
        // order of these two calls is kept as written.
        refreshTouch(this);
        shiftToggle.setValue(shift);
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // Both base ratios are multiplied by the current UiScale factors, so they follow the scale
        // each time it changes.
        setRatios(0.618f * UiScale.getWidthScale(), 0.292f * UiScale.getHeightScale());
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        // The skin group is "ENGLISH" in portrait and "_ENGLISH" in landscape, the same prefix
        // split used by every key; the second argument is a negative constant that also differs by
        // orientation.
        Drawable background = BackgroundDrawable.create(SkinUtil.lookup(portrait ? "ENGLISH" : "_ENGLISH", "background"),
                -(portrait ? 0.19417475728155337f : 0.23287671232876714f));
        setBackgroundDrawable(background);
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Clears the previous children first, so repeated orientation changes replace the keys
        // rather than adding a second set.
        removeAllViews();
        if (portrait) {
            // Top row in QWERTY order. Key indices run up by one per letter from 268697601; the
            // last string is the digit or symbol offered by slide and hold popups. Q, A, Z and P,
            // L, M indices are also matched in createLetterButton's switch, so they must stay in
            // step with it.
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_Q", "ENGLISH.BUTTON.UPPER_Q", "ENGLISH.WINDOW.SINGULAR_Q", "ENGLISH.WINDOW.PLURAL_Q", 268697601, "q", "Q", "1"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_W", "ENGLISH.BUTTON.UPPER_W", "ENGLISH.WINDOW.SINGULAR_W", "ENGLISH.WINDOW.PLURAL_W", 268697602, "w", "W", "2"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_E", "ENGLISH.BUTTON.UPPER_E", "ENGLISH.WINDOW.SINGULAR_E", "ENGLISH.WINDOW.PLURAL_E", 268697603, "e", "E", "3"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_R", "ENGLISH.BUTTON.UPPER_R", "ENGLISH.WINDOW.SINGULAR_R", "ENGLISH.WINDOW.PLURAL_R", 268697604, "r", "R", "4"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_T", "ENGLISH.BUTTON.UPPER_T", "ENGLISH.WINDOW.SINGULAR_T", "ENGLISH.WINDOW.PLURAL_T", 268697605, "t", "T", "5"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_Y", "ENGLISH.BUTTON.UPPER_Y", "ENGLISH.WINDOW.SINGULAR_Y", "ENGLISH.WINDOW.PLURAL_Y", 268697606, "y", "Y", "6"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_U", "ENGLISH.BUTTON.UPPER_U", "ENGLISH.WINDOW.SINGULAR_U", "ENGLISH.WINDOW.PLURAL_U", 268697607, "u", "U", "7"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_I", "ENGLISH.BUTTON.UPPER_I", "ENGLISH.WINDOW.SINGULAR_I", "ENGLISH.WINDOW.PLURAL_I", 268697608, "i", "I", "8"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_O", "ENGLISH.BUTTON.UPPER_O", "ENGLISH.WINDOW.SINGULAR_O", "ENGLISH.WINDOW.PLURAL_O", 268697609, "o", "O", "9"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_P", "ENGLISH.BUTTON.UPPER_P", "ENGLISH.WINDOW.SINGULAR_P", "ENGLISH.WINDOW.PLURAL_P", 268697610, "p", "P", "0"));
            // Second row, nine letters, matched to the half-key-offset rects of the second row.
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_A", "ENGLISH.BUTTON.UPPER_A", "ENGLISH.WINDOW.SINGULAR_A", "ENGLISH.WINDOW.PLURAL_A", 268697611, "a", "A", "~"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_S", "ENGLISH.BUTTON.UPPER_S", "ENGLISH.WINDOW.SINGULAR_S", "ENGLISH.WINDOW.PLURAL_S", 268697612, "s", "S", "!"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_D", "ENGLISH.BUTTON.UPPER_D", "ENGLISH.WINDOW.SINGULAR_D", "ENGLISH.WINDOW.PLURAL_D", 268697613, "d", "D", "@"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_F", "ENGLISH.BUTTON.UPPER_F", "ENGLISH.WINDOW.SINGULAR_F", "ENGLISH.WINDOW.PLURAL_F", 268697614, "f", "F", "#"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_G", "ENGLISH.BUTTON.UPPER_G", "ENGLISH.WINDOW.SINGULAR_G", "ENGLISH.WINDOW.PLURAL_G", 268697615, "g", "G", "%"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_H", "ENGLISH.BUTTON.UPPER_H", "ENGLISH.WINDOW.SINGULAR_H", "ENGLISH.WINDOW.PLURAL_H", 268697616, "h", "H", "'"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_J", "ENGLISH.BUTTON.UPPER_J", "ENGLISH.WINDOW.SINGULAR_J", "ENGLISH.WINDOW.PLURAL_J", 268697617, "j", "J", "&"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_K", "ENGLISH.BUTTON.UPPER_K", "ENGLISH.WINDOW.SINGULAR_K", "ENGLISH.WINDOW.PLURAL_K", 268697618, "k", "K", "*"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_L", "ENGLISH.BUTTON.UPPER_L", "ENGLISH.WINDOW.SINGULAR_L", "ENGLISH.WINDOW.PLURAL_L", 268697619, "l", "L", "?"));
            // Shift opens the third row, so it gets the first third-row rect, which is widened and
            // pinned to the left margin.
            addView(createShiftButton(portrait));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_Z", "ENGLISH.BUTTON.UPPER_Z", "ENGLISH.WINDOW.SINGULAR_Z", "ENGLISH.WINDOW.PLURAL_Z", 268697620, "z", "Z", "("));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_X", "ENGLISH.BUTTON.UPPER_X", "ENGLISH.WINDOW.SINGULAR_X", "ENGLISH.WINDOW.PLURAL_X", 268697621, "x", "X", ")"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_C", "ENGLISH.BUTTON.UPPER_C", "ENGLISH.WINDOW.SINGULAR_C", "ENGLISH.WINDOW.PLURAL_C", 268697622, "c", "C", "-"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_V", "ENGLISH.BUTTON.UPPER_V", "ENGLISH.WINDOW.SINGULAR_V", "ENGLISH.WINDOW.PLURAL_V", 268697623, "v", "V", "_"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_B", "ENGLISH.BUTTON.UPPER_B", "ENGLISH.WINDOW.SINGULAR_B", "ENGLISH.WINDOW.PLURAL_B", 268697624, "b", "B", ":"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_N", "ENGLISH.BUTTON.UPPER_N", "ENGLISH.WINDOW.SINGULAR_N", "ENGLISH.WINDOW.PLURAL_N", 268697625, "n", "N", ";"));
            addView(createLetterButton(portrait, "ENGLISH.BUTTON.LOWER_M", "ENGLISH.BUTTON.UPPER_M", "ENGLISH.WINDOW.SINGULAR_M", "ENGLISH.WINDOW.PLURAL_M", 268697626, "m", "M", "/"));
            // Backspace is the ninth child of the third row and gets the widened rect pinned to
            // the right margin.
            addView(createBackspaceButton(portrait));
            // Bottom row of seven keys; the space key is the fourth child, matching the rect that
            // takes the leftover width.
            addView(createSimpleButton("ENGLISH.BUTTON.SYMBOL", 268697631, "symbol"));
            addView(createSimpleButton("ENGLISH.BUTTON.NUMBER", 268697632, "number"));
            addView(createSimpleButton("ENGLISH.BUTTON.COMMA", 268697627, ","));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("ENGLISH.BUTTON.STOP", 268697628, "."));
            addView(createSimpleButton("ENGLISH.BUTTON.SWITCH", 268697634, "switch"));
            addView(createEnterButton(portrait));
        } else {
            // Landscape adds the same keys in the same order, using "_ENGLISH" skin keys and
            // indices starting at 537133057, so the rect order from computeRects applies
            // unchanged.
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_Q", "_ENGLISH.BUTTON.UPPER_Q", "_ENGLISH.WINDOW.SINGULAR_Q", "_ENGLISH.WINDOW.PLURAL_Q", 537133057, "q", "Q", "1"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_W", "_ENGLISH.BUTTON.UPPER_W", "_ENGLISH.WINDOW.SINGULAR_W", "_ENGLISH.WINDOW.PLURAL_W", 537133058, "w", "W", "2"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_E", "_ENGLISH.BUTTON.UPPER_E", "_ENGLISH.WINDOW.SINGULAR_E", "_ENGLISH.WINDOW.PLURAL_E", 537133059, "e", "E", "3"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_R", "_ENGLISH.BUTTON.UPPER_R", "_ENGLISH.WINDOW.SINGULAR_R", "_ENGLISH.WINDOW.PLURAL_R", 537133060, "r", "R", "4"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_T", "_ENGLISH.BUTTON.UPPER_T", "_ENGLISH.WINDOW.SINGULAR_T", "_ENGLISH.WINDOW.PLURAL_T", 537133061, "t", "T", "5"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_Y", "_ENGLISH.BUTTON.UPPER_Y", "_ENGLISH.WINDOW.SINGULAR_Y", "_ENGLISH.WINDOW.PLURAL_Y", 537133062, "y", "Y", "6"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_U", "_ENGLISH.BUTTON.UPPER_U", "_ENGLISH.WINDOW.SINGULAR_U", "_ENGLISH.WINDOW.PLURAL_U", 537133063, "u", "U", "7"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_I", "_ENGLISH.BUTTON.UPPER_I", "_ENGLISH.WINDOW.SINGULAR_I", "_ENGLISH.WINDOW.PLURAL_I", 537133064, "i", "I", "8"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_O", "_ENGLISH.BUTTON.UPPER_O", "_ENGLISH.WINDOW.SINGULAR_O", "_ENGLISH.WINDOW.PLURAL_O", 537133065, "o", "O", "9"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_P", "_ENGLISH.BUTTON.UPPER_P", "_ENGLISH.WINDOW.SINGULAR_P", "_ENGLISH.WINDOW.PLURAL_P", 537133066, "p", "P", "0"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_A", "_ENGLISH.BUTTON.UPPER_A", "_ENGLISH.WINDOW.SINGULAR_A", "_ENGLISH.WINDOW.PLURAL_A", 537133067, "a", "A", "~"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_S", "_ENGLISH.BUTTON.UPPER_S", "_ENGLISH.WINDOW.SINGULAR_S", "_ENGLISH.WINDOW.PLURAL_S", 537133068, "s", "S", "!"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_D", "_ENGLISH.BUTTON.UPPER_D", "_ENGLISH.WINDOW.SINGULAR_D", "_ENGLISH.WINDOW.PLURAL_D", 537133069, "d", "D", "@"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_F", "_ENGLISH.BUTTON.UPPER_F", "_ENGLISH.WINDOW.SINGULAR_F", "_ENGLISH.WINDOW.PLURAL_F", 537133070, "f", "F", "#"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_G", "_ENGLISH.BUTTON.UPPER_G", "_ENGLISH.WINDOW.SINGULAR_G", "_ENGLISH.WINDOW.PLURAL_G", 537133071, "g", "G", "%"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_H", "_ENGLISH.BUTTON.UPPER_H", "_ENGLISH.WINDOW.SINGULAR_H", "_ENGLISH.WINDOW.PLURAL_H", 537133072, "h", "H", "'"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_J", "_ENGLISH.BUTTON.UPPER_J", "_ENGLISH.WINDOW.SINGULAR_J", "_ENGLISH.WINDOW.PLURAL_J", 537133073, "j", "J", "&"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_K", "_ENGLISH.BUTTON.UPPER_K", "_ENGLISH.WINDOW.SINGULAR_K", "_ENGLISH.WINDOW.PLURAL_K", 537133074, "k", "K", "*"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_L", "_ENGLISH.BUTTON.UPPER_L", "_ENGLISH.WINDOW.SINGULAR_L", "_ENGLISH.WINDOW.PLURAL_L", 537133075, "l", "L", "?"));
            addView(createShiftButton(portrait));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_Z", "_ENGLISH.BUTTON.UPPER_Z", "_ENGLISH.WINDOW.SINGULAR_Z", "_ENGLISH.WINDOW.PLURAL_Z", 537133076, "z", "Z", "("));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_X", "_ENGLISH.BUTTON.UPPER_X", "_ENGLISH.WINDOW.SINGULAR_X", "_ENGLISH.WINDOW.PLURAL_X", 537133077, "x", "X", ")"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_C", "_ENGLISH.BUTTON.UPPER_C", "_ENGLISH.WINDOW.SINGULAR_C", "_ENGLISH.WINDOW.PLURAL_C", 537133078, "c", "C", "-"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_V", "_ENGLISH.BUTTON.UPPER_V", "_ENGLISH.WINDOW.SINGULAR_V", "_ENGLISH.WINDOW.PLURAL_V", 537133079, "v", "V", "_"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_B", "_ENGLISH.BUTTON.UPPER_B", "_ENGLISH.WINDOW.SINGULAR_B", "_ENGLISH.WINDOW.PLURAL_B", 537133080, "b", "B", ":"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_N", "_ENGLISH.BUTTON.UPPER_N", "_ENGLISH.WINDOW.SINGULAR_N", "_ENGLISH.WINDOW.PLURAL_N", 537133081, "n", "N", ";"));
            addView(createLetterButton(portrait, "_ENGLISH.BUTTON.LOWER_M", "_ENGLISH.BUTTON.UPPER_M", "_ENGLISH.WINDOW.SINGULAR_M", "_ENGLISH.WINDOW.PLURAL_M", 537133082, "m", "M", "/"));
            addView(createBackspaceButton(portrait));
            addView(createSimpleButton("_ENGLISH.BUTTON.SYMBOL", 537133087, "symbol"));
            addView(createSimpleButton("_ENGLISH.BUTTON.NUMBER", 537133088, "number"));
            addView(createSimpleButton("_ENGLISH.BUTTON.COMMA", 537133083, ","));
            addView(createSpaceButton(portrait));
            addView(createSimpleButton("_ENGLISH.BUTTON.STOP", 537133084, "."));
            addView(createSimpleButton("_ENGLISH.BUTTON.SWITCH", 537133090, "switch"));
            addView(createEnterButton(portrait));
        }
    }

    /**
     * Used for keys that only need a tap: the tap sends "release" with the given label, and the
     * skin is applied at state 0 from the given key and icon index.
     */
    private View createSimpleButton(final String key, final int iconIndex, final String label){
        return new SimpleButton(getContext()){
            @Override
            protected boolean onTap() {
                return dispatchAction("release", label);
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, key, iconIndex, 0);
            }
        };
    }

    /**
     * Tap sends "release", repeats send "press", and a swipe-clear sends "swipe", each with the
     * label "backspace"; the skin key and icon index follow the orientation.
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "backspace");
            }

            // Whether the button keeps repeating is taken from the result of the "press"
            // call.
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
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.BACKSPACE" : "_ENGLISH.BUTTON.BACKSPACE", portrait ? 268697630 : 537133086, 0);
            }
        };
    }

    /**
     * Tap sends "release" with "space"; performAction maps actions 1 to 4 to the speech start,
     * resume, pause and stop commands sent as "press".
     */
    private View createSpaceButton(final boolean portrait) {
        return new SpaceButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "space");
            }

            @Override
            protected boolean performAction(int action) {
                // Stays false for any action other than 1 to 4, so unknown actions report failure
                // without dispatching anything.
                boolean ok = false;
                switch (action){
                    case 1:
                        ok = dispatchAction("press", "speechStart");
                        break;
                    case 2:
                        ok = dispatchAction("press", "speechResume");
                        break;
                    case 3:
                        ok = dispatchAction("press", "speechPause");
                        break;
                    case 4:
                        ok = dispatchAction("press", "speechStop");
                        break;
                }
                return ok;
            }

            @Override
            protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.SPACE" : "_ENGLISH.BUTTON.SPACE", portrait ? 268697633 : 537133089, 0);
            }
        };
    }

    /**
     * Tap sends "release" with "enter". The button is returned through actionFlagSelector.bind, so
     * setKeyboardAction changes its mode.
     */
    private View createEnterButton(final boolean portrait) {
        SimpleButton button = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "enter");
            }

            @Override
            protected void refreshSkin() {
                // All seven style sets share one icon index; only the state value differs, 0 for
                // plain enter and 64 through 2048 for the modes set by actionFlagSelector.
                String key = portrait ? "ENGLISH.BUTTON.ENTER" : "_ENGLISH.BUTTON.ENTER";
                int offset = portrait ? 268697635 : 537133091;
                SkinButtonFactory.applyStateStyles(this, key, offset, 0);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.GO" : "_ENGLISH.BUTTON.GO", offset, 64);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.SEARCH" : "_ENGLISH.BUTTON.SEARCH", offset, 128);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.SEND" : "_ENGLISH.BUTTON.SEND", offset, 256);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.NEXT" : "_ENGLISH.BUTTON.NEXT", offset, 512);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.DONE" : "_ENGLISH.BUTTON.DONE", offset, 1024);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.PREVIOUS" : "_ENGLISH.BUTTON.PREVIOUS", offset, 2048);
            }
        };
        // Only the enter key is bound to the action selector. Other buttons never receive setMode
        // from it.
        return actionFlagSelector.bind(button);
    }

    /**
     * Letter keys carry lower, upper and digit text plus four skin keys. The hold popup lists the
     * three texts in an order chosen by keyIndex, and digitIndex records where the digit sits in
     * that list.
     */
    private View createLetterButton(final boolean portrait, final String lowerKey, final String upperKey, final String singularKey, final String pluralKey,
                                    final int keyIndex, final String textLower, final String textUpper, final String textDigit) {
        // position of the digit/symbol inside the popup group
        int digitPosition;
        String[] symbols;
        // Left-column keys (Q, A, Z) get the digit first, e.g. Q gives {"1", "Q", "q"} with
        // digitPosition 0; right-column keys (P, L, M) get it last, e.g. P gives {"p", "P", "0"}
        // with 2; every other key puts it in the middle, e.g. E gives {"E", "3", "e"} with 1. Both
        // orientations' indices are listed, so an index changed at a call site without a change
        // here falls to the default order.
        switch (keyIndex) {
            case 268697601://Q->1
            case 268697611://A->~
            case 268697620://Z->(
            case 537133057: //Q->1
            case 537133067://A->~
            case 537133076://Z->(
                symbols = new String[]{textDigit, textUpper, textLower};
                digitPosition = 0;
                break;
            case 268697610://P->0
            case 268697619://L->?
            case 268697626://M->/
            case 537133066://P->0
            case 537133075://L->?
            case 537133082://M->/
                symbols = new String[]{textLower, textUpper, textDigit};
                digitPosition = 2;
                break;
            default:
                symbols = new String[]{textUpper, textDigit, textLower};
                digitPosition = 1;
                break;
        }
        // Final copies of the chosen array and position, so the anonymous button can capture them.
        final String[] symbols1 = symbols;
        final int digitIndex = digitPosition;
        PopupButton button = new PopupButton(getContext()) {
            @Override
            protected boolean onTap() {
                // The shift flag is read at tap time, so a tap after setShift(true) sends the
                // upper-case text.
                return dispatchAction("release", shiftToggle.value ? textUpper : textLower);
            }

            @Override
            protected void onPopupSelected(int index) {
                // Indices outside the array, such as a negative one, are ignored and send nothing.
                if (index >= 0 && index < symbols1.length) {
                    dispatchAction("select", symbols1[index]);
                }
            }

            @Override
            protected void onSlideCommit() {
                // A slide always commits the digit text, whatever the shift state.
                dispatchAction("swipe", textDigit);
            }

            @Override
            protected void refreshSkin() {
                // Lower-case styles are registered at state 0 and upper-case styles at 32, the
                // same value at which the shift key registers SHIFT_ON.
                SkinButtonFactory.applyStateStyles(this, lowerKey, keyIndex, 0);
                SkinButtonFactory.applyStateStyles(this, upperKey, keyIndex, 32);
                // Renderers are set twice with identical popup groups and slide popups: at 16 for
                // the lower text and at 48 (16 plus the upper-case 32) for the upper text.
                setPrimaryRenderer(16, SkinButtonFactory.createPopupButton(singularKey, 1, textLower));
                setHoldRenderer(16, SkinButtonFactory.createPopupGroup(pluralKey, digitIndex, symbols1, singularKey));
                setSlideRenderer(16, SkinButtonFactory.createAlignedPopupButton(singularKey, 3, textDigit, portrait));
                setPrimaryRenderer(48, SkinButtonFactory.createPopupButton(singularKey, 2, textUpper));
                setHoldRenderer(48, SkinButtonFactory.createPopupGroup(pluralKey, digitIndex, symbols1, singularKey));
                setSlideRenderer(48, SkinButtonFactory.createAlignedPopupButton(singularKey, 3, textDigit, portrait));

            }
        };
        // Binding to shiftToggle makes this key receive setLocked with the shift flag.
        return shiftToggle.bind(button);
    }

    /**
     * Styles SHIFT_OFF at state 0 and SHIFT_ON at 32; tapping sends "release" with "shift". It is
     * bound to shiftToggle, so setShift updates it together with the letters.
     */
    private  View createShiftButton(boolean portrait) {
        SimpleButton button = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return dispatchAction("release", "shift");
            }

            @Override
            protected void refreshSkin() {
                String key = portrait ? "ENGLISH.BUTTON.SHIFT_OFF" : "_ENGLISH.BUTTON.SHIFT_OFF";
                int offset = portrait ? 268697629 : 537133085;
                SkinButtonFactory.applyStateStyles(this, key, offset, 0);
                SkinButtonFactory.applyStateStyles(this, portrait ? "ENGLISH.BUTTON.SHIFT_ON" : "_ENGLISH.BUTTON.SHIFT_ON", offset, 32);

            }
        };
        return shiftToggle.bind(button);
    }

    /**
     * Rects come from AutoLayout.RectPool. Rows hold 10, 9, 9 and 7 rects, 35 in all, in the same
     * order the children are added, and the per-orientation branches differ only in margins and
     * wide-key width.
     */
    @Override
    protected List<Rect> computeRects(boolean isPortrait, int width, int height) {
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        if (isPortrait) {

            // Margins are fractions of the panel size, truncated to whole pixels; e.g. width 1080
            // gives sideMargin 16 and keyMargin 14.
            int sideMargin = (int) (0.0157 * width);
            int keyMargin = (int) (0.013 * width);

            int topMargin = (int) (0.0389 * height);
            int bottomMargin = (int) (0.0254 * height);
            int rowMargin = (int) (0.0359 * height);

            // Integer division can leave pixels over. With width 1080 the key width is (1080 - 32
            // - 126) / 10 = 92; with height 600 the margins are 23, 15 and 21 and the key height
            // is 499 / 4 = 124.
            int keyWidth = (width - 2 * sideMargin - keyMargin * 9) / 10;
            int keyHeight = (height - topMargin - 3 * rowMargin - bottomMargin) / 4;

            // deltaX and deltaY are the pixels lost to truncation, 2 and 3 in the example, and are
            // spread over the gaps below so the rows reach the far edges.
            int deltaX = width - 2 * sideMargin - keyMargin * 9 - keyWidth * 10;
            int deltaY = height - topMargin - 3 * rowMargin - bottomMargin - keyHeight * 4;

            for (int i = 0; i < 10; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // deltaX * i / 9 shifts key i by its share of the spare pixels, so key 9 moves by
                // all of deltaX; in the example its left is 16 + 106 * 9 + 2 = 972 and its right
                // 1064, exactly width minus sideMargin.
                rect.left = sideMargin + (keyWidth + keyMargin) * i + deltaX * i / 9;
                rect.right = rect.left + keyWidth;
                rect.top = topMargin;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }
            // Second row is shifted right by half a key pitch, (2i + 1) * pitch / 2; in the
            // example its first key starts at 16 + 53 = 69. Its top takes one third of deltaY.
            for (int i = 0; i < 9; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = sideMargin + ((2 * i + 1) * (keyWidth + keyMargin) / 2) + deltaX * i / 9;
                rect.right = rect.left + keyWidth;
                rect.top = topMargin + keyHeight + rowMargin + deltaY / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }

            // The first and last rects are 1.413 key widths (129 in the example) and pinned to the
            // left and right margins; the seven between use the same x positions as the second
            // row's keys 1 to 7.
            for (int i = 0; i < 9; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = sideMargin;
                    rect.right = rect.left + (int) (1.413f * keyWidth);
                } else if (i == 8) {
                    rect.right = width - sideMargin;
                    rect.left = rect.right - (int) (1.413f * keyWidth);
                } else {
                    rect.left = sideMargin + ((2 * i + 1) * (keyWidth + keyMargin) / 2) + deltaX * i / 9;
                    rect.right = rect.left + keyWidth;
                }
                // Third row top is two rows down plus two thirds of deltaY.
                rect.top = topMargin + keyHeight + rowMargin + keyHeight + rowMargin + 2 * deltaY / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }

            // Bottom row is laid out left to right, each rect starting keyMargin after the
            // previous one added; the first starts at sideMargin.
            for (int i = 0; i < 7; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) rect.left = sideMargin;
                else rect.left = rects.get(rects.size() - 1).right + keyMargin;
                // Keys 0, 1, 5 and 6 are wide, 2 and 4 are one key wide, and key 3 takes the rest.
                // In the example that is 1080 - 32 - 84 - 516 - 184 = 264, so key 6 ends at 1064,
                // the right margin.
                switch (i) {
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                        rect.right = rect.left + (int) (1.413f * keyWidth);
                        break;
                    case 2:
                    case 4:
                        rect.right = rect.left + keyWidth;
                        break;
                    case 3:
                        rect.right = rect.left + (width - sideMargin * 2 - keyMargin * 6 - (int) (1.413f * keyWidth) * 4 - keyWidth * 2);
                }
                // deltaY * 3 / 3 equals deltaY, so this row absorbs all leftover height; in the
                // example the top is 23 + 145 * 3 + 3 = 461 and the bottom 585, which is height
                // minus bottomMargin.
                rect.top = topMargin + (keyHeight + rowMargin) * 3 + deltaY * 3 / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }
        } else {

            // Landscape uses equal side and key margins and equal top, bottom and row margins.
            int sideMargin = (int) (0.0125 * width);
            int keyMargin = (int) (0.0125 * width);

            int topMargin = (int) (0.035 * height);
            int bottomMargin = (int) (0.035 * height);
            int rowMargin = (int) (0.035 * height);

            int keyWidth = (width - 2 * sideMargin - keyMargin * 9) / 10;
            int keyHeight = (height - topMargin - 3 * rowMargin - bottomMargin) / 4;

            // Wide keys here are one and a half pitches minus half a gap; e.g. width 1920 gives
            // keyWidth 165 and width2 (495 + 24) / 2 = 259.
            int width2 = (keyWidth * 3 + keyMargin) / 2;

            int deltaX = width - 2 * sideMargin - keyMargin * 9 - keyWidth * 10;
            int deltaY = height - topMargin - 3 * rowMargin - bottomMargin - keyHeight * 4;

            for (int i = 0; i < 10; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = sideMargin + (keyWidth + keyMargin) * i + deltaX * i / 9;
                rect.right = rect.left + keyWidth;
                rect.top = topMargin;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }
            for (int i = 0; i < 9; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = sideMargin + ((2 * i + 1) * (keyWidth + keyMargin) / 2) + deltaX * i / 9;
                rect.right = rect.left + keyWidth;
                rect.top = topMargin + keyHeight + rowMargin + deltaY / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }

            // Same third-row layout as portrait, with width2 in place of the 1.413 factor for the
            // pinned first and last rects.
            for (int i = 0; i < 9; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = sideMargin;
                    rect.right = rect.left + width2;
                } else if (i == 8) {
                    rect.right = width - sideMargin;
                    rect.left = rect.right - width2;
                } else {
                    rect.left = sideMargin + ((2 * i + 1) * (keyWidth + keyMargin) / 2) + deltaX * i / 9;
                    rect.right = rect.left + keyWidth;
                }
                rect.top = topMargin + keyHeight + rowMargin + keyHeight + rowMargin + 2 * deltaY / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }

            // Same chained bottom row; with width 1920 the space key gets 1920 - 48 - 144 - 1036 -
            // 330 = 362 pixels, so the row again ends at the right margin.
            for (int i = 0; i < 7; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) rect.left = sideMargin;
                else rect.left = rects.get(rects.size() - 1).right + keyMargin;
                switch (i) {
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                        rect.right = rect.left + width2;
                        break;
                    case 2:
                    case 4:
                        rect.right = rect.left + keyWidth;
                        break;
                    case 3:
                        rect.right = rect.left + (width - sideMargin * 2 - keyMargin * 6 - width2 * 4 - keyWidth * 2);
                }
                rect.top = topMargin + (keyHeight + rowMargin) * 3 + deltaY * 3 / 3;
                rect.bottom = rect.top + keyHeight;
                rects.add(rect);
            }
        }
        // The list holds pooled rects obtained above, in child order.
        return rects;
    }

}
