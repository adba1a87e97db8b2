/*
 * Runs a keyboard bar with three modes: a navigation toolbar (type 1), a candidate list (type 2)
 * and an association list (type 3). setBarType switches between them, running a hide hook for the
 * old mode and a show hook for the new one. Touches arrive as action/data string pairs. Chosen
 * candidates go to the Rime engine, and WDIMEService gets the committed text, while the engine's
 * new candidates and pre-edit refill the bar. After a commit, follow-on words are looked up from
 * InputHistory and shown, or the bar falls back to the toolbar. The bar also saves the keyboard
 * view's scroll type while candidates are shown and puts it back afterwards.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.android.lib.keyboard.view.candidates.BarView;
import com.jalnelix.android.lib.toolbar.ToolbarItem;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.keyboard.ControlService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.InputHistory;
import com.jalnelix.sword.keyboard.util.InputPerformanceTracker;
import com.jalnelix.sword.keyboard.util.rime.PinyinUtil;

import java.util.List;

/**
 * 自定义工具栏（导航栏、候选词栏、联想词栏）
 */
public class WDIMEBarView extends BarView implements ControlService.ViewLifecycle {

    /**
     * Holds the value last passed to setBarType. It starts at -1, so the very first call runs the
     * show hook for its type.
     */
    private int barType = -1;
    /**
     * Holds the keyboard view's scroll type from before the candidate bar appeared; -1 means there
     * is nothing to restore.
     */
    private int savedScrollType = -1;

    public WDIMEBarView(Context context) {
        super(context);
    }

    @Override
    public void setBarType(int barType) {
        // This must be read before the field is overwritten, or every transition would look like a
        // repeat of the same type.
        int oldBarType = this.barType;
        super.setBarType(barType);
        this.barType = barType;

        // 1: 导航栏, 2: 候选词栏, 3: 联想词栏, -1: 尚未设置
        if (oldBarType == 2 && oldBarType != barType) {
            onCandidateBarHidden();
            applyBarType(barType);
        } else if (oldBarType == 1 && oldBarType != barType) {
            onDefaultBarHidden();
            applyBarType(barType);
        } else if (oldBarType == 3 && oldBarType != barType) {
            onAssociationBarHidden();
            applyBarType(barType);
        } else if (oldBarType == -1) {
            applyBarType(barType);
        }
    }

    /**
     * Only types 1, 2 and 3 have show hooks; any other value does nothing.
     */
    private void applyBarType(int barType) {
        if (barType == 2) {
            onCandidateBarShown();
        } else if (barType == 1) {
            onDefaultBarShown();
        } else if (barType == 3) {
            onAssociationBarShown();
        }
    }

    /**
     * Navigation Bar
     *
     * @param action 事件类型
     * @param data   数据
     * @return 始终返回 true
     */
    @Override
    protected boolean onNavigation(String action, String data) {
        // A "release" with any data other than "finish" falls into "list" handling, which treats
        // the data as an item index.
        switch (action) {
            case "release": {
                // 关闭键盘
                if (TextUtils.equals(data, "finish")) {
                    WDIMEService.getInstance().onClose();
                    break;
                }
                // fall through
            }
            case "list": {
                // Data that does not parse gives -1, and the bounds check then ignores it. For
                // example, "2" with five items selects item 2, while "x" selects nothing.
                int index = AndroidUtils.parseIntOrDefault(data, -1);
                List<ToolbarItem> list = getNavigationView().getData();
                if (list != null && index >= 0 && index < list.size()) {
                    ToolbarItem item = list.get(index);
                    selectToolbarItem(index, item);
                }
                break;
            }
        }

        return true;
    }

    /**
     * Candidate Bar（候选词栏）
     *
     * @param action 事件类型
     * @param data   数据
     * @return 始终返回 true
     */
    @Override
    protected boolean onCandidate(String action, String data) {
        switch (action) {
            case "release": {
                if (TextUtils.equals(data, "diction")) {
                    List<Candidate> candidates = getCandidateView().getData();
                    // Only the first candidate decides which panel opens: the write panel if it is
                    // a keyboard-write candidate, the full list otherwise.
                    if (candidates != null && (candidates.size() > 0 && candidates.get(0).isKeyboardWrite())) {
                        WDIMEService.getInstance().getKeyboardView().showWriteCandidates();
                    } else {
                        WDIMEService.getInstance().getKeyboardView().showAllCandidates();
                    }
                    break;
                }
                // fall through
            }
            // Reached by a "list" action and by any "release" other than "diction". After
            // selecting, it falls into the refresh case.
            case "list": {
                int index = AndroidUtils.parseIntOrDefault(data, -1);
                List<Candidate> list = getCandidateView().getData();
                if (list != null && index >= 0 && index < list.size()) {
                    Candidate item = list.get(index);
                    selectCandidate(index, item);
                }
                // fall through
            }
            case "refresh": {
                // Because the data on the fall-through path is an index string, this check stops a
                // selection from also loading more candidates.
                if (TextUtils.equals(data, "refresh")) {
                    // 刷新
                    refreshCandidates();
                }
                break;
            }
        }

        return true;
    }

    private void refreshCandidates() {
        List<Candidate> candidates = getCandidateView().getData();
        if (candidates != null) {
            // The count already in the view is passed to Rime along with 20 (20 shown gives
            // getCandidates(20, 20)). The result goes through updateCandidates, which adds data
            // without the reset that setCandidates does.
            List<Rime.RimeCandidate> candidateList =
                    Rime.getCandidates(candidates.size(), 20);
            updateCandidates(candidateList);
        }
    }

    /**
     * Suggestion Bar（联想词栏）
     *
     * @param action 事件类型
     * @param data   数据
     * @return 始终返回 true
     */
    @Override
    protected boolean onAssociation(String action, String data) {
        switch (action) {
            // "close" wipes both Rime input and the input history before showing the toolbar, so
            // later associations start from nothing. Any other release data is handled as a list
            // index.
            case "release": {
                // 隐藏联想条
                if (TextUtils.equals(data, "close")) {
                    // 清输入缓存数据
                    clearRimeInput();
                    InputHistory.getInstance().clear();
                    // 隐藏联想条
                    showDefaultBar();
                    break;
                }
                // fall through
            }
            case "list": {
                int index = AndroidUtils.parseIntOrDefault(data, -1);
                List<Candidate> list = getAssociationView().getData();
                if (list != null && index >= 0 && index < list.size()) {
                    Candidate item = list.get(index);
                    // The chosen association is committed through onTextCommitted, which may show
                    // a further round of associations.
                    onTextCommitted(item.getContent());
                }
                break;
            }
            case "refresh": {
                if (TextUtils.equals(data, "refresh")) {
                    getAssociationView().addData(null);
                }
                break;
            }
        }
        return true;
    }


    private void selectToolbarItem(int index, ToolbarItem item) {
        WDIMEService.getInstance().selectMenu(index);
    }

    private void selectCandidate(int index, Candidate item) {
        // The flags are checked in a fixed order, so a candidate with several flags takes the
        // first match. Hand-written and keyboard-written candidates are committed the same way.
        if (item.isCorrect()) {
            commitCorrectCandidate(index, item);
        } else if (item.isPrefixAssociation()) {
            commitPrefixCandidate(index, item);
        } else if (item.isHandWrite()) {
            commitWrittenCandidate(index, item);
        } else if (item.isKeyboardWrite()) {
            commitWrittenCandidate(index, item);
        } else {
            commitPlainCandidate(index, item);
        }
    }

    private void commitPlainCandidate(int index, Candidate item) {
        List<Candidate> candidates = getCandidateView().getData();
        if (candidates != null) {
            // This counts every correction and prefix candidate in the whole current list, not
            // only the chosen one.
            for (Candidate candidate : candidates) {
                if (candidate != null && candidate.isCorrect()) {
                    InputPerformanceTracker.getInstance().onCorrectionUsed();
                    continue;
                }
                if (candidate != null && candidate.isPrefixAssociation()) {
                    InputPerformanceTracker.getInstance().onLenovoUsed();
                    continue;
                }
            }
        }

        // The tracker gets the list position and the content length (0 for null content), while
        // Rime gets item.getIndex().
        InputPerformanceTracker.getInstance().recordCandidate(index,
                item.getContent() == null ? 0 : item.getContent().length());
        int candidateIndex = item.getIndex();
        Rime.select_candidate(candidateIndex);
        com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClickWithParams("candidate_select_index", new String[] {"index", candidateIndex + ""});
        // hasCommit is read before updateStatus. Text is committed only once Rime has stopped
        // composing, so a choice that covers only part of the pinyin commits nothing yet.
        boolean hasCommit = Rime.hasCommit();
        Rime.updateStatus();
        if (hasCommit && Rime.getCommitText() != null && !Rime.isComposing()) { WDIMEService.getInstance().commitText(Rime.getCommitText()); }

        WDIMEService.getInstance().getKeyboardView().refreshPinyinList();
        List<Rime.RimeCandidate> candidateList = Rime.getCandidates(0, 20);
        String preedit = Rime.getPreEdit();
        // letters left that spell nothing have no candidates: the toolbar shows, the pre-edit keeps them
        if (candidateList.isEmpty() && Rime.isComposing()) {
            showDefaultBar();
        } else {
            setCandidates(candidateList);
        }
        // In nine-key mode the keyboard view gets both the pre-edit and the candidates; otherwise
        // only the pre-edit is set.
        if (WDIMEService.getInstance().getKeyboardView().is9KeyMode()) {
            WDIMEService.getInstance().getKeyboardView().updateComposition(preedit, candidateList);
        } else {
            setPreEdit(preedit);
        }
    }

    private void commitWrittenCandidate(int index, Candidate item) {
        // Written candidates skip Rime entirely. The text is committed directly, passed to
        // HandWriteManager.recognize, and then associations are looked up.
        setPreEdit(null);
        // 上屏
        WDIMEService.getInstance().commitText(item.getContent());
        HandWriteManager.getInstance(getContext().getApplicationContext()).recognize(item.getContent());

        refreshAssociation();
    }

    // 联想
    private void commitPrefixCandidate(int index, Candidate item) {
        // Both the "used" and "shown" counts are bumped at selection. After that the engine flow
        // matches commitPlainCandidate step for step.
        InputPerformanceTracker.getInstance().onLenovoUsed();
        InputPerformanceTracker.getInstance().onLenovoShown();
        InputPerformanceTracker.getInstance().recordCandidate(index,
                item.getContent() == null ? 0 : item.getContent().length());
        int candidateIndex = item.getIndex();
        Rime.select_candidate(candidateIndex);
        com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClickWithParams("candidate_select_index", new String[] {"index", candidateIndex + ""});
        boolean hasCommit = Rime.hasCommit();
        Rime.updateStatus();
        if (hasCommit && Rime.getCommitText() != null && !Rime.isComposing()) { WDIMEService.getInstance().commitText(Rime.getCommitText()); }

        WDIMEService.getInstance().getKeyboardView().refreshPinyinList();
        List<Rime.RimeCandidate> candidateList = Rime.getCandidates(0, 20);
        String preedit = Rime.getPreEdit();
        if (candidateList.isEmpty() && Rime.isComposing()) {
            showDefaultBar();
        } else {
            setCandidates(candidateList);
        }
        if (WDIMEService.getInstance().getKeyboardView().is9KeyMode()) {
            WDIMEService.getInstance().getKeyboardView().updateComposition(preedit, candidateList);
        } else {
            setPreEdit(preedit);
        }

    }

    // 纠错
    private void commitCorrectCandidate(int index, Candidate item) {
        InputPerformanceTracker.getInstance().onCorrectionUsed();
        InputPerformanceTracker.getInstance().onCorrectionShown();
        InputPerformanceTracker.getInstance().recordCandidate(index,
                item.getContent() == null ? 0 : item.getContent().length());
        // Anything in the pre-edit before the cut index is committed ahead of the correction. For
        // example, with a cut index of 2 and pre-edit "我们wm", "我们" is kept as the prefix. A cut of
        // 0 or less, or a null pre-edit, gives an empty prefix.
        String preEdit = Rime.getPreEdit();
        int cutLength = PinyinUtil.indexOfFirstLetter(preEdit);
        String prefix = (cutLength > 0 && preEdit != null) ? preEdit.substring(0, cutLength) : "";
        WDIMEService.getInstance().commitText(prefix + item.getContent());
        // Keeps clearing until Rime reports no composition, so nothing of the corrected input is
        // left in the engine.
        while (Rime.isComposing()) {
            WDIMEService.getInstance().getKeyboardView().clearComposition();
        }

        refreshAssociation();
    }

    @Override
    protected boolean isHigher() {
        // The bar is higher only in write mode; a missing keyboard view counts as not higher.
        WDIMEKeyboardView keyboardView = WDIMEService.getInstance().getKeyboardView();
        return keyboardView != null && keyboardView.isWriteMode();
    }

    /**
     * 显示默认菜单模式
     */
    public void showDefaultBar() {
        clearPreEdit();
        setBarType(1);
    }

    /**
     * 拼音清空后重置面板到初始状态
     */
    public void resetCandidates() {
        clearPreEdit();
        // Empties the candidate view, then tries associations, which may end at the toolbar.
        getCandidateView().reset();
        getCandidateView().addData(null);
        refreshAssociation();
    }

    /**
     * 设置候选词(尽量保证 candidates 不为空数组)
     */
    public void setCandidates(List<? extends Candidate> candidates) {
        // An empty or null list never produces an empty candidate bar; it resets to associations
        // or the toolbar instead. When the bar is already type 2, setBarType runs no hook, so the
        // saved scroll type is not taken again.
        if (candidates == null || candidates.size() == 0) {
            resetCandidates();
            return;
        }
        getCandidateView().reset();
        getCandidateView().addData(candidates);
        setBarType(2);
    }

    /**
     * 更新候选词(尽量保证 candidates 不为空数组）
     */
    public void updateCandidates(List<Rime.RimeCandidate> candidates) {
        if (candidates == null || candidates.size() == 0) {
            // Unlike setCandidates, this never resets the view or changes the bar type, and it
            // turns an empty list into null.
            getCandidateView().addData(null);
        } else {
            getCandidateView().addData(candidates);
        }
    }

    /**
     * 清空preedit（筛子拼音）数据
     */
    public void clearPreEdit() {
        WDIMEKeyboardView keyboardView = WDIMEService.getInstance().getKeyboardView();
        // Does nothing when the service has no keyboard view.
        if (keyboardView != null) {
            keyboardView.setPreEdit(null);
        }
    }

    public void setPreEdit(String preEdit) {
        WDIMEKeyboardView keyboardView = WDIMEService.getInstance().getKeyboardView();
        if (keyboardView != null) {
            keyboardView.setPreEdit(preEdit);
        }
    }

    public void refreshAssociation() {
        clearPreEdit();

        // Empty history shows the toolbar. If the history ends in an ASCII letter or digit, the
        // toolbar is also shown and no lookup happens ("你好" is looked up, "abc1" is not).
        String queue = InputHistory.getInstance().getText();
        if (TextUtils.isEmpty(queue)) {
            showDefaultBar();
        } else {
            if (queue.length() > 0) {
                char last = queue.charAt(queue.length() - 1);
                if ((last >= 'a' && last <= 'z')
                        || (last >= 'A' && last <= 'Z')
                        || (last >= '0' && last <= '9')) {
                    // last character is alphanumeric
                    showDefaultBar();
                    return;
                }
            }

            List<Rime.RimeCandidate> candidates = Rime.getAssociations(queue, 20);
            // With no associations, Rime input is cleared before falling back, so stale input does
            // not linger behind the toolbar.
            if (candidates == null || candidates.size() == 0) {
                clearRimeInput();
                showDefaultBar();
            } else {
                getAssociationView().reset();
                getAssociationView().addData(candidates);
                setBarType(3);
            }
        }
    }

    /**
     * 上屏文本后 显示联想词
     *
     * @param text Rime上屏的某个字
     */
    public void onTextCommitted(String text) {
        // Empty text only shows the toolbar and commits nothing. Unlike refreshAssociation, this
        // has no ASCII check and uses getNextAssociations on the history.
        if (text == null || text.length() == 0) {
            showDefaultBar();
        } else {
            WDIMEService.getInstance().commitText(text);
            String queue = InputHistory.getInstance().getText();
            if (TextUtils.isEmpty(queue)) {
                showDefaultBar();
            } else {
                List<Rime.RimeCandidate> candidates = Rime.getNextAssociations(queue, 20);
                if (candidates == null || candidates.size() == 0) {
                    clearRimeInput();
                    showDefaultBar();
                } else {
                    getAssociationView().reset();
                    getAssociationView().addData(candidates);
                    setBarType(3);
                }
            }
        }
    }

    public void clearRimeInput() {
        Rime.clearInput();
    }

    private void onCandidateBarShown() {
        WDIMEKeyboardView keyboardView = WDIMEService.getInstance().getKeyboardView();
        if (keyboardView != null) {
            // The scroll type is saved only when a keyboard view exists. Keyboard-write candidates
            // get scroll type 3, and all others, or an empty list, get 2.
            savedScrollType = keyboardView.getScrollType();
            List<Candidate> candidates = getCandidateView().getData();
            if (candidates != null && candidates.size() > 0) {
                if (candidates.get(0).isKeyboardWrite()) {
                    keyboardView.setScrollType(3);
                } else {
                    keyboardView.setScrollType(2);
                }
            } else {
                keyboardView.setScrollType(2);
            }
        }
    }

    private void onCandidateBarHidden() {
        clearPreEdit();
        getCandidateView().addData(null);
        // 恢复显示候选词栏之前的滚动方式
        if (savedScrollType != -1) {
            WDIMEKeyboardView keyboardView = WDIMEService.getInstance().getKeyboardView();
            if (keyboardView != null) {
                keyboardView.setScrollType(savedScrollType);
                savedScrollType = -1;
            }
        }
    }

    private void onDefaultBarShown() {
    }

    private void onDefaultBarHidden() {
    }

    private void onAssociationBarShown() {
    }

    private void onAssociationBarHidden() {
        // Leaving association mode also clears Rime input, so the next keystrokes start a fresh
        // composition.
        getAssociationView().addData(null);
        clearRimeInput();
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onViewShown() {

    }

    @Override
    public void onViewHidden() {
        // Clears the pre-edit, both lists and Rime input, but leaves barType and savedScrollType
        // as they are. onViewDestroyed does the same steps.
        clearPreEdit();
        getCandidateView().addData(null);
        getAssociationView().addData(null);
        clearRimeInput();
    }

    @Override
    public void onViewDestroyed() {
        clearPreEdit();
        getCandidateView().addData(null);
        getAssociationView().addData(null);
        clearRimeInput();
    }
}
