/*
 * Dialog that lets the user set the candidate area size with a seek bar. onCreateView inflates the
 * layout, wires the two buttons and loads the stored size into the bar, and onStart dims and sizes
 * the window. OK turns the bar position back into a size, stores it and asks SkinLoader to apply
 * the candidate height. Cancel closes the dialog without writing anything.
 */
package com.jalnelix.sword.host.business.inputcenter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.badge.SkinLoader;

/**  候选区大小调整
 */
public class CandidateSizeDialogFragment extends DialogFragment implements View.OnClickListener {
    AppCompatSeekBar seekBar;
    TextView cancelButton;
    TextView okButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog title. This must happen here, before the dialog's content is set,
        // because window features cannot be requested afterwards.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_candidate_size, container);
        seekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_candidate_size);
        cancelButton = (TextView) view.findViewById(R.id.txt_cancel);
        okButton = (TextView) view.findViewById(R.id.txt_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        initProgress();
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
                // Light 20% dim behind the dialog. The width is 95% of the screen, so a 1080 px
                // wide display gives (int)(1080*0.95) = 1026 px, and the height wraps the content.
                params.dimAmount = 0.2f;
                window.setAttributes(params);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                window.setLayout((int) (metrics.widthPixels * 0.95f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    // seek bar 0..100 maps to a candidate size of 0..0.3
    private void initProgress() {
        // Example: a stored size of 0.15 gives 0.15*100/0.3 = 50. The int cast truncates, so a
        // stored 0.1 gives 33.33, which becomes 33.
        int progress = (int)(ImeUserConfig.getCandidateSize(getActivity())*100/0.3);
        seekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_ok:
                saveProgress();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void saveProgress() {
        int progress = seekBar.getProgress();
        // Inverse of initProgress: 50 gives 0.15, but 33 gives 0.099. Opening the dialog and
        // confirming without moving the bar can therefore lower a value that is not a multiple of
        // 0.003.
        ImeUserConfig.setCandidateSize(getActivity(), progress*0.3f/100);
        SkinLoader.applyCandidateHeight(getActivity(), true);
    }
}
