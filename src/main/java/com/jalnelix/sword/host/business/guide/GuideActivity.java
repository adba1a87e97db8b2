/*
 * Guides the user through enabling this app's input method and making it the default, then opens a
 * route and closes. onCreate jumps straight to the target route when both conditions already hold.
 * Otherwise it binds the buttons and registers ImeStateReceiver, and updateButtons repaints them
 * on each resume and on each input-method-changed broadcast. The enable and switch buttons send
 * the user to system settings and to the system picker. The finish button becomes clickable only
 * once both conditions hold, and it opens the route kept in guidePath.
 */
package com.jalnelix.sword.host.business.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.util.AutoBackIntentService;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

public class GuideActivity extends IMEBaseActivity implements View.OnClickListener {

    private Button        switchButton;
    private Button        enableButton;
    private Button        finishButton;
    private TextView      licenseText;
    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks it before
     * unregistering.
     */
    ImeStateReceiver      imeReceiver;
    private View          notSetYetView;
    /**
     * Route opened when the guide completes; after onCreate it is never empty, because it falls
     * back to home.
     */
    private String        guidePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        notSetYetView = findViewById(R.id.view_ime_guide_not_set_yet);
        // The escape view always goes to home rather than to guidePath, and closes the guide.
        notSetYetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpNavigator.openUrl(GuideActivity.this, JumpNavigator.buildJumpUrl("home"));
                finish();
            }
        });
        // Comparing from the constant side keeps a missing guide_config parameter (null) on the
        // hidden branch.
        if ("allow_pass".equals(getUrlParam("guide_config"))) {
            notSetYetView.setVisibility(View.VISIBLE);
        } else {
            notSetYetView.setVisibility(View.GONE);
        }

        //获取配置字段控制引导完成后打开的页面
        guidePath = getUrlParam("guide_path");
        if (TextUtils.isEmpty(guidePath)) {
            guidePath = "home";
        }

        // Both checks must pass to skip the guide, so an input method that is enabled but not the
        // default still shows it. On this branch finish() is called from onCreate, so the buttons
        // are never bound and no receiver is registered.
        if (AndroidUtils.isInputMethodEnabled(this) && AndroidUtils.isDefaultInputMethod(this)) {
            JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrl(guidePath));
            finish();
        } else {
            bindViews();
            imeReceiver = new ImeStateReceiver();
            registerReceiver(imeReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch swallows any exception from unregisterReceiver, so a failed unregister does
        // not stop destruction.
        try {
            if (imeReceiver != null)
                unregisterReceiver(imeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainting on every resume picks up changes the user made in system settings while this
        // screen was in the background.
        updateButtons();
    }

    /**
     * Repaints the enable, switch and finish buttons from the current input-method state. It
     * relies on bindViews having bound the buttons.
     */
    private void updateButtons() {
        // Here the switch button's look follows only the default check; the enabled block below
        // may override it.
        if (AndroidUtils.isDefaultInputMethod(GuideActivity.this)) {
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_white_bg_noborder));
            switchButton.setText("已切换");
            switchButton.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_red_bg));
            switchButton.setText("去切换");
            switchButton.setTextColor(Color.WHITE);
        }

        // There are three outcomes. If not enabled, enable is the only active button and switch is
        // greyed. If enabled but not default, switch is the only active one. If enabled and
        // default, both are inactive and finish is unlocked below.
        if (AndroidUtils.isInputMethodEnabled(GuideActivity.this)) {
            enableButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_white_bg_noborder));
            enableButton.setText("已勾选");
            enableButton.setTextColor(Color.parseColor("#CCCCCC"));
            enableButton.setClickable(false);
            if (AndroidUtils.isDefaultInputMethod(GuideActivity.this)){
                switchButton.setClickable(false);
            } else {
                switchButton.setClickable(true);
            }
        } else {
            enableButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_red_bg));
            enableButton.setText("去勾选");
            enableButton.setTextColor(Color.WHITE);
            enableButton.setClickable(true);
            switchButton.setClickable(false);
            switchButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_white_bg_noborder));
            switchButton.setTextColor(Color.parseColor("#CCCCCC"));
        }
        // Finish needs both conditions; when they hold, the not-set-yet escape view is hidden as
        // well.
        if (AndroidUtils.isInputMethodEnabled(GuideActivity.this) && AndroidUtils.isDefaultInputMethod(GuideActivity.this)) {
            finishButton.setClickable(true);
            finishButton.setTextColor(Color.WHITE);
            finishButton.setBackgroundDrawable(ContextCompat.getDrawable(GuideActivity.this, R.drawable.ime_base_btn_red_bg));
            notSetYetView.setVisibility(View.GONE);
        } else {
            finishButton.setClickable(false);
        }
    }

    private void bindViews() {
        enableButton = (Button) findViewById(R.id.ime_enable);
        switchButton = (Button) findViewById(R.id.ime_switch);
        finishButton = (Button) findViewById(R.id.ime_finish);
        licenseText = (TextView) findViewById(R.id.user_license);
        enableButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        licenseText.setOnClickListener(this);

    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ime_enable) {
            // Opens the system input-method settings list, where the user turns the input method
            // on, then starts AutoBackIntentService through its startIfNotRunning call.
            Toast.makeText(GuideActivity.this, "请勾选悦享输入法", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            AutoBackIntentService.startIfNotRunning(GuideActivity.this);
        } else if (id == R.id.ime_switch) {
            Toast.makeText(GuideActivity.this, "请选择悦享输入法", Toast.LENGTH_SHORT).show();
            // The user picks the default input method in the system picker, and the change comes
            // back here as ACTION_INPUT_METHOD_CHANGED.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        } else if (id == R.id.ime_finish) {
            // Same route and exit as the early path in onCreate.
            JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrl(guidePath));
            finish();
        } else if (id == R.id.user_license) {
            JumpNavigator.openUrlWithArg(this, getString(R.string.privacy_url), getString(R.string.category));
        }
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected View createTitleView() {
        return getLayoutInflater().inflate(R.layout.ime_guide_toolbar, null);
    }

    @Override
    public boolean shouldAnimateFinish() {
        return false;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    /**
     * A non-static inner class, so it can call the activity's updateButtons; it is registered only
     * while the guide is shown.
     */
    class ImeStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateButtons();
        }
    }
}
