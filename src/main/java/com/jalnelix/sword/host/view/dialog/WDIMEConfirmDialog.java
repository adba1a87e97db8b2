/*
 * Shows a confirm dialog with a title, an optional tip and two buttons. The constructor builds the
 * views and window settings right away, so the text setters work as soon as the object exists.
 * Each button consults the ConfirmListener, whose return value decides whether the dialog stays
 * open. An arbitrary Bundle can be attached for the listener to read back through getData.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.sword.R;

@Deprecated
public class WDIMEConfirmDialog extends Dialog implements View.OnClickListener {

    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView tipView;

    private Bundle data;     // 绑定数据

    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public WDIMEConfirmDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        setupViews(this);
    }

    public void setupViews(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.dialog_title);
        tipView = (TextView) findViewById(R.id.dialog_confirm_tip);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.3f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            // Returning false from the listener dismisses the dialog, and returning true keeps it
            // open. With no listener set, neither button closes it.
            if (listener != null && !listener.onCancel(this)) {
                dismiss();
            }
        } else if (id == R.id.dialog_confirm) {
            if (listener != null && !listener.onConfirm(this)) {
                dismiss();
            }
        }
    }

    public interface ConfirmListener {
        boolean onConfirm(WDIMEConfirmDialog dialog);

        boolean onCancel(WDIMEConfirmDialog dialog);
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return this.data;
    }

    /**
     * For String arguments this overload is chosen over Dialog.setTitle(CharSequence) and writes
     * to the layout's title view. Null or empty text keeps the current title, and the setters
     * below follow the same rule.
     */
    public void setTitle(String s) {
        if (!TextUtils.isEmpty(s) && titleView != null) {
            titleView.setText(s);
        }
    }

    public void setConfirmText(String s) {
        if (!TextUtils.isEmpty(s) && confirmButton != null) {
            confirmButton.setText(s);
        }
    }

    public void setCancelText(String s) {
        if (!TextUtils.isEmpty(s) && cancelButton != null) {
            cancelButton.setText(s);
        }
    }

    /**
     * Unlike the setters above, this has no empty check, so an empty string clears the tip.
     */
    public void setTipText(String s) {
        tipView.setText(s);
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden tip takes no space.
     */
    public void setTipVisible(boolean visible) {
        if (visible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }
}
