/*
 * Notification settings screen with two controls backed by ImeUserConfig: a toggle button for the
 * assistant message flag and a SlideSwitch for the red-dot flag. The button works like the other
 * assistant screens: 0 shows 停用, 1 shows 启用, and each click applies the opposite of the stored
 * value. The red-dot flag is inverted, with 0 meaning the switch is on and 1 meaning it is off.
 */
package com.jalnelix.sword.host.business.assistant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.view.SlideSwitch;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

/**
 * @desc 消息通知页面
 */
public class MessageSettingActivity extends IMEBaseActivity implements View.OnClickListener  {


    Button switchButton;
    /**
     * Its position mirrors the red-dot flag: on for 0, off for any other value.
     */
    SlideSwitch redDotSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        switchButton = (Button) findViewById(R.id.btn_message_switch);
        redDotSwitch = (SlideSwitch) findViewById(R.id.btn_message_red_dot);
        switchButton.setOnClickListener(this);
        loadState();
        // Registered after loadState, so the listener is not yet attached when loadState sets the
        // initial switch position.
        initRedDotListener();
    }


    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    private void loadState() {

        int value = ImeUserConfig.getAssistantMessage(this);
        int slidevalue = ImeUserConfig.getAssistantMessageRedDot(this);
        applyState(value);
        applySlideState(slidevalue);
    }

    /**
     * Any value other than 0 shows the switch off. The value is saved unchanged, so loading writes
     * back what it read.
     */
    private void applySlideState(int value) {
            if(value==0){
                redDotSwitch.setState(true);
            }else{
                redDotSwitch.setState(false);
            }
        ImeUserConfig.setAssistantMessageRedDot(this, value);

    }

    private void initRedDotListener() {
        redDotSwitch.setSlideListener(new SlideSwitch.SlideListener() {

            // Switching on stores 0 and switching off stores 1, matching the mapping in
            // applySlideState.
            @Override
            public void onSwitchOn() {
                ImeUserConfig.setAssistantMessageRedDot(MessageSettingActivity.this, 0);
            }

            @Override
            public void onSwitchOff() {
                ImeUserConfig.setAssistantMessageRedDot(MessageSettingActivity.this, 1);
            }
        });
    }

    /**
     * Styles the button and saves the value; a value other than 0 or 1 keeps the style but is
     * still saved.
     */
    private void applyState(int value) {
        if (value == 0) {
            switchButton.setBackgroundResource(R.drawable.ime_setting_button_unselected_bg);
            switchButton.setTextColor(Color.parseColor("#FE5A4C"));
            switchButton.setText("停用");
        } else if (value == 1) {
            switchButton.setBackgroundResource(R.drawable.ime_setting_button_selected_bg);
            switchButton.setTextColor(Color.parseColor("#FFFFFF"));
            switchButton.setText("启用");
        }
        ImeUserConfig.setAssistantMessage(this, value);

    }

    @Override
    protected String getTitleText() {
        return "货源消息";
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message_switch:
                if (ImeUserConfig.getAssistantMessage(this) == 0) {
                    applyState(1);
                } else {
                    applyState(0);
                }
                break;
        }
    }
}
