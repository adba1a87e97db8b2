/*
 * Shows a title, a description and confirm/cancel buttons, with all text and window settings taken
 * from a DialogFragmentConfig passed in the arguments. onCreate reads the config, onCreateView
 * fills in the texts from it, and onStart applies its dim amount and width scale. A button tap
 * reports to the TextDialogListener and then dismisses.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView desView;
    private TextDialogListener listener;
    private DialogFragmentConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments from DialogFragmentConfig.getBundleData().
        // The config has to be present here, because onCreateView and onStart both dereference it.
        config = (DialogFragmentConfig) getArguments().getSerializable(DialogFragmentConfig.CONFIG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_confirm_dialog, container);
        titleView = (TextView) view.findViewById(R.id.txt_confirm_dialog_title);
        desView = (TextView) view.findViewById(R.id.txt_confirm_dialog_des);
        titleView.setText(config.mTitle);
        desView.setText(config.mDes);
        view.findViewById(R.id.txt_confirm_dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.txt_confirm_dialog_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = config.mDimAmount;
                window.setAttributes(params);

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // With mWidthScale 0.9 on a 720-pixel-wide screen, the dialog is 648 pixels wide.
                window.setLayout((int) (dm.widthPixels * config.mWidthScale), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public ConfirmDialogFragment setListener(TextDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_confirm_dialog_confirm:
                // This dialog has no text input, so confirm always reports an empty string.
                listener.onConfirm("");
                dismiss();
                break;
            case R.id.txt_confirm_dialog_cancel:
                listener.onCancel();
                dismiss();
                break;
        }
    }
}
