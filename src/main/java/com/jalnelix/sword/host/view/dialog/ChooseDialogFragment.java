/*
 * Shows a two-option dialog whose two rows carry caller-supplied labels and report taps to a
 * ChooseListener. Callers configure it through the chained setters before showing it. onCreateView
 * copies the labels into the rows once, and onStart dims and sizes the window each time the dialog
 * starts. A tap on either row calls the matching listener method and then dismisses the dialog.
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

public class ChooseDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView renameView;
    private TextView deleteView;

    /**
     * These defaults apply when setRenameText or setDeleteText is not called. The values are read
     * only in onCreateView, so changing them after the view exists does not update the shown text.
     */
    private String renameText = "示例键盘";
    private String deleteText = "示例键盘";
    private float dimAmount = 0.2f;
    private float widthScale = 0.9f;

    private ChooseDialogFragment.ChooseListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be removed before the dialog's content is set, which is why this
        // comes before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_choose_dialog, container);
        renameView = (TextView) view.findViewById(R.id.txt_choose_dialog_rename);
        deleteView = (TextView) view.findViewById(R.id.txt_choose_dialog_delete);
        renameView.setText(renameText);
        deleteView.setText(deleteText);
        view.findViewById(R.id.txt_choose_dialog_rename).setOnClickListener(this);
        view.findViewById(R.id.txt_choose_dialog_delete).setOnClickListener(this);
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
                params.dimAmount = dimAmount;
                window.setAttributes(params);

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The width is a fraction of the screen width, truncated to an int: 1080 pixels
                // times 0.9 gives 972. The height follows the content.
                window.setLayout((int) (dm.widthPixels * widthScale), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public ChooseDialogFragment setRenameText(String renameText) {
        this.renameText = renameText;
        return this;
    }

    public ChooseDialogFragment setDeleteText(String deleteText) {
        this.deleteText = deleteText;
        return this;
    }

    public ChooseDialogFragment setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ChooseListener {
        public void onRename();
        public void onDelete();
    }

    @Override
    public void onClick(View v) {
        // This expects setListener to have been called before the user can tap. The listener runs
        // before dismiss.
        switch (v.getId()) {
            case R.id.txt_choose_dialog_rename:
                listener.onRename();
                dismiss();
                break;
            case R.id.txt_choose_dialog_delete:
                listener.onDelete();
                dismiss();
                break;
        }
    }
}
