/*
 * Callback for the dialog fragments: onConfirm receives the entered text, and onCancel reports a
 * cancellation.
 */
package com.jalnelix.sword.host.view.dialog;

public interface TextDialogListener {

    public void onConfirm(String inputText);
    public void onCancel();
}
