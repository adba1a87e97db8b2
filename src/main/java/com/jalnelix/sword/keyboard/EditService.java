/*
 * Routes the keyboard's output either to the edited field through the superclass or, while an
 * InputCallback is set, to that callback instead. Each overridden output method checks the
 * callback first: enter, action and delete become callback events, committed text is recorded in
 * InputHistory and passed on, composing text is forwarded, and resets or refreshes of composing
 * are skipped. When input starts in a new field, an action key and keyboard type are read from its
 * EditorInfo and applied unless a callback is active; setCallback switches to a search action and
 * Chinese keyboard, and restores the saved field values when cleared.
 */
package com.jalnelix.sword.keyboard;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardView;
import com.jalnelix.sword.keyboard.util.InputHistory;

/**
 * Provides callback for text editing inside of a field.
 *
 * <ul>
 * <li>Provide the callback to {@link #setCallback} to receive text inputs.</li>
 * <li>Set null to callback to restore default behavior.</li>
 * </ul>
 */
public abstract class EditService extends PopupService {

    /**
     * When non-null, every output method below sends to it instead of the field.
     */
    private InputCallback callback;
    /**
     * Last values read from a field's EditorInfo, kept so they can be applied again when the
     * callback is cleared.
     */
    private WDIMEKeyboardView.KeyboardAction imeAction = WDIMEKeyboardView.KeyboardAction.none;
    private WDIMEKeyboardView.KeyboardType keyboardType = WDIMEKeyboardView.KeyboardType.chinese;

    public void setCallback(InputCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            applyImeAction(WDIMEKeyboardView.KeyboardAction.search);
            applyKeyboardType(WDIMEKeyboardView.KeyboardType.chinese);
        } else {
            applyImeAction(imeAction);
            applyKeyboardType(keyboardType);
        }
    }

    @Override
    public void sendDownUpKeyEvents(int keyEventCode) {
        if (callback != null) {
            // Any other key code is dropped while a callback is set.
            switch (keyEventCode) {
                case KeyEvent.KEYCODE_ENTER:
                    callback.onEnter();
                    break;
                case KeyEvent.KEYCODE_DEL:
                    callback.onDelete();
                    break;
            }
        } else {
            super.sendDownUpKeyEvents(keyEventCode);
        }
    }

    @Override
    public void resetComposing() {
        if (callback == null) {
            super.resetComposing();
        }
    }

    @Override
    public void onActionKey(int drawableResId) {
        if (callback != null) {
            callback.onEnter();
        } else {
            super.onActionKey(drawableResId);
        }
    }

    @Override
    public void commitText(String text) {
        if (callback != null) {
            // String.valueOf turns a null text into the string "null" for the history; the
            // callback still gets the original value.
            InputHistory.getInstance().record(String.valueOf(text));
            callback.onCommitText(text);
        } else {
            super.commitText(text);
        }
    }

    @Override
    public void refreshComposing() {
        if (callback == null) {
            super.refreshComposing();
        }
    }

    @Override
    public void setComposingText(String text) {
        if (callback != null) {
            callback.onComposeText(text);
        } else {
            super.setComposingText(text);
        }
    }

    @Override
    public void clearComposingText() {
        if (callback != null) {
            // Null tells the callback its composing text is cleared.
            callback.onComposeText(null);
        } else {
            super.clearComposingText();
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        // A restart in the same field keeps the history and the saved action and type.
        if (restarting) {
            return;
        }
        // a new field: associations go on from what is typed in it only
        InputHistory.getInstance().clear();

        if (attribute != null) {
            // IME_FLAG_NO_ENTER_ACTION stays in the mask, so a field with that flag matches no
            // case and gets none. Example: IME_ACTION_SEARCH alone gives search; with the flag
            // also set it gives none.
            switch (attribute.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    imeAction = WDIMEKeyboardView.KeyboardAction.go;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    imeAction = WDIMEKeyboardView.KeyboardAction.search;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    imeAction = WDIMEKeyboardView.KeyboardAction.send;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    imeAction = WDIMEKeyboardView.KeyboardAction.next;
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    imeAction = WDIMEKeyboardView.KeyboardAction.done;
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    imeAction = WDIMEKeyboardView.KeyboardAction.previous;
                    break;
                default:
                    imeAction = WDIMEKeyboardView.KeyboardAction.none;
                    break;
            }
            // The three text password variations give the English keyboard; for other fields the
            // input class decides: datetime, phone and number give the number keyboard, anything
            // else Chinese.
            int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
            if (variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                    && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
                    case InputType.TYPE_CLASS_DATETIME:
                    case InputType.TYPE_CLASS_PHONE:
                    case InputType.TYPE_CLASS_NUMBER:
                    // 16 and 128 cannot match after masking with TYPE_MASK_CLASS
                    case 16:
                        keyboardType = WDIMEKeyboardView.KeyboardType.number;
                        break;
                    case 128:
                        keyboardType = WDIMEKeyboardView.KeyboardType.english;
                        break;
                    default:
                        keyboardType = WDIMEKeyboardView.KeyboardType.chinese;
                        break;
                }
            } else {
                keyboardType = WDIMEKeyboardView.KeyboardType.english;
            }
            // With a callback active the new field's values are only saved, and are applied when
            // setCallback(null) runs.
            if (callback == null) {
                applyImeAction(imeAction);
                applyKeyboardType(keyboardType);
            }
        }
    }

    /**
     * Subclasses show the chosen action key and keyboard layout.
     */
    abstract protected void applyImeAction(WDIMEKeyboardView.KeyboardAction action);

    abstract protected void applyKeyboardType(WDIMEKeyboardView.KeyboardType type);

    /**
     * Callbacks for a custom IME view.
     *
     * <ul>
     * <li><b>onEnter</b> The enter or action key was pressed.</li>
     * <li><b>onDelete</b> The delete key was pressed.</li>
     * <li><b>onCommitText</b> The specified text was committed.</li>
     * <li><b>onComposeText</b> The composing text changed; null clears it.</li>
     * </ul>
     */
    public static interface InputCallback {

        void onEnter();

        void onDelete();

        void onCommitText(String text);

        void onComposeText(String text);
    }
}
