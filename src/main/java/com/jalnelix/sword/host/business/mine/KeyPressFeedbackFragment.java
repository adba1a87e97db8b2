/*
 * Shows a dialog for key-press sound and vibration: each has an on/off checkbox and a strength
 * seek bar. onCreateView binds the views and calls applySettings, which loads the current values
 * from ImeEffectConfig. onCheckedChanged ties each seek bar's enabled state to its checkbox. The
 * OK button calls saveSettings, which writes the values back and logs an analytics event, then
 * closes the dialog. Cancel only closes it, so unsaved slider and checkbox changes are dropped.
 */
package com.jalnelix.sword.host.business.mine;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.ImeEffectConfig;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;

public class KeyPressFeedbackFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  AppCompatSeekBar volumeSeekBar;
  AppCompatSeekBar vibrateSeekBar;
  AppCompatCheckBox volumeCheckBox;
  AppCompatCheckBox vibrateCheckBox;
  TextView          cancelText;
  TextView          okText;
  TextView          voxWeekText;
  TextView          voxStrongText;
  TextView          vibWeekText;
  TextView          vibStrongText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The title feature has to be requested before the dialog gets its content view, so this comes
    // ahead of inflation.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    View contentView = inflater.inflate(R.layout.fragment_key_press_feedback, container);

    volumeSeekBar = (AppCompatSeekBar) contentView.findViewById(R.id.seekbar_key_feedback_volume);
    vibrateSeekBar = (AppCompatSeekBar) contentView.findViewById(R.id.seekbar_key_feedback_shock);
    volumeCheckBox = (AppCompatCheckBox) contentView.findViewById(R.id.enable_volume);
    vibrateCheckBox = (AppCompatCheckBox) contentView.findViewById(R.id.enable_vibrate);
    cancelText = (TextView) contentView.findViewById(R.id.txt_key_feedback_cancel);
    okText = (TextView) contentView.findViewById(R.id.txt_key_feedback_ok);
    voxWeekText = (TextView) contentView.findViewById(R.id.txt_vox_week);
    voxStrongText = (TextView) contentView.findViewById(R.id.txt_vox_strong);
    vibWeekText = (TextView) contentView.findViewById(R.id.txt_vib_week);
    vibStrongText = (TextView) contentView.findViewById(R.id.txt_vib_strong);

    cancelText.setOnClickListener(this);
    okText.setOnClickListener(this);

    // These listeners are attached before applySettings runs. setChecked only notifies when the
    // state actually changes, so loading an enabled setting also updates the seek bar and labels
    // through onCheckedChanged.
    volumeCheckBox.setOnCheckedChangeListener(this);
    vibrateCheckBox.setOnCheckedChangeListener(this);

    // A progress of 0..100 maps linearly to a stored strength of 0.0..1.0 in both applySettings
    // and saveSettings.
    volumeSeekBar.setMax(100);
    vibrateSeekBar.setMax(100);
    applySettings();

    return contentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog dims what is behind it lightly and takes 95% of the screen width, for example
        // 1026 px on a 1080 px wide display, while its height wraps the content.
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (dm.widthPixels * 0.95f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
  }

  private void applySettings() {
    boolean volumeEnable = ImeEffectConfig.isVolumeEnabled();
    boolean vibrateEnable = ImeEffectConfig.isVibrateEnabled();

    volumeCheckBox.setChecked(volumeEnable);
    vibrateCheckBox.setChecked(vibrateEnable);

    volumeSeekBar.setEnabled(volumeEnable);
    vibrateSeekBar.setEnabled(vibrateEnable);

    float soundStrength = ImeEffectConfig.getSoundStrength();
    float shockStrength = ImeEffectConfig.getShockStrength();
    // The cast truncates rather than rounds, so a stored 0.357 shows as 35 and is saved back as
    // 0.35.
    volumeSeekBar.setProgress((int) (soundStrength * 100));
    vibrateSeekBar.setProgress((int) (shockStrength * 100));

    // keep progress at least 1
    if (volumeSeekBar.getProgress() == 0) {
      volumeSeekBar.setProgress(1);
    }

    if (vibrateSeekBar.getProgress() == 0) {
      vibrateSeekBar.setProgress(1);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txt_key_feedback_cancel:
        dismiss();
        break;
      // Settings are written only on OK. The dialog closes afterwards, so the saved values come
      // from views that are still bound.
      case R.id.txt_key_feedback_ok:
        saveSettings();
        dismiss();
        break;
    }
  }

  private void saveSettings() {
    boolean volumeEnable = volumeCheckBox.isChecked();
    boolean vibrateEnable = vibrateCheckBox.isChecked();
    ImeEffectConfig.setVolumeEnabled(volumeEnable);
    ImeEffectConfig.setVibrateEnabled(vibrateEnable);

    int volumeProgress = volumeSeekBar.getProgress();
    int vibrateProgress = vibrateSeekBar.getProgress();

    // Float division keeps the fraction, so a progress of 35 becomes 0.35. Because applySettings
    // raises 0 to 1, a strength saved from untouched bars is at least 0.01.
    float volumeStrength = ((float) volumeProgress) / 100;
    float vibrateStrength = ((float) vibrateProgress) / 100;
    ImeEffectConfig.setSoundStrength(volumeStrength);
    ImeEffectConfig.setShockStrength(vibrateStrength);
    // Both strengths are logged as string values in key/value order.
    AnalyticsManager.trackClickWithParams("set_vox_vib", new String[]{
        "vox", volumeStrength + "",
        "vib", vibrateStrength + ""});
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking a box disables its seek bar and clears the selected state of its two end labels.
    // The stored value stays on the bar, so re-checking restores it.
    switch (buttonView.getId()) {
      case R.id.enable_volume:
        volumeSeekBar.setEnabled(isChecked);
        voxWeekText.setSelected(isChecked);
        voxStrongText.setSelected(isChecked);
        break;
      case R.id.enable_vibrate:
        vibrateSeekBar.setEnabled(isChecked);
        vibWeekText.setSelected(isChecked);
        vibStrongText.setSelected(isChecked);
        break;
    }
  }
}
