/*
 * An InputMethodService base class. It remembers the view passed to setInputView so subclasses can
 * read it and its size, and it wraps the current InputConnection to commit text and run editor
 * actions, doing nothing when no connection is bound. Fullscreen mode is always off. When not
 * fullscreen, insets are changed so that application content is fitted to the keyboard's visible
 * top.
 */
package com.jalnelix.sword;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * base Service class which is derived from InputMethodService that is implements keyboard functionality.
 */
public class BaseService extends InputMethodService {
    private InputMethodManager inputMethodManager;
    private View inputView;

    @Override
    public void setInputView(View view) {
        this.inputView = view;
        super.setInputView(view);
    }

    public View getInputView() {
        return this.inputView;
    }

    public int getInputViewWidth() {
        // Returns 0 before any input view is set or after onDestroy has cleared it.
        return inputView == null ? 0 : inputView.getWidth();
    }

    public int getInputViewHeight() {
        return inputView == null ? 0 : inputView.getHeight();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    public void performEnterAction() {
        // Always sends IME_ACTION_SEND, whatever action the editor has configured. Use
        // performEditorAction for any other action.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
        }
    }

    public void performEditorAction(int action) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performEditorAction(action);
        }
    }

    public void commitText(String text) {
        // Null and empty text are skipped. A cursor position of 1 puts the cursor just after the
        // inserted text.
        if (!TextUtils.isEmpty(text)) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.commitText(String.valueOf(text), 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.inputView = null;
        this.inputMethodManager = null;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            // Without this the framework's default content inset is kept. With it, the app's
            // content area starts where the keyboard visibly starts.
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    public void playKeyFeedback(View v) {
        if (v != null) {
            v.playSoundEffect(0);
            v.performHapticFeedback(3);
        }

    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }

    public boolean isWeChatEditor() {
        EditorInfo info = getCurrentInputEditorInfo();
        // False when no editor is bound. Otherwise it is an exact comparison of the editor's
        // package name with a fixed string.
        return info != null && TextUtils.equals("com.tencent.mm", info.packageName);
    }
}
