/*
 * Lets the user pick one of two keyboard styles, each shown as a container with a check mark. On
 * open, showCurrentStyle marks the style KeyboardConfig reports and leaves the other as the layout
 * inflated it. A tap updates the selected state and marks of both containers and writes the choice
 * to KeyboardConfig immediately, with no separate save step.
 */
package com.jalnelix.sword.host.business.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

public class KeyboardStyleSelectActivity extends IMEBaseActivity implements View.OnClickListener {
    private ViewGroup fullStyleContainer;
    private ViewGroup t9StyleContainer;
    private View fullSelectedMark;
    private View t9SelectedMark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_style_select);

        bindViews();
        showCurrentStyle();
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    private void bindViews(){
        fullStyleContainer = (ViewGroup) findViewById(R.id.ime_keyboard_style_full);
        t9StyleContainer = (ViewGroup) findViewById(R.id.ime_keyboard_style_t9);
        fullSelectedMark=findViewById(R.id.ime_keyboard_style_full_selected);
        t9SelectedMark= findViewById(R.id.ime_keyboard_style_t9_selected);

        fullStyleContainer.setOnClickListener(this);
        t9StyleContainer.setOnClickListener(this);

    }

    private void showCurrentStyle(){
        // Any stored type that is not the default is shown as the T9 container.
        if(KeyboardConfig.isKeyboardTypeDefault(this)){
            fullStyleContainer.setSelected(true);
            fullSelectedMark.setVisibility(View.VISIBLE);
        }else{
            t9StyleContainer.setSelected(true);
            t9SelectedMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()){
            case R.id.ime_keyboard_style_full:
                selectFullStyle();
                break;
            case R.id.ime_keyboard_style_t9:
                selectT9Style();
                break;
        }
    }

    /**
     * Both containers and marks are updated before the config write; tapping the style that is
     * already chosen writes the same value again.
     */
    private void selectFullStyle(){
        fullStyleContainer.setSelected(true);
        t9StyleContainer.setSelected(false);
        fullSelectedMark.setVisibility(View.VISIBLE);
        t9SelectedMark.setVisibility(View.GONE);
        KeyboardConfig.setKeyboardTypeDefault(this);
    }

    private void selectT9Style(){
        t9StyleContainer.setSelected(true);
        fullStyleContainer.setSelected(false);
        fullSelectedMark.setVisibility(View.GONE);
        t9SelectedMark.setVisibility(View.VISIBLE);
        // The T9 container stores the Alt1 keyboard type.
        KeyboardConfig.setKeyboardTypeAlt1(this);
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
    protected String getTitleText() {
        return "键盘样式设置";
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }
}
