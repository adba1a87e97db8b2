/*
 * Provides a QWERTY-style keyboard with four layouts (English, Chinese, symbols and shifted
 * symbols) and turns key presses into committed text, editor actions or key events through
 * WDIMEService. doNothing builds the four T9Keyboard layouts. It must run before onStartInput or
 * any key handling, because both compare against those fields and setImeOptions dereferences the
 * chosen one. onStartInput picks a layout from the editor's input type, and the inner
 * KeyActionListener then routes each key by its primary code. On the Chinese layout, letters,
 * Backspace and Return go first to processRimeKey, which either commits text or fills the
 * candidate view; only keys it leaves unhandled fall back to a plain commit or key event. Layout
 * switches call Rime.o and reset the candidate view before the new layout is shown.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.jalnelix.android.lib.emojicon.EmojiView;
import com.jalnelix.android.lib.emojicon.emoji.Emoji;
import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.dialog.ImeDialogHelper;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.WDIMEWindowManager;

import java.util.List;

/**
 * Layouts are told apart by reference (==) against the four fields throughout, so only the
 * instances built in doNothing are recognised; any other keyboard falls through every branch.
 */
public class FullKeyboardView extends WDIMEKeyboardView implements InputMethodView, WDIMEWindowManager.ViewLifecycleListener {
    private T9Keyboard englishKeyboard;
    private T9Keyboard chineseKeyboard;
    private T9Keyboard symbolsKeyboard;
    private T9Keyboard symbolsShiftKeyboard;
    /**
     * The layout that onStartInput shows next; setImeOptions overwrites it for each editor, and
     * setWDIMEKeyboard keeps it equal to the displayed layout after every switch.
     */
    private T9Keyboard currentKeyboard;

    /**
     * The single listener for all key callbacks of this view.
     */
    private KeyActionListener keyListener;

    public FullKeyboardView(Context context) {
        this(context, null);
        initT9Labels();
    }

    public FullKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initT9Labels();
    }

    public FullKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initT9Labels();
    }

    /**
     * Creates the KeyActionListener and registers it, so that presses reach onPress and onKey
     * below.
     */
    private void initT9Labels() {
        keyListener = new KeyActionListener();
        setOnKeyboardActionListener(keyListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
    }

    /**
     * Every layout change goes through here so that currentKeyboard and the shown keyboard stay
     * the same; onStartInput relies on this when it re-shows currentKeyboard.
     */
    public void setWDIMEKeyboard(T9Keyboard keyboard) {
        currentKeyboard = keyboard;
        setKeyboard(keyboard);
    }

    /**
     * Builds the four layouts from their XML resources and starts on Chinese. Each call creates
     * new instances, so a layout reference kept from an earlier call no longer matches the ==
     * checks.
     */
    @Override
    public void doNothing() {
        super.doNothing();
        englishKeyboard = new T9Keyboard(getContext(), R.xml.qwerty_en);
        chineseKeyboard = new T9Keyboard(getContext(), R.xml.qwerty_zh);
        symbolsKeyboard = new T9Keyboard(getContext(), R.xml.symbols);
        symbolsShiftKeyboard = new T9Keyboard(getContext(), R.xml.symbols_shift);
        currentKeyboard = chineseKeyboard;
        setWDIMEKeyboard(currentKeyboard);
    }


    /**
     * Redraws only when the Chinese layout is current and refreshLabels returns true for the value
     * of Rime.e(); on any other layout nothing happens. onKey calls this after each key while
     * Chinese is shown.
     */
    public void initialize() {
        if (currentKeyboard == chineseKeyboard && currentKeyboard.refreshLabels(Rime.e())) {
            invalidate();
        }
    }

    /**
     * Upper-cases the code only when the service reports the input view as shown and the keyboard
     * is shifted, then commits it as a one-char string; the (char) cast keeps just the low 16 bits
     * of the code.
     */
    private void commitChar(int code, int[] codes) {
        WDIMEService service = WDIMEService.getInstance();
        if (service.isInputViewShown()) {
            if (isShifted()) {
                code = Character.toUpperCase(code);
            }
        }
        ClipboardUtil.commitText(String.valueOf((char) code));
    }

    /**
     * Backspace handling. Rime.m() is sampled before processRimeKey runs, so the branch below sees
     * its value from before the key. If Rime handles the key, nothing more is done. If it does
     * not, and that earlier value was true, only the candidate view is reset. In every other case,
     * and on every non-Chinese layout, a DEL down/up event goes to the editor.
     */
    private void disableDimming() {
        // 0xff08 is the BackSpace keysym
        if (getKeyboard() == chineseKeyboard) {
            boolean hadComposition = Rime.m();
            if (processRimeKey(0xff08, 0))
                return;
            if (hadComposition) {
                // The last composing character was removed; clear the candidates and keep the
                // editor text as it is.
                WDIMEService.getInstance().getCandidateView().reset(true);
                return;
            }
        }
        WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    /**
     * On the two letter layouts, shift flips in place. On the symbol layouts it instead swaps
     * between the two symbol pages, and the shown page is marked shifted only when it is
     * symbolsShiftKeyboard. Any other layout is left unchanged.
     */
    private void toggleShift() {
        Keyboard currentKeyboard = getKeyboard();

        if (englishKeyboard == currentKeyboard ||
                chineseKeyboard == currentKeyboard) {
            setShifted(!isShifted());
            // Both letter layouts must define a shift key, because the index is passed straight to
            // getKeys().get.
            int shiftIndex = currentKeyboard.getShiftKeyIndex();
            Keyboard.Key key = currentKeyboard.getKeys().get(shiftIndex);
            // The icon is chosen after setShifted, so isShifted already reflects the new state:
            // shifted shows keyboard_key_shifted and unshifted shows keyboard_key_shift.
            key.icon = ContextCompat.getDrawable(getContext(),
                    isShifted() ?
                            R.drawable.keyboard_key_shifted :
                            R.drawable.keyboard_key_shift);
        } else if (currentKeyboard == symbolsKeyboard) {
            symbolsKeyboard.setShifted(true);
            setWDIMEKeyboard(symbolsShiftKeyboard);
            symbolsShiftKeyboard.setShifted(true);
        } else if (currentKeyboard == symbolsShiftKeyboard) {
            symbolsShiftKeyboard.setShifted(false);
            setWDIMEKeyboard(symbolsKeyboard);
            symbolsKeyboard.setShifted(false);
        }
    }

    /**
     * The key preview is off for negative function codes, Enter and space, and on for everything
     * else; for example 'a' (97) gets a preview and shift (-1) does not.
     */
    private void setPreview(int primaryCode) {
        if (primaryCode < 0 || primaryCode == '\n' || primaryCode == ' ')
            setPreviewEnabled(false);
        else
            setPreviewEnabled(true);
    }

    /**
     * Returns true only when Rime both accepts the key and leaves visible output. If Rime.l() is
     * true, the text from Rime.k() is committed, Rime.n() is called and the candidates are
     * cleared. Otherwise, if Rime.m() is true, the candidate view gets Rime.g()'s text and the
     * list from get_candidate_list(0, 15). A key that Rime accepts but that reaches neither branch
     * still yields false, so callers fall back to their own handling.
     */
    public boolean processRimeKey(int keyval, int keycode) {
        boolean handled = false;
        if (Rime.process_key(keyval, keycode)) {
            if (Rime.l()) {
                String result = Rime.k();
                ClipboardUtil.commitText(result);
                Rime.n();
                WDIMEService.getInstance().getCandidateView().reset(true);
                handled = true;
            } else {
                if (Rime.m()) {
                    List<Rime.RimeCandidate> list = Rime.get_candidate_list(0, 15);
                    String txt = Rime.g();
                    WDIMEService.getInstance().getCandidateView().setCandidates(txt, list);
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Chooses and shows the layout for the new editor. The input view refresh runs only when
     * restarting is false, and IMEKeyboardView passes true when it switches keyboards.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        setImeOptions(attribute);
        setWDIMEKeyboard(currentKeyboard);
        if (!restarting) {
            WDIMEService.getInstance().refreshInputView();
        }
    }

    /**
     * Runs the same Backspace path as the delete key; IMEKeyboardView.handleBackspace reaches it
     * through InputMethodView.
     */
    @Override
    public void readInheritedFields() {
        disableDimming();
    }

    /**
     * Maps the editor's input type to a layout: the text class and unmatched classes get Chinese,
     * while number, datetime and phone get symbols. A password variation then overrides this with
     * English. For example, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD first selects Chinese
     * and then ends on English. Only the chosen layout receives applyImeOptions.
     */
    private void setImeOptions(EditorInfo attribute) {
        int inputType = attribute.inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;

        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                currentKeyboard = chineseKeyboard;
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_TEXT_VARIATION_URI:
                currentKeyboard = symbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_PHONE:
                currentKeyboard = symbolsKeyboard;
                break;
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                currentKeyboard = englishKeyboard;
                break;
            default:
                currentKeyboard = chineseKeyboard;
                break;
        }

        // This runs after the switch, so a field whose variation bits equal any of the three
        // password values gets English whatever its class.
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            currentKeyboard = englishKeyboard;
        }

        currentKeyboard.applyImeOptions(attribute.imeOptions);
    }

    private class KeyActionListener extends BaseKeyActionListener {
        @Override
        public void onPress(int primaryCode) {
            // Key feedback plays on every press, before the preview decision.
            WDIMEService.getInstance().playKeyFeedback(FullKeyboardView.this);
            setPreview(primaryCode);
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // 对于shife键的响应
                toggleShift();
            } else if (primaryCode == -103) {
                // Code -103 calls ImeDialogHelper.show with the service's input view.
                ImeDialogHelper.show(WDIMEService.getInstance().getInputView());
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                disableDimming();
            } else if (primaryCode == -2) {
                // toggle between the symbols and the Chinese keyboard
                Rime.o();
                WDIMEService.getInstance().getCandidateView().reset(true);
                // From either symbol page this returns to Chinese, not English; from any other
                // layout it shows the symbols page.
                final Keyboard currentKeyboard = getKeyboard();
                if (currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsShiftKeyboard) {
                    setWDIMEKeyboard(chineseKeyboard);
                } else {
                    setWDIMEKeyboard(symbolsKeyboard);
                    // Shift is cleared after the page is shown, so symbols always open unshifted.
                    symbolsKeyboard.setShifted(false);
                }
            } else if (primaryCode == -3) {
                // show the emoji panel in place of the keyboard
                EmojiView emojiPopupView = new EmojiView(getContext());
                emojiPopupView.a();
                emojiPopupView.setOnEmojiClickedListener(new EmojiView.c() {
                    @Override
                    public void a(Emoji emoji) {
                        String emojiStr = emoji.getEmoji();
                        ClipboardUtil.commitText(emojiStr);
                        // For the WeChat editor, a space is put on the clipboard and a paste
                        // action is sent after the emoji is committed.
                        if (WDIMEService.getInstance().isWeChatEditor()) {
                            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setText(" ");
                            InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
                            // A null connection skips the paste; the emoji itself has already been
                            // committed.
                            if (ic != null)
                                ic.performContextMenuAction(android.R.id.paste);
                        }
                    }
                });
                emojiPopupView.setOnReturnClickedListener(new EmojiView.d() {
                    @Override
                    public void a(View button) {
                        WDIMEService.getInstance().refreshInputView();
                    }
                });
                emojiPopupView.setOnDeleteClickedListener(new EmojiView.b() {
                    @Override
                    public void a(View view) {
                        // Delete in the emoji panel sends DEL directly and never passes the key to
                        // Rime, unlike the keyboard's delete key.
                        WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    }
                });
                // The emoji view takes the current input view's size. Layout params are set only
                // after setInputView, because getLayoutParams can return null before the view has
                // a parent, hence the null check.
                int height = WDIMEService.getInstance().getInputViewHeight();
                int width = WDIMEService.getInstance().getInputViewWidth();
                emojiPopupView.setMinimumHeight(height);
                emojiPopupView.setMinimumWidth(width);

                WDIMEService.getInstance().setInputView(emojiPopupView);
                ViewGroup.LayoutParams params = emojiPopupView.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    params.width = width;
                    emojiPopupView.setLayoutParams(params);
                }

                Analytics.trackEvent("switch_emoji");

            } else if (primaryCode == -101) {
                // toggle between the Chinese and the English keyboard
                Rime.o();
                WDIMEService.getInstance().getCandidateView().reset(true);
                // English goes to Chinese; any other layout, symbols included, goes to English.
                if (getKeyboard() == englishKeyboard) {
                    setWDIMEKeyboard(chineseKeyboard);
                    Analytics.trackEvent("switch_to_chinese");
                } else {
                    setWDIMEKeyboard(englishKeyboard);
                    Analytics.trackEvent("switch_to_english");
                }
            } else if (primaryCode == '\n') {
                // On Chinese, Rime gets Return first, and the editor-action logic runs only if
                // Rime leaves it unhandled.
                T9Keyboard keyboard = (T9Keyboard) getKeyboard();
                if (keyboard == chineseKeyboard) {
                    // 0xff0d is the Return keysym
                    boolean handled = processRimeKey(0xff0d, 0);
                    if (!handled) {
                        // The mask keeps the action bits plus IME_FLAG_NO_ENTER_ACTION, so a field
                        // with that flag matches no listed action and gets a plain Enter. For
                        // example, IME_ACTION_SEARCH performs search, while IME_ACTION_DONE is not
                        // listed and sends Enter.
                        int imeAction = WDIMEService.getInstance().getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        if (imeAction == EditorInfo.IME_ACTION_GO || imeAction == EditorInfo.IME_ACTION_NEXT || imeAction == EditorInfo.IME_ACTION_NONE || imeAction == EditorInfo.IME_ACTION_SEARCH || imeAction == EditorInfo.IME_ACTION_SEND) {
                            WDIMEService.getInstance().performEditorAction(imeAction);
                        } else {
                            WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                        }
                    }
                } else {
                    int imeAction = WDIMEService.getInstance().getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    if (imeAction == EditorInfo.IME_ACTION_GO || imeAction == EditorInfo.IME_ACTION_NEXT || imeAction == EditorInfo.IME_ACTION_NONE || imeAction == EditorInfo.IME_ACTION_SEARCH || imeAction == EditorInfo.IME_ACTION_SEND) {
                        WDIMEService.getInstance().performEditorAction(imeAction);
                    } else {
                        WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                    }
                }
            } else {
                // English and symbol layouts commit the character directly. On Chinese, the raw
                // code goes to Rime as the keyval with keycode 0, and the character is committed
                // only if Rime leaves it unhandled.
                Keyboard keyboard = getKeyboard();
                if (keyboard == englishKeyboard || keyboard == symbolsKeyboard || keyboard == symbolsShiftKeyboard) {
                    commitChar(primaryCode, keyCodes);
                } else if (keyboard == chineseKeyboard && !processRimeKey(primaryCode, 0)) {
                    ClipboardUtil.commitText(String.valueOf((char) primaryCode));
                }
            }

            // This runs after every branch, including layout switches, so labels refresh whenever
            // the key leaves the Chinese layout shown.
            if (getKeyboard() == chineseKeyboard) {
                initialize();
            }
        }
    }
}
