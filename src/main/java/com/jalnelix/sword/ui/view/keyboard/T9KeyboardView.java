/*
 * Builds a T9-style input view that pairs a keyboard with a side panel and routes key presses
 * either to the Rime engine or straight to the editor. There are three keyboards: Chinese, English
 * and number. setKeyboard swaps between them and rebuilds the side panel to suit the one now
 * shown. KeyActionListener.onKey is the entry point for key presses; it dispatches on the primary
 * code to delete handling, shift, keyboard switching, enter, the emoji view or text input. Chinese
 * keys go through processKey, which either commits Rime's text or pushes Rime's candidates to the
 * service's candidate bar, and updateCandidates then refills the side panel from DictionaryManager
 * based on Rime's input. onStartInput must run setImeOptions before setKeyboard so the keyboard
 * chosen for the editor is the one applied.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.emojicon.EmojiView;
import com.jalnelix.android.lib.emojicon.emoji.Emoji;
import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.model.Candidate;
import com.jalnelix.sword.ui.view.dialog.ImeDialogHelper;
import com.jalnelix.sword.ui.view.keyboard.t9left.ChineseLeftPanel;
import com.jalnelix.sword.ui.view.keyboard.t9left.LeftPanel;
import com.jalnelix.sword.ui.view.keyboard.t9left.NumberLeftPanel;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.DictionaryManager;
import com.jalnelix.sword.util.KeyInjector;
import com.jalnelix.sword.util.WDIMEWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九宫格键盘
 */
public class T9KeyboardView extends FrameLayout implements InputMethodView, WDIMEWindowManager.ViewLifecycleListener {

    /**
     * The key handlers decide the input mode by comparing this view's getKeyboard() with the three
     * keyboard fields, not by reading currentKeyboard.
     */
    private WDIMEKeyboardView keyboardView;
    /**
     * The three keyboards are built once in initViews and are compared by identity everywhere.
     * setKeyboard only rebuilds the side panel for these exact instances, so any other T9Keyboard
     * would be shown with the old panel left in place.
     */
    private T9Keyboard chineseKeyboard;
    private T9Keyboard englishKeyboard;
    private T9Keyboard numberKeyboard;
    private T9Keyboard currentKeyboard;
    /**
     * After any setKeyboard call with one of the three keyboards, this holds exactly one child,
     * because removeAllViews runs before addView. Readers take getChildAt(0) and check instanceof
     * LeftPanel, so an empty container is skipped without error.
     */
    private FrameLayout leftPanel;

    /**
     * These are the side-panel items on the English keyboard. The list is fixed-size because it
     * comes from Arrays.asList.
     */
    private List asciiPunctuation = Arrays.asList(",", ".", "?", "!", "/", ":", ";");
    /**
     * This is the fallback for the Chinese side panel whenever there is no composing input, or the
     * dictionary finds no words for it.
     */
    private List fullWidthPunctuation = Arrays.asList("，", "。", "？", "！", "/", ":", "；");
    /**
     * These are the items given to the number keyboard's side panel.
     */
    private List operatorSymbols = Arrays.asList("+", "-", "*", "/", "%");

    /**
     * Both constructors end in initViews, so XML-inflated and styled instances start in the same
     * state.
     */
    public T9KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public T9KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The English keyboard is the starting keyboard until onStartInput picks one from the editor's
     * input type. leftPanel and keyboardView must be looked up before the setKeyboard call at the
     * end, because setKeyboard uses both.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_keyboard_t9, this);
        leftPanel = (FrameLayout) findViewById(R.id.keyboard_t9_left);
        keyboardView = ((WDIMEKeyboardView) findViewById(R.id.keyboard_t9));
        keyboardView.setOnKeyboardActionListener(new KeyActionListener());
        chineseKeyboard = new T9Keyboard(getContext(), R.xml.t9_zh);
        englishKeyboard = new T9Keyboard(getContext(), R.xml.t9_en);
        numberKeyboard = new T9Keyboard(getContext(), R.xml.t9_number);
        currentKeyboard = englishKeyboard;
        setKeyboard(currentKeyboard);
    }

    public FrameLayout getLeftPanel() {
        return leftPanel;
    }

    /**
     * A null keyboard is ignored. isSwitchFromChinese is read before currentKeyboard is replaced,
     * so it reflects the previous keyboard. For example, going from Chinese to number passes true
     * to the number panel. The panel is rebuilt on every call, even when the same keyboard is set
     * again, so the earlier panel and its listener are dropped.
     */
    public void setKeyboard(T9Keyboard keyboard) {
        if (keyboard != null) {
            boolean isSwitchFromChinese = this.currentKeyboard == chineseKeyboard;
            this.currentKeyboard = keyboard;
            keyboardView.setKeyboard(currentKeyboard);
            if (currentKeyboard == englishKeyboard) {
                // 设置为英文键盘
                leftPanel.removeAllViews();
                // The English side panel is a ChineseLeftPanel loaded with ASCII punctuation. Its
                // listener commits only picks that are not flagged as candidates, so candidate
                // picks do nothing here.
                ChineseLeftPanel chineseLeftPanel = new ChineseLeftPanel(getContext());
                // 左侧栏显示英文编辑模式下常用标点符号
                chineseLeftPanel.setItems(false, asciiPunctuation);
                chineseLeftPanel.setOnItemPickedListener(new LeftPanel.ItemPickListener() {
                    @Override
                    public void onItemPicked(boolean fromCandidateList, String item) {
                        if (!fromCandidateList) {
                            ClipboardUtil.commitText(item);
                        }
                    }
                });
                leftPanel.addView(chineseLeftPanel);
            } else if (currentKeyboard == chineseKeyboard) {
                // In the Chinese panel, non-candidate picks are committed directly. Candidate
                // picks are replayed into Rime so the picked word becomes part of the composition.
                leftPanel.removeAllViews();
                ChineseLeftPanel chineseLeftPanel = new ChineseLeftPanel(getContext());
                chineseLeftPanel.setItems(false, Arrays.asList("，", "。", "？", "！", "/", ":", "；"));
                chineseLeftPanel.setOnItemPickedListener(new LeftPanel.ItemPickListener() {
                    @Override
                    public void onItemPicked(boolean fromCandidateList, String item) {
                        if (!fromCandidateList) {
                            // 非候选词（如单击标点等）直接上屏
                            ClipboardUtil.commitText(item);
                        } else {
                            // When Rime has no composition, a candidate pick has no effect.
                            if (Rime.isComposing()) {
                                // 如果存在正在编辑的词组
                                KeyInjector.restoreInput(KeyInjector.inputBeforeSelection(Rime.getInput()));

                                // 按所选词的长度发送空格
                                for (int i = 0; i < item.length(); i++) {
                                    KeyInjector.sendSpace();
                                }

                                // 逐字输出所选词
                                for (int i = 0; i < item.length(); i++) {
                                    KeyInjector.sendChar(item.charAt(i));
                                }

                                // 输出分词标记
                                KeyInjector.sendChar('\'');

                                KeyInjector.flush();

                                // Both panels are refreshed only if the replay leaves Rime with
                                // candidates. The side-panel logic below is the same decision
                                // chain that updateCandidates uses, but it goes through this
                                // view's own leftPanel field.
                                if (Rime.hasCandidates()) {
                                    // 候选词
                                    List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(0, 15);
                                    // 输入串
                                    String input = Rime.getInput();
                                    if (TextUtils.isEmpty(input)) {
                                        // 没有正在输入的词组，左侧候选词列表显示符号
                                        View leftPanel = T9KeyboardView.this.leftPanel.getChildAt(0);
                                        if (leftPanel instanceof LeftPanel) {
                                            ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                                        }
                                    } else {
                                        // Text before getRealInputStart is cut off, so only the
                                        // part still being typed decides the side-panel words.
                                        String realInput = input.substring(KeyInjector.getRealInputStart(input));

                                        if (TextUtils.isEmpty(realInput)) {
                                            // 取真实输入串后为空，左侧显示符号
                                            View leftPanel = T9KeyboardView.this.leftPanel.getChildAt(0);
                                            if (leftPanel instanceof LeftPanel) {
                                                ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                                            }
                                        } else {
                                            // 有正在输入的词组，需要去掉其中的分词信息
                                            realInput = realInput.replaceAll(" ", "");
                                            if (TextUtils.isEmpty(realInput)) {
                                                // 去掉分词信息后为空，左侧显示符号
                                                View leftPanel = T9KeyboardView.this.leftPanel.getChildAt(0);
                                                if (leftPanel instanceof LeftPanel) {
                                                    ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                                                }
                                            } else {
                                                // 有词组编辑的情况下，需要在左侧显示候选词列表，内容看输入串
                                                // 最多取前6个字符
                                                String pinyin = realInput.substring(0, Math.min(realInput.length(), 6));
                                                // A null or empty result falls through to the
                                                // punctuation branch below.
                                                List<Candidate> wordList = DictionaryManager.getInstance().queryWords(pinyin);

                                                if (wordList != null && wordList.size() > 0) {
                                                    List<String> list = new ArrayList<>();
                                                    for (Candidate model : wordList) {
                                                        list.add(model.getWord());
                                                    }
                                                    View leftPanel = T9KeyboardView.this.leftPanel.getChildAt(0);
                                                    if (leftPanel instanceof LeftPanel) {
                                                        ((LeftPanel) leftPanel).setItems(true, list);
                                                    }
                                                } else {
                                                    // 没有匹配的词，左侧候选词列表显示符号
                                                    View leftPanel = T9KeyboardView.this.leftPanel.getChildAt(0);
                                                    if (leftPanel instanceof LeftPanel) {
                                                        ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // 候选词栏
                                    WDIMEService.getInstance().getCandidateBar().setCandidates(input, candidates);
                                }
                            }
                        }
                    }
                });
                leftPanel.addView(chineseLeftPanel);
            } else if (currentKeyboard == numberKeyboard) {
                leftPanel.removeAllViews();
                // The number panel is sized from the number keyboard's row height.
                NumberLeftPanel numberLeftPanel = new NumberLeftPanel(getContext(), currentKeyboard.getRowHeight());
                numberLeftPanel.setItems(isSwitchFromChinese, operatorSymbols);
                numberLeftPanel.setOnItemPickedListener(new LeftPanel.ItemPickListener() {
                    @Override
                    public void onItemPicked(boolean fromCandidateList, String item) {
                        // A non-empty item is committed as text. An empty item acts as a back key:
                        // with fromCandidateList true it returns to the Chinese keyboard,
                        // otherwise to the English one.
                        if (!TextUtils.isEmpty(item)) {
                            ClipboardUtil.commitText(item);
                        } else if (fromCandidateList) {
                            // This re-enters setKeyboard, which removes this panel and builds the
                            // Chinese panel in its place.
                            setKeyboard(chineseKeyboard);
                        } else {
                            setKeyboard(englishKeyboard);
                        }
                    }
                });
                leftPanel.addView(numberLeftPanel);
            }
        }
    }

    /**
     * These two overrides only call super.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Show, hide and destroy events are forwarded unchanged to the inner keyboard view.
     */
    @Override
    public void onShown() {
        keyboardView.onShown();
    }

    @Override
    public void onHidden() {
        keyboardView.onHidden();
    }

    @Override
    public void onDestroyed() {
        keyboardView.onDestroyed();
    }

    /**
     * Order matters here. setImeOptions assigns currentKeyboard directly from the EditorInfo, and
     * setKeyboard then applies it. Because currentKeyboard is already replaced, the
     * isSwitchFromChinese check inside setKeyboard compares against the new keyboard. So a number
     * field opened here gives the number panel false.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        keyboardView.onStartInput(attribute, restarting);
        setImeOptions(attribute);
        // 应用根据输入类型选择的键盘
        setKeyboard(currentKeyboard);
        // A restart keeps the current input view. Only a fresh start asks the service to refresh
        // it.
        if (!restarting) {
            // 非重新启动时重置输入视图
            WDIMEService.getInstance().refreshInputView();
        }
    }

    /**
     * Key code 65307 is sent to Rime before switching, flagged as Chinese only when leaving the
     * Chinese keyboard. The switch goes to Chinese only from English; any other keyboard,
     * including the number keyboard, goes to English.
     */
    @Override
    public void toggleLanguage() {
        Keyboard keyboard = keyboardView.getKeyboard();
        sendKey(65307, 0, keyboard == chineseKeyboard);
        setKeyboard(keyboard == englishKeyboard ? chineseKeyboard : englishKeyboard);
    }

    /**
     * This only acts on the English keyboard. It flips the shift state, swaps the shift key's icon
     * to match, and rewrites every non-empty key label in place to upper or lower case, so the
     * drawn keys change case. Keys without labels are left alone.
     */
    private void toggleShift() {
        Keyboard keyboard = keyboardView.getKeyboard();

        if (englishKeyboard == keyboard) {
            keyboardView.setShifted(!keyboardView.isShifted());
            int shiftKeyIndex = keyboard.getShiftKeyIndex();
            List<Keyboard.Key> keys = keyboard.getKeys();
            keys.get(shiftKeyIndex).icon = ContextCompat.getDrawable(getContext(),
                    keyboardView.isShifted() ? R.drawable.keyboard_key_shifted : R.drawable.keyboard_key_shift);

            for (Keyboard.Key key : keys) {
                if (!TextUtils.isEmpty(key.label)) {
                    if (keyboardView.isShifted()) {
                        key.label = key.label.toString().toUpperCase();
                    } else {
                        key.label = key.label.toString().toLowerCase();
                    }
                }
            }
        }
    }

    /**
     * This is used for keys on keyboards other than Chinese and English. Upper-casing needs both
     * the input view to be shown and shift to be on. Example: 97 becomes 65, which commits "A".
     * The char cast keeps only the low 16 bits of the code.
     */
    private void commitKey(int primaryCode, int[] keyCodes) {
        if (WDIMEService.getInstance().isInputViewShown()) {
            if (keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        ClipboardUtil.commitText(String.valueOf((char) primaryCode));
    }

    /**
     * 处理删除键
     *
     * @param isOnChinese 是否中文输入状态
     */
    private void handleChineseKey(boolean isOnChinese) {
        if (isOnChinese) {
            String keyEnInput = Rime.getInput();
            if (!KeyInjector.isPinyinOnly(keyEnInput) && KeyInjector.endsWithDigit(keyEnInput)) {
                // 输入串以数字结尾时，自行处理删除
                String keyEnTotal = Rime.getInput();
                if (!TextUtils.isEmpty(keyEnTotal)) {
                    // Rime is restored without the trailing digits, then backspaced once per digit
                    // plus once more. Example: a trailing "123" means four backspace calls.
                    String restNumber = KeyInjector.getTrailingDigits(keyEnTotal);
                    if (!TextUtils.isEmpty(restNumber)) {
                        // 清空rime中之前编辑的数字字符串
                        KeyInjector.restoreInput(KeyInjector.inputWithoutTrailingDigits(keyEnTotal));
                        for (int i = 0; i < restNumber.length(); i++) {
                            Rime.backspace();
                        }
                        Rime.backspace();

                        // 查找常用词汇
                        String longWord = DictionaryManager.getInstance().queryCommonWord(restNumber);
                        if (!TextUtils.isEmpty(longWord)) {
                            // 输入常用词，长度不超过数字串
                            for (int i = 0; i < longWord.length() && i < restNumber.length(); i++) {
                                KeyInjector.sendChar(longWord.charAt(i));
                            }
                            KeyInjector.flush();

                            if (Rime.hasCandidates()) {
                                // 候选词
                                List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(0, 15);

                                // 更新候选词
                                updateCandidates();
                                WDIMEService.getInstance().getCandidateBar().setCandidates(Rime.getInput(), candidates);
                                // This is the only early return in the digit path. If there is no
                                // common word or no candidates, control falls through to the
                                // delete key event below.
                                return;
                            }
                        }
                    }
                }

                WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                return;
            }

            // If Rime handles key code 65288, the last character of its remaining input is
            // backspaced and fed back through processKey so candidates are recomputed. Example: if
            // the input is now "ab", 'b' is backspaced and processed again.
            if (processKey(65288, 0, true, true)) {
                // 将当前输入串的最后一个字符删除后重新输入到Rime，以刷新最新的候选词
                String keyEnTotal = Rime.getInput();
                if (!TextUtils.isEmpty(keyEnTotal)) {
                    char c = keyEnTotal.charAt(keyEnTotal.length() - 1);
                    Rime.backspace();
                    processKey(c, 0, true, true);
                }
            } else {
                WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        } else {
            // Off the Chinese keyboard, Rime gets the same key code first. The editor only gets a
            // delete key when Rime does not handle it.
            if (!sendKey(65288, 0, isOnChinese)) {
                WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    /**
     * This is the plain form of processKey, without the candidate-bar preference on commit.
     */
    public boolean sendKey(int keyCode, int mask, boolean isChineseKeyboard) {
        return processKey(keyCode, mask, isChineseKeyboard, false);
    }

    /**
     * Returns true only when Rime accepts the key and then either has a commit or has candidates.
     * An accepted key that yields neither returns false, which is what makes callers fall back to
     * a delete, Enter or raw commit.
     */
    public boolean processKey(int keyCode, int mask, boolean isChineseKeyboard, boolean handleWeiChatCornerCase) {
        boolean isSuccess = false;

        if (Rime.process_key(keyCode, mask)) {
            if (Rime.hasCommit()) {

                // When this option is set, the candidate bar's preedit string, with spaces
                // removed, is committed in place of Rime's commit text. If it is empty before or
                // after removing spaces, Rime's commit text is used instead.
                if (handleWeiChatCornerCase) {
                    // 优先上屏候选栏中的预编辑串
                    String keyBoardCandidateBar = WDIMEService.getInstance().getCandidateBar().getRealPreeditString();
                    if (!TextUtils.isEmpty(keyBoardCandidateBar)) {
                        keyBoardCandidateBar = keyBoardCandidateBar.replaceAll(" ", "");
                        if (!TextUtils.isEmpty(keyBoardCandidateBar)) {
                            ClipboardUtil.commitText(keyBoardCandidateBar);
                            // 清空正在输入的内容
                            Rime.clearComposition();
                            WDIMEService.getInstance().getCandidateBar().reset(true);
                            // 候选词同时需要重新计算
                            updateCandidates();
                            return true;
                        }
                    }
                }

                // 上屏Rime提交的文字
                ClipboardUtil.commitText(Rime.getCommitText());
                Rime.clearComposition();
                WDIMEService.getInstance().getCandidateBar().reset(true);

                // 候选词同时需要重新计算
                updateCandidates();
                isSuccess = true;
            } else if (Rime.hasCandidates()) {
                // 组词状态，需要显示候选词
                List<Rime.RimeCandidate> candidates = Rime.get_candidate_list(0, 15);
                // 输入串
                String input = Rime.getInput();
                // 候选词同时需要重新计算
                if (isChineseKeyboard) {
                    updateCandidates();
                }
                WDIMEService.getInstance().getCandidateBar().setCandidates(input, candidates);
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * The input class picks the keyboard. The password check then runs whatever the class was and
     * overrides the choice with English. Example: TYPE_CLASS_TEXT with
     * TYPE_TEXT_VARIATION_PASSWORD first picks Chinese, then switches to English. The chosen
     * keyboard then receives the editor's imeOptions.
     */
    private void setImeOptions(EditorInfo editorInfo) {
        // type
        int type = editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS;
        // variation
        int variation = editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION;

        switch (type) {
            case EditorInfo.TYPE_CLASS_NUMBER:
                currentKeyboard = numberKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_DATETIME:
                currentKeyboard = numberKeyboard;
                break;
            case 16:
                currentKeyboard = numberKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                currentKeyboard = numberKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_TEXT:
                currentKeyboard = chineseKeyboard;
                break;
            case 128:
                currentKeyboard = englishKeyboard;
                break;
            default:
                currentKeyboard = chineseKeyboard;
                break;
        }

        // 密码类输入框使用英文键盘
        switch (variation) {
            case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
            case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                currentKeyboard = englishKeyboard;
                break;
            default:
                break;
        }

        // Only the keyboard chosen above gets the imeOptions. The other keyboards keep whatever
        // they had before.
        currentKeyboard.setImeOptions(editorInfo.imeOptions);
    }

    /**
     * Nothing changes while the service's keyboard container is locked. The panel is reached
     * through the service's container rather than this view's field, so its result depends on the
     * T9 view the container holds.
     */
    public void updateCandidates() {
        if (!WDIMEService.getInstance().getKeyboardContainer().isLocked()) {
            // 键盘没有处于锁定状态才需要更新候选词
            // 更新左侧候选词
            String keyEnTotal = Rime.getInput();

            if (TextUtils.isEmpty(keyEnTotal)) {
                // 没有正在输入的词组，左侧候选词列表显示符号
                View leftPanel = WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().getLeftPanel().getChildAt(0);
                if (leftPanel instanceof LeftPanel) {
                    ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                }
            } else {
                // Everything before getRealInputStart is dropped. If nothing remains, or only
                // spaces remain, the panel falls back to full-width punctuation.
                String realInput = keyEnTotal.substring(KeyInjector.getRealInputStart(keyEnTotal));

                if (TextUtils.isEmpty(realInput)) {
                    // 取真实输入串后为空，左侧显示符号
                    View leftPanel = WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().getLeftPanel().getChildAt(0);
                    if (leftPanel instanceof LeftPanel) {
                        ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                    }
                } else {
                    // 有正在输入的词组，需要去掉其中的分词信息
                    realInput = realInput.replaceAll(" ", "");
                    if (TextUtils.isEmpty(realInput)) {
                        // 去掉分词信息后为空，左侧显示符号
                        View leftPanel = WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().getLeftPanel().getChildAt(0);
                        if (leftPanel instanceof LeftPanel) {
                            ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                        }
                    } else {
                        // 有词组编辑的情况下，需要在左侧显示候选词列表，内容看输入串
                        // 最多取前6个字符
                        String pinyin = realInput.substring(0, Math.min(realInput.length(), 6));
                        List<Candidate> wordList = DictionaryManager.getInstance().queryWords(pinyin);

                        // A null or empty word list shows punctuation. Otherwise each candidate's
                        // word becomes a panel item, flagged as a candidate.
                        if (wordList != null && wordList.size() > 0) {
                            List<String> list = new ArrayList<>();
                            for (Candidate model : wordList) {
                                list.add(model.getWord());
                            }
                            View leftPanel = WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().getLeftPanel().getChildAt(0);
                            if (leftPanel instanceof LeftPanel) {
                                ((LeftPanel) leftPanel).setItems(true, list);
                            }
                        } else {
                            // 没有匹配的词，左侧候选词列表显示符号
                            View leftPanel = WDIMEService.getInstance().getKeyboardContainer().getT9KeyboardView().getLeftPanel().getChildAt(0);
                            if (leftPanel instanceof LeftPanel) {
                                ((LeftPanel) leftPanel).setItems(false, fullWidthPunctuation);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each callback calls the base listener first, then does its own handling.
     */
    private class KeyActionListener extends BaseKeyActionListener {

        /**
         * Every press plays key feedback. Key preview is off for every key on the Chinese
         * keyboard, and for negative codes, 10 and 32 on the others; it is on for everything else.
         */
        @Override
        public void onPress(int primaryCode) {
            super.onPress(primaryCode);
            WDIMEService.getInstance().playKeyFeedback(keyboardView);
            if (keyboardView.getKeyboard() == chineseKeyboard) {
                keyboardView.setPreviewEnabled(false);
            } else if (primaryCode < 0 || primaryCode == 10 || primaryCode == 32) {
                keyboardView.setPreviewEnabled(false);
            } else {
                keyboardView.setPreviewEnabled(true);
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            super.onKey(primaryCode, keyCodes);

            // Codes are checked in order: delete, shift, language switch, number switch, clear,
            // the dialog key, enter, emoji, and finally ordinary text.
            if (primaryCode == -5) {
                // 删除键
                boolean isOnChinese;
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == chineseKeyboard) {
                    isOnChinese = true;
                } else {
                    isOnChinese = false;
                }

                // A delete on the English keyboard with keyCodes starting with -5 marks the last
                // character before the cursor as the composing region and replaces it with nothing.
                if (keyboard == englishKeyboard && keyCodes != null && keyCodes.length > 0 && keyCodes[0] == -5) {
                    // 英文键盘下，将光标前的最后一个字符设为组词区域
                    InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
                    if (ic != null) {
                        // All text before the cursor is requested. A null connection, or a null or
                        // empty result, leaves the editor untouched.
                        CharSequence content = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                        if (content != null && content.length() > 0) {
                            // The range covers the last character before the cursor.
                            ic.setComposingRegion(content.length() - 1, content.length());
                            ic.commitText("", 1);
                        }
                    }
                } else {
                    handleChineseKey(isOnChinese);
                }
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                toggleShift();
            } else if (primaryCode == -101) {
                // 中英文切换键
                boolean isOnChinese;
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == chineseKeyboard) {
                    isOnChinese = true;
                } else {
                    isOnChinese = false;
                }

                // Key code 65307 goes to Rime before the switch. English goes to Chinese; Chinese
                // and number both go to English, and each switch is logged as an event.
                sendKey(65307, 0, isOnChinese);

                if (keyboard == englishKeyboard) {
                    setKeyboard(chineseKeyboard);
                    Analytics.onEvent("switch_to_chinese");
                } else {
                    setKeyboard(englishKeyboard);
                    Analytics.onEvent("switch_to_english");
                }
            } else if (primaryCode == -2) {
                // 数字切换键
                boolean isOnChinese;
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == chineseKeyboard) {
                    isOnChinese = true;
                } else {
                    isOnChinese = false;
                }

                // Both branches select the number keyboard. setKeyboard records whether the switch
                // came from Chinese through isSwitchFromChinese.
                sendKey(65307, 0, isOnChinese);

                if (keyboard == chineseKeyboard) {
                    setKeyboard(numberKeyboard);
                } else {
                    setKeyboard(numberKeyboard);
                }
            } else if (primaryCode == -102) {
                // 清除键，重置输入状态
                boolean isOnChinese;
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == chineseKeyboard) {
                    isOnChinese = true;
                } else {
                    isOnChinese = false;
                }

                // This key only sends code 65307 to Rime, flagged Chinese when on the Chinese
                // keyboard; the keyboard is not changed.
                sendKey(65307, 0, isOnChinese);
            } else if (primaryCode == -103) {
                // The dialog is shown against the service's current input view.
                ImeDialogHelper.show(WDIMEService.getInstance().getInputView());
            } else if (primaryCode == 10) {
                // 回车键
                if (keyboardView.getKeyboard() == chineseKeyboard) {
                    // 上屏
                    if (!processKey(65293, 0, true, true)) {
                        // 没有可上屏的内容时，执行输入框的动作或发送回车
                        int imeOptions = WDIMEService.getInstance().getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        switch (imeOptions) {
                            case EditorInfo.IME_ACTION_SEND:
                            case EditorInfo.IME_ACTION_GO:
                            case EditorInfo.IME_ACTION_NEXT:
                            case EditorInfo.IME_ACTION_DONE:
                            case EditorInfo.IME_ACTION_SEARCH:
                                WDIMEService.getInstance().performEditorAction(imeOptions);
                                break;
                            default:
                                WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                                break;
                        }
                    }
                } else {
                    // Off the Chinese keyboard, Rime is skipped and the same action-or-Enter
                    // choice is made directly.
                    int imeOptions = WDIMEService.getInstance().getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    switch (imeOptions) {
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_SEARCH:
                            WDIMEService.getInstance().performEditorAction(imeOptions);
                            break;
                        default:
                            WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                            break;
                    }
                }
            } else if (primaryCode == -3) {
                // emoji表情键

                EmojiView emojiView = new EmojiView(getContext());
                emojiView.initialize();
                emojiView.setOnEmojiClickedListener(new EmojiView.OnEmojiClickedListener() {
                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                        ClipboardUtil.commitText(emoji.getEmoji());

                        // 微信粘贴板功能
                        if (WDIMEService.getInstance().isWeChatEditor()) {
                            // For the WeChat editor a space is put on the clipboard and pasted
                            // right after the emoji is committed.
                            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(" ");

                            InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
                            if (ic != null) {
                                ic.performContextMenuAction(android.R.id.paste);
                            }
                        }
                    }
                });

                emojiView.setOnReturnClickedListener(new EmojiView.OnReturnClickedListener() {
                    @Override
                    public void onReturnClicked(View v) {
                        WDIMEService.getInstance().refreshInputView();
                    }
                });

                emojiView.setOnDeleteClickedListener(new EmojiView.OnDeleteClickedListener() {
                    @Override
                    public void onDeleteClicked(View v) {
                        WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    }
                });

                // The emoji view takes the current input view's size. Minimums are set before
                // attaching it, and layout params can be null until it is attached, hence the null
                // check after setInputView.
                int h = WDIMEService.getInstance().getInputViewHeight();
                int w = WDIMEService.getInstance().getInputViewWidth();

                emojiView.setMinimumHeight(h);
                emojiView.setMinimumWidth(w);
                WDIMEService.getInstance().setInputView(emojiView);

                ViewGroup.LayoutParams params = emojiView.getLayoutParams();
                if (params != null) {
                    params.height = h;
                    params.width = w;
                    emojiView.setLayoutParams(params);
                }

                Analytics.onEvent("switch_emoji");
            } else {
                // Ordinary keys are handled by keyboard: Chinese goes to Rime with a raw fallback,
                // English goes through the InputConnection, and any other keyboard goes through
                // commitKey.
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == chineseKeyboard) {
                    // Example: 'a' (97) or '5' (53) is committed as-is without passing through
                    // Rime.
                    if ((primaryCode >= 'a' && primaryCode <= 'z') || (primaryCode >= '0' && primaryCode <= '9')) {
                        // 小写字母和数字直接上屏
                        ClipboardUtil.commitText(String.valueOf((char) primaryCode));
                    } else {
                        // Any other code goes to Rime first. If Rime does not handle it, the
                        // code's character is committed as typed.
                        if (!sendKey(primaryCode, 0, true)) {
                            // 如果发送原键码，rime没有处理，直接当做键盘输入文字处理
                            ClipboardUtil.commitText(String.valueOf((char) primaryCode));
                        }
                    }
                } else if (keyboard == englishKeyboard) {
                    // 英文键盘，直接通过InputConnection上屏，不经过剪贴板
                    InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
                    // With no input connection the key is dropped. Upper-casing again needs both
                    // the input view to be shown and shift to be on.
                    if (ic != null) {
                        if (WDIMEService.getInstance().isInputViewShown()) {
                            if (keyboardView.isShifted()) {
                                primaryCode = Character.toUpperCase(primaryCode);
                            }
                        }
                        // The character is set as composing text and then finished at once, so it
                        // lands in the editor as committed text.
                        ic.setComposingText("" + (char) primaryCode, 1);
                        ic.finishComposingText();
                    }
                } else {
                    commitKey(primaryCode, keyCodes);
                }
            }
        }
    }

}
