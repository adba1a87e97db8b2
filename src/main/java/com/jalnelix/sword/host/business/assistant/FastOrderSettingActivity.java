/*
 * Fast checkout settings screen with one toggle button. It reads its flag with
 * ImeUserConfig.getAssistantOrder, the same getter the order settings screen uses, and writes it
 * with setAssistantOrderValue. A stored 0 shows unselected red 停用, 1 shows selected white 启用, and
 * each click applies the opposite of the stored value.
 */
package com.jalnelix.sword.host.business.assistant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

/**
 * @desc 快速结算设置
 */
public class FastOrderSettingActivity extends IMEBaseActivity implements View.OnClickListener {


    Button switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastorder_setting);
        switchButton = (Button) findViewById(R.id.btn_fastorder_switch);
        switchButton.setOnClickListener(this);
        // Called last in onCreate, since applyState needs switchButton assigned.
        loadState();
    }

    private void loadState() {

        int value = ImeUserConfig.getAssistantOrder(this);
        applyState(value);

    }

    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    /**
     * Saves the value after styling; a value other than 0 or 1 keeps the current style but is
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
        ImeUserConfig.setAssistantOrderValue(this, value);

    }


    @Override
    protected String getTitleText() {
        return "快速结算";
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
            case R.id.btn_fastorder_switch:
                // Decides from the stored flag rather than the button's look; any value but 0
                // becomes 0.
                if (ImeUserConfig.getAssistantOrder(this) == 0) {
                    applyState(1);
                } else {
                    applyState(0);
                }
                break;
        }
    }

}
