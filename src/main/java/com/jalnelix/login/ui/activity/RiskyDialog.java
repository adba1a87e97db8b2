/*
 * Shows a message dialog with cancel and reset buttons. Cancel dismisses it; reset calls
 * RiskyCallback.onReset on the listener without dismissing. Text set before the dialog is created
 * is kept in fields and applied once the views exist.
 */
package com.jalnelix.login.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.login.ui.R;

public class RiskyDialog extends Dialog implements View.OnClickListener {

    private TextView messageView, cancelView, resetView;
    private RiskyCallback listener;
    private String message, cancelText, resetText;

    public void setListener(RiskyCallback listener) {
        this.listener = listener;
    }

    public RiskyDialog(Context context) {
        super(context);
    }

    public RiskyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Stores the message so findViews can apply it later, and updates the view at once if the
     * dialog has already been created. Returns this for chaining.
     */
    public RiskyDialog setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    public RiskyDialog setResetText(String resetText) {
        this.resetText = resetText;
        if (resetView != null) {
            resetView.setText(resetText);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        findViews();
        bindListeners();
    }


    private void initLayout(){
        setContentView(R.layout.vd_login_dialog_risky);
    }

    private void bindListeners(){
        cancelView.setOnClickListener(this);
        // Only cancel and reset get the click listener; the message view is display only.
        resetView.setOnClickListener(this);
    }

    private void findViews() {
        messageView = (TextView) findViewById(R.id.message);
        cancelView = (TextView) findViewById(R.id.cancel);
        resetView = (TextView) findViewById(R.id.reset);
        // Only non-empty stored values replace the layout's texts, so a null or empty message
        // leaves the layout default in place.
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
        if (!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(resetText))
            resetView.setText(resetText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) { //取消
            this.dismiss();
        } else if (id == R.id.reset) { //重置
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    public interface RiskyCallback{
        void onReset();
    }
}
