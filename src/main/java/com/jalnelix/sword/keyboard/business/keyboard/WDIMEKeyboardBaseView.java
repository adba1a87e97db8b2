/*
 * Base keyboard panel that drives the IME's popups and its one-time guide windows. Popups that may
 * appear only while the panel is attached go through AttachAwareValue holders: dispatchValue with
 * a value shows it at once or stores it until attachment, and dispatching null clears it.
 * onViewShown offers the switch and clipboard tips. The subclass key-event hooks count backspace
 * releases and trigger the delete, up-select and audio guides. Detaching or obscuring the window
 * clears the pre-edit and text-replace popups. Each guide check records its guide as shown in
 * preferences at the moment it returns true.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.android.lib.keyboard.view.input.KeyboardPanel;
import com.jalnelix.sword.common.util.ClipboardPrefs;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.reply.model.PinyinWord;
import com.jalnelix.sword.keyboard.ControlService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip.WDIMEClipboardTipView;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.preedit.WDIMEPreEditView;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace.WDIMETextReplaceResultView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIME9KeyboardDelTipGuideView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIME9KeyboardUpSelectTipGuideView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIMEAudioTipGuideInWritingView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIMECursorMoveTipGuideView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIMEFullKeyboardDelTipGuideView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIMEFullKeyboardUpSelectTipGuideView;
import com.jalnelix.sword.keyboard.business.keyboard.view.WDIMEKeyboardTabGuideView;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

public abstract class WDIMEKeyboardBaseView extends KeyboardPanel implements ControlService.ViewLifecycle {


    /**
     * Counts consecutive backspace releases and is shared by all three key-event handlers. Each
     * handler resets it when its tip fires, and the full-key and nine-key handlers also reset it
     * on any other event.
     */
    private int releaseBackspaceCount = 0;
    /**
     * Lets canShowClipboardTip run its check once per showing. onWindowObscured sets it back to
     * true.
     */
    private boolean initialTipPending = true;
    /**
     * True when the latest event seen by the full-key or nine-key handler came from the backspace
     * key, whatever the event type.
     */
    public boolean backspaceHeld = false;

    public WDIMEKeyboardBaseView(InputMethodService service) {
        super(service);
    }

    /**
     * Field initializers run after super(service), so getContext() and the attach-listener
     * registration on this panel both work here. The pre-edit view is created once and reused:
     * each value replaces its content and shows it anchored to this panel.
     */
    private AttachAwareValue<WDIMEPreEditView.PreEditContent> preEditTipValue = new AttachAwareValue<WDIMEPreEditView.PreEditContent>(this) {
        private WDIMEPreEditView view = new WDIMEPreEditView(getContext().getApplicationContext());

        @Override
        protected void onValue(WDIMEPreEditView.PreEditContent value) {
            view.setContent(value);
            view.show(WDIMEKeyboardBaseView.this);
        }

        @Override
        protected void onCleared() {
            view.setContent((WDIMEPreEditView.PreEditContent) null);
            view.dismiss();
        }
    };

    public void showPreEdit(WDIMEPreEditView.PreEditContent content) {
        preEditTipValue.dispatchValue(content);
    }

    public abstract void dismissTextReplaceView();


    /**
     * This panel serves as both the owner, for listener callbacks, and the view whose attach state
     * decides when the popup appears.
     */
    private AttachAwareValue<Pair<String, Pair<String, Boolean>>> textReplaceTipValue = new TextReplaceTip(this, this);

    public void showTextReplace(String keyword, String result, boolean hasMore) {
        textReplaceTipValue.dispatchValue(new Pair<>(keyword, new Pair<>(result, hasMore)));
    }

    /**
     * Package-private because TextReplaceMoreClickListener dispatches the keyword into it. A value
     * adds a new result view as a self view, and clearing dismisses the service's other views.
     */
    AttachAwareValue<String> textReplaceResultTipValue = new AttachAwareValue<String>(this) {
        @Override
        protected void onValue(String value) {
            WDIMEService.getInstance().addSelfView(new WDIMETextReplaceResultView(getContext().getApplicationContext(), value));
        }

        @Override
        protected void onCleared() {
            WDIMEService.getInstance().dismissOther(true);
        }
    };

    /**
     * Returning true also records the guide as shown, so a caller must display the tip whenever
     * this returns true.
     */
    private boolean canShowSwitchTip() {
        if (GuidePreferences.shouldShowSwitchGuide(getContext())) {
            GuidePreferences.setSwitchGuideShown(getContext());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same check-and-mark pattern as canShowSwitchTip, applied to the tab guide.
     */
    private boolean canShowTabTip() {
        if (GuidePreferences.shouldShowTabGuide(getContext())) {
            GuidePreferences.markTabGuideShown(getContext());
            return true;
        } else {
            return false;
        }
    }


    private AttachAwareValue<Boolean> switchTipValue = new AttachAwareValue<Boolean>(this) {
        @Override
        protected void onValue(Boolean value) {
            Context context = getContext().getApplicationContext();
            WDIMEService.getInstance().addSelfView(new WDIMEKeyboardSwitchGuideView(context));
        }

        @Override
        protected void onCleared() {
            WDIMEService.getInstance().dismissSelf(true);
        }
    };

    /**
     * false becomes null, which goes through onCleared and dismisses the service's self views
     * rather than doing nothing.
     */
    private void showSwitchTip(boolean show) {
        switchTipValue.dispatchValue(show ? true : null);
    }

    private AttachAwareValue<String> clipboardTipValue = new AttachAwareValue<String>(this) {
        @Override
        protected void onValue(String value) {
            Context context = getContext().getApplicationContext();
            WDIMEService.getInstance().addOtherView(new WDIMEClipboardTipView(context, value));
        }

        @Override
        protected void onCleared() {
            WDIMEService.getInstance().dismissOther(true);
        }
    };

    /**
     * Only the first call after construction or after onWindowObscured reads the preference. It
     * returns true only if clipboard showing was not yet enabled, and it enables it as a side
     * effect. Later calls return false until the flag is reset.
     */
    private boolean canShowClipboardTip() {
        if (initialTipPending) {
            initialTipPending = false;
            if (!ClipboardPrefs.isShowEnabled(getContext())) {
                ClipboardPrefs.enableShow(getContext());
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by showFullKeyDelTip and show9KeyDelTip, so the delete guide appears once, for
     * whichever layout triggers it first.
     */
    private boolean canShowDelTip() {
        if (!GuidePreferences.isDelTipShown(getContext())) {
            GuidePreferences.setDelTipShown(getContext());
            return true;
        }
        return false;
    }

    /**
     * Shared by both up-select variants, so the full-key and nine-key guides use up a single flag.
     */
    private boolean canShowUpSelectTip() {
        if (!GuidePreferences.isUpSelectTipShown(getContext())) {
            GuidePreferences.setUpSelectTipShown(getContext());
            return true;
        }
        return false;
    }

    private boolean canShowCursorMoveTip() {
        if (!GuidePreferences.isCursorMoveTipShown(getContext())) {
            GuidePreferences.setCursorMoveTipShown(getContext());
            return true;
        }
        return false;
    }

    private boolean canShowAudioTip() {
        if (!GuidePreferences.isAudioTipShown(getContext())) {
            GuidePreferences.setAudioTipShown(getContext());
            return true;
        }
        return false;
    }

    /**
     * If show is false, or the clip store returns no word, null is dispatched, which dismisses the
     * service's other views.
     */
    private void showClipboardTip(boolean show) {
        String clip = null;
        if (show) {
            PinyinWord word = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getClips().a(null);
            if (word != null) clip = word.getWord();
        }
        clipboardTipValue.dispatchValue(clip);
    }

    /**
     * The priority goes to BaseWindow.showWindow, and the key handlers pass their keyboardState as
     * this priority. Analytics is recorded only when the guide was eligible.
     */
    public void showTabTip(int priority) {
        if (canShowTabTip()) {
            BaseWindow.showWindow(this, WDIMEKeyboardTabGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_tab_tip");
        }
    }

    public void showFullKeyUpSelectTip(int priority) {
        if (canShowUpSelectTip()) {
            BaseWindow.showWindow(this, WDIMEFullKeyboardUpSelectTipGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_fullkey_up_tip");
        }
    }

    public void show9KeyUpSelectTip(int priority) {
        if (canShowUpSelectTip()) {
            BaseWindow.showWindow(this, WDIME9KeyboardUpSelectTipGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_9key_up_tip");
        }
    }

    public void showFullKeyDelTip(int priority) {
        if (canShowDelTip()) {
            BaseWindow.showWindow(this, WDIMEFullKeyboardDelTipGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_fullkey_del_tip");
        }
    }

    public void show9KeyDelTip(int priority) {
        if (canShowDelTip()) {
            BaseWindow.showWindow(this, WDIME9KeyboardDelTipGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_9key_del_tip");
        }
    }

    public void showCursorMoveTip(int priority) {
        if (canShowCursorMoveTip()) {
            BaseWindow.showWindow(this, WDIMECursorMoveTipGuideView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_cursor_move_tip");
        }
    }

    public void showAudioTip(int priority) {
        if (canShowAudioTip()) {
            BaseWindow.showWindow(this, WDIMEAudioTipGuideInWritingView.class, priority);
            AnalyticsManager.trackClick("keyboard_guide_audio_tip_in_writing");
        }
    }

    /**
     * Counts backspace releases and does not reset on other events. On the sixth counted release
     * (count 6 > 5) it resets to zero and offers the audio guide. For example, five releases, then
     * a letter key, then one more release still reaches 6 here.
     */
    protected void handleReleaseEvent(String type, String sender, int keyboardState) {
        if ((TextUtils.equals(type, "release")) && TextUtils.equals(sender, "backspace")) {
            releaseBackspaceCount++;
            if (releaseBackspaceCount > 5) {
                releaseBackspaceCount = 0;
                showAudioTip(keyboardState);
            }
        }
    }

    /**
     * A select event first offers the up-select guide, then backspaceHeld and the counter are
     * updated. Any event other than a backspace release resets the counter, so only six
     * uninterrupted releases fire the tip. While Rime is inactive the counter keeps growing, and
     * the first release after Rime becomes active fires the tip.
     */
    protected void handleFullKeyEvent(String type, String sender, int keyboardState) {
        if (TextUtils.equals(type, "select")) {
            showFullKeyUpSelectTip(keyboardState);
        }
        if (TextUtils.equals(sender, "backspace")) {
            backspaceHeld = true;
        } else {
            backspaceHeld = false;
        }
        if ((TextUtils.equals(type, "release")) && TextUtils.equals(sender, "backspace")) {
            releaseBackspaceCount++;
            if (Rime.isActive() && releaseBackspaceCount > 5) {
                releaseBackspaceCount = 0;
                showFullKeyDelTip(keyboardState);
            }
        } else {
            releaseBackspaceCount = 0;
        }
    }

    /**
     * Same logic as handleFullKeyEvent, except that it offers the nine-key guide windows.
     */
    protected void handleNineKeyEvent(String type, String sender, int keyboardState) {
        if (TextUtils.equals(type, "select")) {
            show9KeyUpSelectTip(keyboardState);
        }
        if (TextUtils.equals(sender, "backspace")) {
            backspaceHeld = true;
        } else {
            backspaceHeld = false;
        }
        if ((TextUtils.equals(type, "release")) && TextUtils.equals(sender, "backspace")) {
            releaseBackspaceCount++;
            if (Rime.isActive() && releaseBackspaceCount > 5) {
                releaseBackspaceCount = 0;
                show9KeyDelTip(keyboardState);
            }
        } else {
            releaseBackspaceCount = 0;
        }
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onViewShown() {
        // The switch tip is evaluated before the clipboard tip. Both are dispatched even when
        // ineligible, so a false result clears their popups.
        showSwitchTip(canShowSwitchTip());
        showClipboardTip(canShowClipboardTip());
    }

    @Override
    public void onViewHidden() {

    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    protected void detachWindows() {
        super.detachWindows();
        // Clears stale pre-edit and text-replace popups whenever the windows are detached.
        preEditTipValue.dispatchValue(null);
        textReplaceTipValue.dispatchValue(null);
    }

    @Override
    protected void onWindowObscured() {
        super.onWindowObscured();
        // Re-arms the clipboard-tip check for the next onViewShown, then clears the pre-edit and
        // text-replace popups.
        initialTipPending = true;
        preEditTipValue.dispatchValue(null);
        textReplaceTipValue.dispatchValue(null);
    }

    // 未附加到窗口时暂存值, 附加后再显示
    static abstract class AttachAwareValue<T> implements View.OnAttachStateChangeListener {
        /**
         * Starts false even if the view is already attached at registration, because the listener
         * is not called back for an existing attachment. Values are therefore held until the next
         * attach callback.
         */
        private boolean attached;
        /**
         * Holds the last non-null value received while detached. A newer value replaces it, and
         * null discards it.
         */
        private T pendingValue;

        public AttachAwareValue(View view) {
            attached = false;
            view.addOnAttachStateChangeListener(this);
        }

        /**
         * A non-null value while attached clears pending and runs onValue at once. A non-null
         * value while detached is stored and nothing is shown. Null drops pending and runs
         * onCleared whether or not the view is attached.
         */
        public void dispatchValue(T value) {
            if (value != null) {
                this.pendingValue = attached ? null : value;
                if (pendingValue == null) {
                    onValue(value);
                }
            } else {
                this.pendingValue = null;
                onCleared();
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // The replay calls dispatchValue after setting attached, so it takes the attached
            // branch, clears pending and calls onValue.
            if (!attached) {
                attached = true;
                if (pendingValue != null) {
                    dispatchValue(pendingValue);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching only flips the flag. Popups already shown stay until null is dispatched.
            if (attached) {
                attached = false;
            }
        }

        protected abstract void onCleared();

        protected abstract void onValue(T value);
    }

}
