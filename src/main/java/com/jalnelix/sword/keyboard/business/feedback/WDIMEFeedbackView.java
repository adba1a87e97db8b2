/*
 * Settings panel for key sound and vibration feedback. onShow reads the enabled flags and
 * strengths from ImeEffectConfig into two check boxes and two seek bars that run from 0 to 100.
 * Edits stay local until OK, which writes them back, logs an analytics event and calls
 * WDIMEService.getInstance().onStateChanged(). Cancel calls WDIMECollectionView.hideFromCollection
 * without saving. Each check box enables its own seek bar and marks its two labels as selected.
 */
package com.jalnelix.sword.keyboard.business.feedback;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeEffectConfig;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;

/**
 * 语音震动反馈设置
 *
 */

public class WDIMEFeedbackView extends FeedbackLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Package-private view fields, all bound in bindViews during onInit.
     */
    CheckBox voxCheckBox, vibCheckBox;
    AppCompatSeekBar voxSeekBar, vibSeekBar;
    TextView cancelText, okText;
    TextView voxLabel1, voxLabel2, vibLabel1, vibLabel2;

    public WDIMEFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();

        bindViews();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.view_keyboard_feedback, this);
        voxSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar_feedback_key_vox);
        vibSeekBar = (AppCompatSeekBar) findViewById(R.id.seekbar_feedback_key_vib);
        voxCheckBox = (CheckBox) findViewById(R.id.checkBox_feedback_key_vox);
        vibCheckBox = (CheckBox) findViewById(R.id.checkBox_feedback_key_vib);
        cancelText = (TextView) findViewById(R.id.txt_feedback_cancel);
        okText = (TextView) findViewById(R.id.txt_feedback_ok);

        voxLabel1 = (TextView) findViewById(R.id.textView5);
        voxLabel2 = (TextView) findViewById(R.id.textView6);
        vibLabel1 = (TextView) findViewById(R.id.textView7);
        vibLabel2 = (TextView) findViewById(R.id.textView8);

        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        voxCheckBox.setOnCheckedChangeListener(this);
        vibCheckBox.setOnCheckedChangeListener(this);

        // A maximum of 100 lets progress map to strength as progress / 100, so a strength of 0.35
        // shows as 35.
        voxSeekBar.setMax(100);
        vibSeekBar.setMax(100);
    }

    @Override
    public void onShow() {
        super.onShow();
        loadSettings();
    }

    private void loadSettings() {
        boolean isVoxOn = ImeEffectConfig.isVolumeEnabled();
        boolean isVibOn = ImeEffectConfig.isVibrateEnabled();

        // setChecked fires onCheckedChanged only when the value actually changes, which also
        // updates the labels' selected state. If the value is unchanged, the labels keep whatever
        // state they already had.
        voxCheckBox.setChecked(isVoxOn);
        vibCheckBox.setChecked(isVibOn);
        voxSeekBar.setEnabled(isVoxOn);
        vibSeekBar.setEnabled(isVibOn);

        float vox = ImeEffectConfig.getSoundStrength();
        float vib = ImeEffectConfig.getShockStrength();

        // The cast truncates, so a strength of 0.357 becomes progress 35. Saving later therefore
        // drops anything past two decimals.
        voxSeekBar.setProgress((int) (vox * 100));
        vibSeekBar.setProgress((int) (vib * 100));

        // A stored strength below 0.01, including 0, is shown as 1. Saving without touching the
        // bar then writes 0.01 rather than 0.
        if(voxSeekBar.getProgress() == 0) voxSeekBar.setProgress(1);
        if(vibSeekBar.getProgress() == 0) vibSeekBar.setProgress(1);
    }

    private void saveSettings() {
        boolean isVoxOn = voxCheckBox.isChecked();
        boolean isVibOn = vibCheckBox.isChecked();
        ImeEffectConfig.setVolumeEnabled(isVoxOn);
        ImeEffectConfig.setVibrateEnabled(isVibOn);

        // Strengths are saved even for a disabled feedback type, so the bar value is kept for when
        // that type is turned back on.
        int vox = voxSeekBar.getProgress();
        int vib = vibSeekBar.getProgress();

        // Progress is converted back to the 0–1 range, so 35 becomes 0.35.
        float voxNum = (float) vox / 100;
        float vibNum = (float) vib / 100;
        ImeEffectConfig.setSoundStrength(voxNum);
        ImeEffectConfig.setShockStrength(vibNum);

        final String voxName = "vox";
        final String vibName = "vib";
        // Parameters are passed as alternating name and value strings: vox, its strength, vib, its
        // strength.
        AnalyticsManager.trackClickWithParams("set_vox_vib",
                new String[]{voxName, voxNum + "", vibName, vibNum + ""});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_feedback_cancel:
                // Cancel discards the edits, and the next onShow reloads the stored values.
                WDIMECollectionView.hideFromCollection(this);
                break;

            case R.id.txt_feedback_ok:
                saveSettings();
                // After saving, the service returns the keyboard to its default panel.
                WDIMEService.getInstance().onStateChanged();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_feedback_key_vox:
                voxSeekBar.setEnabled(isChecked);
                voxLabel1.setSelected(isChecked);
                voxLabel2.setSelected(isChecked);
                break;
            case R.id.checkBox_feedback_key_vib:
                vibSeekBar.setEnabled(isChecked);
                vibLabel1.setSelected(isChecked);
                vibLabel2.setSelected(isChecked);
                break;
        }
    }
}
