/*
 * Shows a text editor whose title, hint, initial text, length limits and warnings come from a
 * DialogFragmentConfig in the arguments. A text watcher classifies each edit by length as valid,
 * too long or too short. updateState then enables or disables confirm and shows the matching
 * warning. onStart dims and sizes the window and keeps the soft keyboard visible, and confirm
 * passes the entered text to the TextDialogListener.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class EditorDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private EditText inputView;
    private TextView warnView;
    private TextView confirmView;
    private TextView cancelView;
    private View divideView;

    private TextDialogListener listener;
    private DialogFragmentConfig config;

    /**
     * Holds the last state recorded by the text watcher, and is -1 until the first edit.
     * updateState skips its work when asked for this same state.
     */
    private int currentState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (DialogFragmentConfig) getArguments().getSerializable(DialogFragmentConfig.CONFIG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_editor_dialog, container);
        titleView = (TextView) view.findViewById(R.id.txt_editor_dialog_title);
        inputView = (EditText) view.findViewById(R.id.edit_editor_dialog_des);
        warnView = (TextView) view.findViewById(R.id.txt_editor_dialog_warn);
        confirmView = (TextView) view.findViewById(R.id.txt_editor_dialog_confirm);
        cancelView = (TextView) view.findViewById(R.id.txt_editor_dialog_cancel);
        divideView = view.findViewById(R.id.view_editor_dialog_divide);
        titleView.setText(config.mTitle);
        inputView.setHint(config.mHint);
        inputView.setText(config.mDes);
        // Click listeners are attached before updateState runs. setOnClickListener makes a view
        // clickable again, so attaching them later would undo the setClickable(false) of states 1
        // and 2.
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The initial state depends only on whether the text is empty, not on the configured
        // limits. An empty field disables confirm but hides the too-short warning until the user
        // edits.
        if (inputView.getText().toString().length() == 0) {
            updateState(2);
            warnView.setVisibility(View.INVISIBLE);
        } else {
            updateState(0);
        }

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // With the defaults mMinWords 0 and mMaxWords 10, only empty text is too short
                    // and 10 or more characters count as too long, so valid lengths are 1 to 9.
                    if (s.length() <= config.mMinWords) {
                        updateState(2);
                        currentState = 2;
                    } else if (s.length() >= config.mMaxWords) {
                        updateState(1);
                        currentState = 1;
                    } else {
                        updateState(0);
                        currentState = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        inputView.requestFocus();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = config.mDimAmount;
                window.setAttributes(params);

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                window.setLayout((int) (dm.widthPixels * config.mWidthScale), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    // state 0: valid input, 1: too many words, 2: too few words
    private void updateState(int state) {
        // Callers record currentState themselves. This method only redraws when the requested
        // state differs, so repeated edits within one range change nothing. In every state the
        // divider is selected.
        if (currentState != state) switch (state) {
            case 0:
                confirmView.setSelected(true);
                confirmView.setClickable(true);
                warnView.setVisibility(View.INVISIBLE);
                divideView.setSelected(true);
                break;
            case 1:
                confirmView.setSelected(false);
                confirmView.setClickable(false);
                warnView.setVisibility(View.VISIBLE);
                warnView.setText(config.mMaxWarn);
                divideView.setSelected(true);
                break;
            case 2:
                confirmView.setSelected(false);
                confirmView.setClickable(false);
                warnView.setVisibility(View.VISIBLE);
                warnView.setText(config.mMinWarn);
                divideView.setSelected(true);
                break;
        }
    }

    /**
     * Lets the caller show its own message and disable confirm. It does not change currentState,
     * so the message stays until an edit moves the text into a different state from the recorded
     * one.
     */
    public void showWarning(String message) {
        confirmView.setSelected(false);
        confirmView.setClickable(false);
        warnView.setVisibility(View.VISIBLE);
        warnView.setText(message);
        divideView.setSelected(true);
    }

    public void setListener(TextDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_editor_dialog_confirm:
                Editable editable = inputView.getText();
                // Confirm dismisses only when a listener is set, while cancel dismisses
                // regardless.
                if (null != listener && null != editable) {
                    listener.onConfirm(editable.toString());
                    dismiss();
                }
                break;
            case R.id.txt_editor_dialog_cancel:
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }
}
