/*
 * Shows a text-entry dialog whose confirm button is enabled only while the input is non-empty. The
 * constructor builds the views, window settings and listeners at once. Focusing the input forces
 * the soft keyboard to stay visible. Each button consults the EditorListener, and a false return
 * clears the input and warning text, then dismisses.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.sword.R;

@Deprecated
public class WDIMEEditorDialog extends Dialog implements View.OnClickListener{

    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView warnView;
    private EditText inputView;

    private EditorListener listener;

    public void setEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    public WDIMEEditorDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        setupViews(this);
    }

    public void setupViews(final Dialog dialog){
        dialog.setContentView(R.layout.dialog_editor);
        titleView = (TextView)findViewById(R.id.dialog_title);
        inputView = (EditText)findViewById(R.id.et_input);
        inputView.setFocusable(true);
        warnView = (TextView)findViewById(R.id.tv_error_tips);
        cancelButton = (Button)findViewById(R.id.dialog_cancel);
        confirmButton = (Button)findViewById(R.id.dialog_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.3f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The keyboard mode is set each time the input gains focus, and only when the window
        // exists.
        inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (null != dialog.getWindow()) {
                        dialog.getWindow().
                                setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the first edit, the confirm button keeps whatever state the layout gives
                // it. After that, empty text greys it out, sets normal weight and disables it,
                // while any text makes it black, bold and enabled.
                if (s.length() == 0) {
                    confirmButton.setTextColor(getContext().getResources().getColor(R.color.ime_base_gray11));
                    confirmButton.setTypeface(Typeface.DEFAULT);
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setTextColor(getContext().getResources().getColor(R.color.ime_base_black1));
                    confirmButton.setTypeface(Typeface.DEFAULT_BOLD);
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            // Returning true keeps the dialog open with its text, while false clears both fields
            // and dismisses. Clearing the input fires the watcher with length 0, so the confirm
            // button is disabled again for the next show. With no listener set, the buttons do
            // nothing.
            if (listener != null && !listener.onCancel(this)) {
                inputView.setText("");
                warnView.setText("");
                dismiss();
            }
        } else if (id == R.id.dialog_confirm) {
            if (listener != null && !listener.onConfirm(this)) {
                inputView.setText("");
                warnView.setText("");
                dismiss();
            }
        }
    }

    public interface EditorListener {
        boolean onConfirm(WDIMEEditorDialog dialog);

        boolean onCancel(WDIMEEditorDialog dialog);
    }
}
