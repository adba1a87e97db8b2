/*
 * A popup for switching keyboard type, built from an inflated layout as soon as it is constructed.
 * A button click calls the service's onStateChanged, saves its type in KeyboardConfig and
 * dismisses the popup with true. The handwriting button is wired only when HandWriteManager
 * reports it enabled; otherwise it and its divider are hidden. computeStep and applyValue supply
 * the popup's alpha handling, with every step at 1.0 and each value written straight to the view's
 * alpha.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.keyboard.PopupService;
import com.jalnelix.sword.keyboard.WDIMEService;

/**
 * 键盘类型切换弹窗
 */
public class WDIMEKeyboardSwitchGuideView extends PopupService.PopupView {

    public WDIMEKeyboardSwitchGuideView(Context context) {
        super(context);
        initViews();
    }

    private void initViews()
    {
        // With a null parent, the layout's root params from XML are not applied, so full-size
        // params are set by hand before addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_keyboard_switch_pop, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);

        // Each button saves its keyboard type between onStateChanged and dismissSelf(true), so the
        // keyboard is shown again with the new type. The handlers do nothing if the service
        // instance is null.
        findViewById(R.id.ime_switch_9).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService ime = WDIMEService.getInstance();
                if (ime != null) {
                    ime.onStateChanged();
                    KeyboardConfig.setKeyboardTypeAlt1(getContext().getApplicationContext());
                    ime.dismissSelf(true);
                }
            }
        });
        findViewById(R.id.ime_switch_26).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService ime = WDIMEService.getInstance();
                if (ime != null) {
                    ime.onStateChanged();
                    KeyboardConfig.setKeyboardTypeDefault(getContext().getApplicationContext());
                    ime.dismissSelf(true);
                }
            }
        });
        findViewById(R.id.ime_switch_stroke).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDIMEService ime = WDIMEService.getInstance();
                if (ime != null) {
                    ime.onStateChanged();
                    KeyboardConfig.setKeyboardTypeAlt2(getContext().getApplicationContext());
                    ime.dismissSelf(true);
                }
            }
        });

        // The enabled check runs once, at construction. Turning handwriting on or off later does
        // not change a popup that already exists.
        if (HandWriteManager.getInstance(getContext().getApplicationContext()).isEnabled()) {
            findViewById(R.id.ime_switch_handwrite).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDIMEService ime = WDIMEService.getInstance();
                    if (ime != null) {
                        ime.onStateChanged();

                        KeyboardConfig.setKeyboardTypeAlt3(getContext().getApplicationContext());
                        ime.dismissSelf(true);
                    }
                }
            });
        } else {
            // 隐藏手写输入按钮
            findViewById(R.id.line_v_3).setVisibility(GONE);
            findViewById(R.id.ime_switch_handwrite).setVisibility(GONE);
        }
    }

    @Override
    public float computeStep(float fromAlpha, float toAlpha) {
        // Returns 1.0 for any pair of alpha values.
        return 1.0f;
    }

    @Override
    public void applyValue(View v, float alpha) {
        // The given alpha is applied to the view passed in, not necessarily to this popup.
        v.setAlpha(alpha);
    }
}
