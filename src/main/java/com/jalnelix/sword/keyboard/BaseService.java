/*
 * Wraps the current input connection in helpers for the rest of the keyboard: composing and
 * committing text, editor actions and Enter, sending an image as content, reading the whole field,
 * and pasting. Each helper skips its connection call when the connection is null. The composing
 * helpers and the paste step take the connection from WDIMEService.getInstance(); the others use
 * this service's own connection.
 */
package com.jalnelix.sword.keyboard;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.jalnelix.sword.keyboard.util.InputHistory;
import com.jalnelix.sword.keyboard.util.InputPerformanceTracker;

import java.io.File;

public class BaseService extends InputMethodService {
    public void performSend() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
        }
    }

    public void setComposing(String text) {
        if (null != text) {
            InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
            if (ic != null) {
                // Cursor position 1 places the cursor right after the composing text; null text is
                // ignored, while "" empties the composing region.
                ic.setComposingText(text, 1);
            }
        }
    }

    public void finishComposing() {
        InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public void setComposingText(String text) {
        setComposing(text);
    }

    /**
     * Takes the composing text out of the field.
     */
    public void clearComposingText() {
        setComposing("");
        finishComposing();
    }

    /**
     * Leaves the composing text in the field as typed text.
     */
    public void resetComposing() {
        finishComposing();
    }

    public void refreshComposing() {
        finishComposing();
    }

    /**
     * The enter key: the field's action from its imeOptions, or a plain Enter when the field has
     * none or asks for no enter action.
     */
    public void onActionKey(int drawableResId) {
        // drawableResId is not read; every press goes through performEditorAction.
        performEditorAction();
    }

    public void performEditorAction() {
        EditorInfo info = getCurrentInputEditorInfo();
        // Keeps only the action bits and the no-enter flag. E.g. IME_ACTION_SEND with
        // IME_FLAG_NO_ENTER_ACTION keeps the flag bit and sends Enter, while IME_ACTION_SEND alone
        // runs the send action.
        int action = info == null ? EditorInfo.IME_ACTION_NONE
                : info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        if (action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED
                || (action & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
        } else {
            performAction(action);
        }
    }

    public String getTrackingPage() {
        return "keyboard";
    }

    public void performAction(int act) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.performEditorAction(act);
        }
    }

    public void commitText(String text) {
        commitText(text, 1);
    }

    public void commitText(String text, int pos) {
        // The tracker hears of every commit, including null or empty text, before the empty check.
        InputPerformanceTracker.getInstance().finish(text);

        if (!TextUtils.isEmpty(text)) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // History is recorded only when a connection exists, just before the commit.
                InputHistory.getInstance().record(String.valueOf(text));
                ic.commitText(String.valueOf(text), pos);
            }
        }
    }

    /**
     * Hands a picture file to the field (the chat's editor) as content it may read.
     */
    public void sendImage(String path) {
        InputConnection ic = getCurrentInputConnection();
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (ic != null && editorInfo != null) {
            // The authority is the package name plus .keyboard.fileprovider, which must match a
            // declared provider; getUriForFile throws if the file lies outside that provider's
            // roots.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".keyboard.fileprovider", new File(path));
            // The type comes from the extension alone: a.PNG is lowercased and gives image/png,
            // while any other name is labelled image/jpeg.
            String type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
            InputContentInfoCompat content = new InputContentInfoCompat(uri, new ClipDescription(path, new String[]{type}), null);
            // The read grant lets the receiving editor open the content URI.
            InputConnectionCompat.commitContent(ic, editorInfo, content,
                    InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
        }
    }

    public String getAllText() {
        StringBuilder text = new StringBuilder();

        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return text.toString();
        }

        // Select-all makes getSelectedText return the whole field, and the cursor then moves to
        // the end of that text. If nothing comes back, the field stays fully selected and "" is
        // returned.
        ic.performContextMenuAction(android.R.id.selectAll);
        CharSequence pre = ic.getSelectedText(0);

        if (pre != null) {
            text.append(pre);
            ic.setSelection(pre.length(), pre.length());
        }

        return text.toString();
    }


    public boolean isWeChat() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Compares the editor's package with one fixed name; false when there is no editor info.
        return editorInfo != null && TextUtils.equals("com.tencent.mm", editorInfo.packageName);
    }

    public String currentPackageName() {
        // "unknown" is returned when there is no editor info.
        String packageName = "unknown";
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            packageName = editorInfo.packageName;
        }
        return packageName;
    }

    /**
     * 粘贴
     */
    public void pasteFromClipboard() {
        // In any other editor nothing happens.
        if (isWeChat()) {
            //微信中先向剪贴板写入空格，再执行粘贴
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(" ");
            InputConnection ic = WDIMEService.getInstance().getCurrentInputConnection();
            if (ic != null) {
                ic.performContextMenuAction(android.R.id.paste);
            }
        }
    }
}
