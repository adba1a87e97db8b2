/*
 * Turns the layouts' (event, key) actions into edits. Each handleXAction sends the shared keys
 * through handleCommon, feeds letters into the Rime composition, and passes everything else to
 * commit. After each key fed to Rime, refreshCandidates reads Rime's state back and does one of
 * three things: it hands committed text to the bar, resets everything when nothing is composing,
 * or fills the bar, the pre-edit and, on 9 keys, the pinyin side list. showLayout has to run
 * before keys arrive, because it selects the Rime schema that interprets them. Speech and
 * handwriting results arrive later, through callbacks, and end in commit or in the bar's
 * candidates.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.handwrite.recognition.Callback;
import com.jalnelix.android.lib.handwrite.service.WDHandWriteService;
import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.android.lib.ime.t9.PinyinT9Table;
import com.jalnelix.android.lib.ime.t9.T9;
import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;
import com.jalnelix.android.lib.speech.callback.RecognitionCallback;
import com.jalnelix.android.lib.speech.callback.RecognitionResult;
import com.jalnelix.android.lib.speech.iflytek.IflytekRecognizer;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.common.util.RandomStringPool;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.common.util.badge.SymbolConfig;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.preedit.WDIMEPreEditView;
import com.jalnelix.sword.keyboard.util.rime.PinyinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard: picks the layout for the field (number, English, Chinese 26 keys or 9 keys),
 * feeds the keys to Rime and commits through the service. Actions come from the layouts as
 * (event, key) pairs: "release" is a tap, "press" a held backspace, "select" a choice from a
 * key's pop-up, "swipe" a slide, "list" a pick from a layout's side list.
 */
public class WDIMEKeyboardView extends WDIMEKeyboardBaseView {

    public enum KeyboardAction {
        none, go, search, send, next, done, previous
    }

    public enum KeyboardType {
        chinese, english, number
    }

    /**
     * Layout ids handed to the base view's setKeyboardType(int); layout holds one of them, and 0
     * means none has been shown yet.
     */
    private static final int LAYOUT_NUMBER = 1, LAYOUT_ENGLISH = 2, LAYOUT_CHINESE26 = 3, LAYOUT_CHINESE9 = 4,
            LAYOUT_STROKE = 5, LAYOUT_WRITE = 6;

    private KeyboardType keyboardType = KeyboardType.chinese;
    /**
     * False while the user has switched a Chinese field to English.
     */
    private boolean chinese = true;
    private int layout = 0;
    /**
     * The layout to go back to from the number layout opened by the number key.
     */
    private int returnLayout = 0;
    private boolean shift = false;
    private boolean capsLock = false;
    /**
     * Uptime of the previous shift tap, compared with the next tap to tell a double tap.
     */
    private long shiftTime = 0;
    /**
     * Mirrors the value last passed to setScrollType so getScrollType can report it;
     * refreshKeyboard sets 3 for the alternate type and 0 otherwise.
     */
    private int scrollType = 0;
    /**
     * Created by the first startSpeech and reused afterwards; the speechStop case calls it
     * directly, so speechStart has to come first.
     */
    private IflytekRecognizer recognizer;
    /**
     * Held here: the recognizer keeps its callback only weakly.
     */
    private final RecognitionCallback speechCallback = new RecognitionCallback() {
        @Override
        public void onResult(RecognitionResult result, boolean isLast) {
            // Each batch of results is joined without separators and committed at once, so text is
            // typed as batches arrive; only the last batch hides the speech dialog.
            commit(TextUtils.join("", result.getResults()));
            if (isLast) {
                setSpeechVisible(false);
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(Exception exception) {
            setSpeechVisible(false);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // the engine's volume runs 0..30
            getSpeechDialog().feedVolume(volume / 30f);
        }

        @Override
        public void onCancelled() {
            setSpeechVisible(false);
        }
    };

    public WDIMEKeyboardView(InputMethodService service) {
        super(service);
    }

    // field and layout

    public void setKeyboardAction(KeyboardAction action) {
        // 1 is no action; 2..7 follow the enter styles go, search, send, next, done, previous.
        setKeyboardAction(action.ordinal() + 1);
    }

    /**
     * A new field resets the language to its type's default, forgets any return from the number
     * layout and turns shift off, then refreshKeyboard shows the layout.
     */
    public void setKeyboardType(KeyboardType type) {
        keyboardType = type;
        chinese = type == KeyboardType.chinese;
        returnLayout = 0;
        setShift(false, false);
        refreshKeyboard();
    }

    /**
     * Shows the layout for the field's type and the remembered Chinese layout (KeyboardConfig).
     */
    public void refreshKeyboard() {
        int next;
        // Number fields always get the number layout, and an English field or a Chinese one
        // switched to English gets the English layout; only otherwise does the stored setting
        // decide, with 0 or any unknown value falling back to 26 keys.
        if (keyboardType == KeyboardType.number) {
            next = LAYOUT_NUMBER;
        } else if (keyboardType == KeyboardType.english || !chinese) {
            next = LAYOUT_ENGLISH;
        } else {
            switch (KeyboardConfig.getKeyboardType(getContext())) {
                case 1:
                    next = LAYOUT_CHINESE9;
                    break;
                case 2:
                    next = LAYOUT_STROKE;
                    break;
                case 3:
                    next = LAYOUT_WRITE;
                    break;
                default:
                    next = LAYOUT_CHINESE26;
                    break;
            }
        }
        showLayout(next);
        // the switch's alternate scroll type is writing over the whole keyboard (WritesView)
        setScrollType(KeyboardConfig.isScrollTypeAlt(getContext()) ? 3 : 0);
    }

    private void showLayout(int next) {
        // The composition is cleared before the schema changes, so keys typed under one schema
        // never carry over into another.
        clearComposition();
        layout = next;
        // Only the 9-key and stroke layouts have their own schemas; number, English, 26 keys and
        // writing all keep the 26-key schema.
        Rime.select_schema(next == LAYOUT_CHINESE9 ? "qualator_9key" : next == LAYOUT_STROKE ? "stroke" : "qualator_26key");
        setKeyboardType(next);
        // The 9-key side list starts with the user's symbols; refreshPinyinList swaps in pinyin
        // while keys are composed.
        if (next == LAYOUT_CHINESE9) {
            setChinese9List(SymbolConfig.loadSymbols(getContext()));
        }
    }

    public boolean is9KeyMode() {
        return layout == LAYOUT_CHINESE9;
    }

    public boolean isWriteMode() {
        return layout == LAYOUT_WRITE;
    }

    public boolean isInputMode() {
        return layout == LAYOUT_CHINESE9 || layout == LAYOUT_NUMBER;
    }

    public boolean isChinese() {
        return chinese;
    }

    public boolean isShifted() {
        return shift;
    }

    public boolean isCapsLock() {
        return capsLock;
    }

    @Override
    public void setScrollType(int scrollType) {
        this.scrollType = scrollType;
        super.setScrollType(scrollType);
    }

    public int getScrollType() {
        return scrollType;
    }

    public void showAudioTipIfWriting() {
        if (isWriteMode()) {
            showAudioTip(layout);
        }
    }

    public void onCursorMove(int oldPosition, int newPosition) {
        showCursorMoveTip(layout);
    }

    @Override
    protected void onCursorMoved(int delta) {
        // A drag of delta positions becomes that many arrow key events, one per position: delta -3
        // sends DPAD_LEFT three times, and delta 0 or a missing service sends nothing.
        WDIMEService service = WDIMEService.getInstance();
        if (service != null && delta != 0) {
            int code = delta < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            for (int i = Math.abs(delta); i > 0; i--) {
                service.sendDownUpKeyEvents(code);
            }
        }
    }

    @Override
    public void dismissTextReplaceView() {
        // Dismissing the replace suggestion also drops the composition that produced it.
        clearComposition();
    }

    // composition

    /**
     * Drops what is being composed and the candidates.
     */
    public void clearComposition() {
        Rime.clearComposition();
        setPreEdit(null);
        // On 9 keys the side list goes back from pinyin to the user's symbols.
        if (layout == LAYOUT_CHINESE9) {
            setChinese9List(SymbolConfig.loadSymbols(getContext()));
        }
        WDIMEService service = WDIMEService.getInstance();
        if (service != null && service.getBarView() != null) {
            service.getBarView().resetCandidates();
        }
    }

    public void setPreEdit(String preEdit) {
        // A null or empty text hides the pre-edit instead of showing an empty box.
        showPreEdit(TextUtils.isEmpty(preEdit) ? null : WDIMEPreEditView.PreEditContent.EMPTY.setText(preEdit));
    }

    /**
     * 9 keys: shows the spelling of the composition (the first candidate's pinyin) with the
     * candidates.
     */
    public void updateComposition(String preedit, List<Rime.RimeCandidate> candidates) {
        // The shown text is built from Rime's raw input and the candidates; when nothing results,
        // the pre-edit is hidden.
        CharSequence text = PinyinUtil.buildCandidateText(Rime.getInput(), candidates);
        showPreEdit(text == null || text.length() == 0 ? null : WDIMEPreEditView.PreEditContent.EMPTY.setText(text));
    }

    /**
     * 9 keys: the pinyin that the first undecided keys can spell, most frequent first.
     */
    public void refreshPinyinList() {
        if (layout != LAYOUT_CHINESE9) {
            return;
        }
        String input = Rime.getInput();
        int start = PinyinUtil.indexOfUpper(input);
        // A start of 0 is taken as a real key only if the input begins with an upper-case letter;
        // an empty input, or one without such a key at 0, has nothing to spell, so the symbols
        // come back.
        if (start == 0 && (input.length() == 0 || !Character.isUpperCase(input.charAt(0)))) {
            setChinese9List(SymbolConfig.loadSymbols(getContext()));
            return;
        }
        // The run of upper-case letters from start is the block of undecided keys; any other
        // character, such as a separator, ends it.
        int end = start;
        while (end < input.length() && Character.isUpperCase(input.charAt(end))) {
            end++;
        }
        String keys = input.substring(start, end);
        List<String> list = new ArrayList<>();
        // Prefixes are tried longest first, so spellings that cover more keys come first: for keys
        // "WA", the table's entries for "WA" are collected, then those for "W", each spelling
        // listed once.
        for (int length = keys.length(); length > 0; length--) {
            String prefix = keys.substring(0, length);
            for (T9 t9 : PinyinT9Table.t9Entries) {
                if (prefix.equals(t9.t9) && !list.contains(t9.pinyin)) {
                    list.add(t9.pinyin);
                }
            }
        }
        setChinese9List(list);
        // The full-list window gets the same list, so the indices of its "key" events match what
        // handleDiction reads back.
        getDiction9Window().setKey(list);
    }

    private void refreshCandidates() {
        WDIMEService service = WDIMEService.getInstance();
        if (service == null) {
            return;
        }
        WDIMEBarView bar = service.getBarView();
        // A pending commit wins. Rime's commit text is read and only then is the status refreshed,
        // the same order commit() keeps, and the text goes to the bar's onTextCommitted.
        if (Rime.hasCommit()) {
            String text = Rime.getCommitText();
            Rime.updateStatus();
            setPreEdit(null);
            if (layout == LAYOUT_CHINESE9) {
                setChinese9List(SymbolConfig.loadSymbols(getContext()));
            }
            bar.onTextCommitted(text);
            return;
        }
        // Nothing left to compose after a key, such as the last letter deleted, resets the bar,
        // the pre-edit and the side list.
        if (!Rime.isComposing()) {
            clearComposition();
            return;
        }
        // Only the first 20 candidates go to the bar; the full-list windows page through the rest,
        // starting from their own size.
        List<Rime.RimeCandidate> candidates = Rime.getCandidates(0, 20);
        // letters that spell nothing have no candidates: the toolbar shows, the pre-edit keeps them
        if (candidates.isEmpty()) {
            bar.showDefaultBar();
        } else {
            bar.setCandidates(candidates);
        }
        // On 9 keys the pre-edit shows the pinyin built from the candidates; on other layouts it
        // shows Rime's own preedit.
        if (layout == LAYOUT_CHINESE9) {
            refreshPinyinList();
            updateComposition(Rime.getPreEdit(), candidates);
        } else {
            setPreEdit(Rime.getPreEdit());
        }
        // a useful word whose keyword is what is typed is offered to replace it
        List<String> texts = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).findTextsByKeyword(Rime.getInput().replace("'", ""));
        // The lookup uses the input with its apostrophes stripped, while the tip shows the input
        // as typed; only the first match is offered, with a flag for whether more exist.
        if (!texts.isEmpty()) {
            showTextReplace(Rime.getInput(), texts.get(0), texts.size() > 1);
        }
    }

    /**
     * Commits what is composed as typed, then the text.
     */
    private void commit(String text) {
        WDIMEService service = WDIMEService.getInstance();
        if (service == null) {
            return;
        }
        if (Rime.isComposing()) {
            // The composed text goes straight to the service, while the argument goes through the
            // bar. So commit(null) only flushes the composition, which is how the symbol, number,
            // switch and speech keys use it.
            Rime.commitComposition();
            String composed = Rime.getCommitText();
            Rime.updateStatus();
            service.commitText(composed);
            clearComposition();
        }
        if (!TextUtils.isEmpty(text)) {
            service.getBarView().onTextCommitted(text);
            // the keyboard setting "auto symbol match" (0: on) closes a bracket just typed
            if (ImeUserConfig.getAutoSymbolMatch(getContext()) == 0) {
                SymbolConfig.handleOpenBracket(text);
                SymbolConfig.handleBracketPair(text);
            }
        }
    }

    /**
     * Returns whether something is left to delete; handleCommon returns this for a held backspace,
     * while a tap always reports handled.
     */
    private boolean deleteOne() {
        if (Rime.isComposing()) {
            Rime.backspace();
            refreshCandidates();
            return Rime.isComposing();
        }
        WDIMEService service = WDIMEService.getInstance();
        if (service != null) {
            // Right after the delete is sent, the one character before the cursor is read; a null
            // connection or no character gives false.
            service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            CharSequence before = service.getCurrentInputConnection() == null ? null
                    : service.getCurrentInputConnection().getTextBeforeCursor(1, 0);
            return before != null && before.length() > 0;
        }
        return false;
    }

    private void enter() {
        WDIMEService service = WDIMEService.getInstance();
        if (service == null) {
            return;
        }
        // While composing, enter commits the letters as typed rather than a candidate; otherwise
        // the field's action runs through onActionKey(0).
        if (Rime.isComposing()) {
            commit(null);
        } else {
            service.onActionKey(0);
        }
    }

    private void space() {
        // While composing, space picks the first candidate, and if Rime refuses the pick the
        // composition stays as it is; otherwise a plain space is committed.
        if (Rime.isComposing()) {
            if (Rime.select_candidate(0)) {
                refreshCandidates();
            }
        } else {
            commit(" ");
        }
    }

    private void setShift(boolean shift, boolean capsLock) {
        this.shift = shift;
        this.capsLock = capsLock;
        setEnglish26Shift(shift);
    }

    /**
     * Shift turns upper case on for one letter; a second tap within 300 ms locks it; any tap
     * while locked turns it off.
     */
    private void toggleShift() {
        long now = SystemClock.uptimeMillis();
        if (capsLock) {
            setShift(false, false);
        } else if (shift) {
            // A second tap within 300 ms locks, while a slower one sets both flags false: taps at
            // 1000 and 1200 ms lock, and taps at 1000 and 1400 ms end shift.
            setShift(now - shiftTime < 300, now - shiftTime < 300);
        } else {
            setShift(true, false);
        }
        // The time is stored on every tap, including the one that unlocks, so the window always
        // counts from the latest tap.
        shiftTime = now;
    }

    private void switchLanguage() {
        // refreshKeyboard reads the flag to choose between the English layout and the stored
        // Chinese one.
        chinese = !chinese;
        setShift(false, false);
        refreshKeyboard();
    }

    /**
     * Handles the keys shared by all layouts and returns false when the key isn't one of them or
     * the event doesn't apply, leaving the caller to handle it.
     */
    private boolean handleCommon(String id, String action) {
        switch (action) {
            case "backspace":
                // A tap always reports handled, a held press reports whether more remains, and a
                // swipe drops only the composition, not text already in the field.
                if ("release".equals(id)) {
                    deleteOne();
                    return true;
                } else if ("press".equals(id)) {
                    return deleteOne();
                } else if ("swipe".equals(id)) {
                    clearComposition();
                    return true;
                }
                return false;
            case "enter":
                enter();
                return true;
            case "space":
                if ("release".equals(id)) {
                    space();
                    return true;
                }
                return false;
            case "symbol":
                commit(null);
                showMergeWindow(true);
                return true;
            case "number":
                commit(null);
                // The current layout is remembered so that the number layout's "return" key can
                // come back to it.
                returnLayout = layout;
                showLayout(LAYOUT_NUMBER);
                return true;
            case "switch":
                commit(null);
                switchLanguage();
                return true;
            case "speechStart":
                // Reports false, with the dialog hidden again, when listening doesn't start.
                return startSpeech();
            case "speechResume":
            case "speechPause":
                // paused while the finger is slid up: letting go then cancels
                getSpeechDialog().setCancelling("speechPause".equals(action));
                return true;
            case "speechStop":
                // Letting go while the dialog is cancelling throws the speech away; otherwise
                // listening stops, and results are left to speechCallback.
                if (getSpeechDialog().isCancelling()) {
                    recognizer.cancel();
                } else {
                    recognizer.stopListening();
                }
                return true;
        }
        return false;
    }

    private boolean startSpeech() {
        if (recognizer == null) {
            recognizer = new IflytekRecognizer(getContext(), RandomStringPool.getInstance());
            recognizer.init();
        }
        // Any composition is flushed first, so spoken text follows it instead of mixing into it.
        commit(null);
        getSpeechDialog().reset();
        // The dialog is shown before listening starts and is hidden again if startListening
        // returns anything but 0.
        setSpeechVisible(true);
        boolean started = recognizer.startListening(speechCallback) == 0;
        setSpeechVisible(started);
        return started;
    }

    /**
     * Recognises the written bitmap in the handwriting service and shows its candidates, with the
     * pinyin of the best one as pre-edit; then the ink of this round is cleared.
     */
    private boolean recognizeWriting(final TouchCanvas.DrawBuffer buffer, final int round) {
        // A null buffer reports the paint event unhandled.
        if (buffer == null) {
            return false;
        }
        // The bitmap is saved before the recognition runs, because the callback recycles the
        // buffer in onFinish.
        HandWriteManager.getInstance(getContext().getApplicationContext()).saveBitmap(buffer.bitmap);
        WDHandWriteService.recognizeAsync(getContext(), buffer.bitmap, new Callback<Pair<String, List<Candidate>>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Pair<String, List<Candidate>> result) {
                WDIMEService service = WDIMEService.getInstance();
                if (service != null) {
                    // A null result clears both the bar's candidates and the pre-edit.
                    service.getBarView().setCandidates(result == null ? null : result.second);
                    setPreEdit(result == null ? null : result.first);
                }
            }

            @Override
            public void onFinish() {
                buffer.recycle();
                getWritePaper().resetIfActive(round);
            }
        });
        // True means the request was started, not that recognition succeeded.
        return true;
    }

    // actions of the layouts

    @Override
    protected boolean handleNumberAction(String id, String action) {
        switch (action) {
            case "return":
                // Goes back to the layout that the number key left, or stays on numbers when that
                // layout is the field's own; returnLayout is then cleared so it can't be used
                // twice.
                showLayout(returnLayout != 0 ? returnLayout : LAYOUT_NUMBER);
                returnLayout = 0;
                return true;
            case "space":
                // Space commits a space directly instead of going through space().
                commit(" ");
                return true;
        }
        if (handleCommon(id, action)) {
            return true;
        }
        // Any other key, such as a digit or symbol, is typed as its label.
        commit(action);
        return true;
    }

    @Override
    protected boolean handleEnglish26Action(String id, String action) {
        if ("shift".equals(action)) {
            toggleShift();
            return true;
        }
        if (handleCommon(id, action)) {
            return true;
        }
        // A space event other than a tap, or a speech event that handleCommon refused, is reported
        // unhandled instead of being typed as its name.
        if ("space".equals(action) || action.startsWith("speech")) {
            return false;
        }
        commit(action);
        // Only a tap ends one-shot shift; a pop-up selection keeps it, and so does caps lock.
        if ("release".equals(id) && shift && !capsLock) {
            setShift(false, false);
        }
        return true;
    }

    @Override
    protected boolean handleChinese26Action(String id, String action) {
        handleFullKeyEvent(id, action, layout);
        if (handleCommon(id, action)) {
            return true;
        }
        if ("space".equals(action) || action.startsWith("speech")) {
            return false;
        }
        // The apostrophe key inserts a syllable separator; letters must be ASCII and are
        // lower-cased, so shifted or pop-up letters still spell pinyin.
        if ("release".equals(id)) {
            if ("apostrophe".equals(action)) {
                Rime.process_key('\'', 0);
                refreshCandidates();
                return true;
            }
            if (action.length() == 1 && Character.isLetter(action.charAt(0)) && action.charAt(0) < 128) {
                PinyinUtil.processKey(Character.toLowerCase(action.charAt(0)));
                refreshCandidates();
                return true;
            }
        }
        // punctuation, and the digits and symbols of the letters' pop-ups
        if (Rime.isComposing()) {
            space();
        }
        commit(action);
        return true;
    }

    @Override
    protected boolean handleChinese9Action(String id, String action) {
        handleNineKeyEvent(id, action, layout);
        if (handleCommon(id, action)) {
            return true;
        }
        if ("space".equals(action) || action.startsWith("speech")) {
            return false;
        }
        // the side list spells pinyin while digits are typed, else it holds the user's symbols
        if ("list".equals(id) && Rime.isComposing()) {
            choosePinyin(action);
            return true;
        }
        if ("release".equals(id)) {
            if ("clear".equals(action)) {
                clearComposition();
                return true;
            }
            // Key 1 is a separator only while composing; with nothing composed it falls through
            // and is typed.
            if ("1".equals(action) && Rime.isComposing()) {
                Rime.process_key('\'', 0);
                refreshCandidates();
                return true;
            }
            if (action.length() >= 3 && Character.isUpperCase(action.charAt(0))) {
                // a letter key: "ABC" .. "WXYZ", fed as its first letter
                Rime.process_key(action.charAt(0), 0);
                refreshCandidates();
                return true;
            }
        }
        commit(action);
        return true;
    }

    /**
     * 9 keys: puts the chosen pinyin in place of the keys it spells.
     */
    private void choosePinyin(String pinyin) {
        String input = Rime.getInput();
        int start = PinyinUtil.indexOfUpper(input);
        // Nothing happens for an empty pick, or when no undecided key is at start.
        if (TextUtils.isEmpty(pinyin) || start >= input.length() || !Character.isUpperCase(input.charAt(start))) {
            return;
        }
        // The pinyin replaces one key per letter, capped at the input's end: for input "ABCD",
        // start 0 and pinyin "xy", end is 2 and the new input is "xy'CD".
        int end = Math.min(input.length(), start + pinyin.length());
        String next = input.substring(0, start) + pinyin + "'" + input.substring(end);
        // The new input is replayed into a cleared Rime one character at a time.
        Rime.clearComposition();
        for (int i = 0; i < next.length(); i++) {
            Rime.process_key(next.charAt(i), 0);
        }
        refreshCandidates();
    }

    @Override
    protected boolean handleStrokeAction(String id, String action) {
        // the five stroke keys and the wildcard, fed to the stroke schema as h s p n z and ?
        int stroke = Arrays.asList("一", "丨", "丿", "丶", "\u3125", "通配").indexOf(action);
        if ("release".equals(id) && stroke >= 0) {
            Rime.process_key("hspnz?".charAt(stroke), 0);
            refreshCandidates();
            return true;
        }
        // Anything else, including punctuation and the shared keys, is handled as on the 26-key
        // layout.
        return handleChinese26Action(id, action);
    }

    @Override
    protected boolean handleWriteAction(String id, String action) {
        handleReleaseEvent(id, action, layout);
        // A finished drawing sends its bitmap and a fresh round id to recognition.
        if ("paint".equals(id)) {
            return recognizeWriting(getWritePaper().getBitmap(), getWritePaper().nextId());
        }
        return handleCommon(id, action);
    }

    @Override
    protected boolean handleMergeAction(String id, String action) {
        // Backspace keeps its shared behaviour. Every other key is typed on a tap, a pop-up pick
        // or a list pick, except "return", which closes the window; other events are unhandled.
        if ("backspace".equals(action)) {
            return handleCommon(id, action);
        }
        if ("release".equals(id) || "select".equals(id) || "list".equals(id)) {
            if ("return".equals(action)) {
                showMergeWindow(false);
            } else {
                commit(action);
            }
            return true;
        }
        return false;
    }

    // the full candidate lists

    public void showAllCandidates() {
        // The windows ask for their pages with "refresh" once shown.
        if (layout == LAYOUT_CHINESE9) {
            showDiction9Window(true);
            getDiction9Window().resetValues();
        } else {
            showDiction26Window(true);
            getDiction26Window().reloadValues();
        }
    }

    public void showWriteCandidates() {
        WDIMEService service = WDIMEService.getInstance();
        if (service != null) {
            // The write window is filled with what the bar shows now, not with a new recognition.
            getDictionWriteWindow().refreshList();
            getDictionWriteWindow().addValues(service.getBarView().getCandidateView().getData());
            showDictionWriteWindow(true);
        }
    }

    /**
     * Serves both the 9-key and 26-key full-list windows; nine chooses which window's list and
     * methods are used.
     */
    private boolean handleDiction(String id, String action, boolean nine) {
        switch (id) {
            case "value": {
                // The action is a row in the window's list, and that candidate's own index goes to
                // Rime. The window closes only when Rime accepts the pick, and an index out of
                // range is ignored but still reported handled.
                int index = Integer.parseInt(action);
                List<? extends com.jalnelix.android.lib.candidate.Candidate> values = nine
                        ? getDiction9Window().getValue() : getDiction26Window().getValue();
                if (index >= 0 && index < values.size() && Rime.select_candidate(values.get(index).getIndex())) {
                    if (nine) {
                        showDiction9Window(false);
                    } else {
                        showDiction26Window(false);
                    }
                    refreshCandidates();
                }
                return true;
            }
            case "refresh": {
                // An empty page tells the window that the list is complete.
                List<Rime.RimeCandidate> page = Rime.getCandidates(nine ? getDiction9Window().getValue().size()
                        : getDiction26Window().getValue().size(), 100);
                // Each page starts at the window's current size and asks for up to 100: with 20
                // shown, candidates 20 to 119 are requested.
                if (nine) {
                    getDiction9Window().addValues(page.isEmpty() ? null : page);
                } else {
                    getDiction26Window().appendValues(page.isEmpty() ? null : page);
                }
                return true;
            }
            case "key":
                // The action indexes the pinyin list set by refreshPinyinList; from the 26-key
                // window null is passed, so choosePinyin returns at once.
                choosePinyin(nine ? getDiction9Window().getKey().get(Integer.parseInt(action)) : null);
                showDiction9Window(false);
                return true;
        }
        return handleCommon(id, action);
    }

    @Override
    protected boolean handleDiction9Action(String id, String action) {
        return handleDiction(id, action, true);
    }

    @Override
    protected boolean handleDiction26Action(String id, String action) {
        return handleDiction(id, action, false);
    }

    @Override
    protected boolean handleDictionStrokeAction(String id, String action) {
        return handleCommon(id, action);
    }

    @Override
    protected boolean handleDictionWriteAction(String id, String action) {
        if ("value".equals(id)) {
            // The pre-edit holding the recognised pinyin is cleared before the picked text is
            // committed.
            String picked = getDictionWriteWindow().getValue().get(Integer.parseInt(action)).getContent();
            showDictionWriteWindow(false);
            setPreEdit(null);
            commit(picked);
            return true;
        }
        return handleCommon(id, action);
    }

    @Override
    protected boolean handleWritesAction(String id, String action) {
        // Writing over the whole keyboard uses only paint events, with round 0; everything else is
        // unhandled.
        return "paint".equals(id) && recognizeWriting(getWritesPaper().getCanvasBitmap(), 0);
    }
}
