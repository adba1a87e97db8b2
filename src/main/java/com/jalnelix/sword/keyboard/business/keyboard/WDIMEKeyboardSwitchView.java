/*
 * Keyboard layout picker panel: it inflates four layout options (nine-key, 26-key, stroke,
 * handwriting), checks the one matching the stored keyboard type, and forwards taps to a
 * SwitchListener. This view itself changes neither the checked state nor the stored type on a tap.
 * The handwriting tap and the scroll-type switch are wired only when handwriting is enabled;
 * otherwise the handwriting entry is hidden.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.content.Context;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.common.view.DrawableTextView;
import com.jalnelix.sword.common.view.SlideSwitch;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;

public class WDIMEKeyboardSwitchView extends WDIMELayout {

    /**
     * initViews fills this in the order nine-key, 26-key, stroke, handwrite. selectSwitchById
     * expects all four entries to be set.
     */
    private DrawableTextView[] switchButtons = new DrawableTextView[4];

    /**
     * May be null, and every click handler checks it before calling.
     */
    private SwitchListener listener;

    public WDIMEKeyboardSwitchView(Context context, SwitchListener listener) {
        super(context);
        this.listener = listener;
        // initViews must run before updateFromMode, which iterates switchButtons and would
        // otherwise hit null entries.
        initViews();
        updateFromMode();
    }

    private void updateFromMode() {
        // Stored type 0 maps to 26-key, 1 to nine-key, 2 to stroke and 3 to handwriting. Any other
        // value leaves the buttons as inflated.
        switch (KeyboardConfig.getKeyboardType(getContext())) {
            case 1:
                selectSwitchById(R.id.tv_switch_9);
                break;
            case 0:
                selectSwitchById(R.id.tv_switch_26);
                break;
            case 2:
                selectSwitchById(R.id.tv_switch_stroke);
                break;
            case 3:
                selectSwitchById(R.id.handwrite);
                break;
        }
    }

    /**
     * Exactly one button ends up checked when the id matches one of the four, and an unknown id
     * unchecks all of them.
     */
    private void selectSwitchById(int switchButtonId) {
        for (DrawableTextView button : switchButtons) {
            if (button.getId() == switchButtonId) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_keyboard_switch, this);
        switchButtons[0] = (DrawableTextView) findViewById(R.id.tv_switch_9);
        switchButtons[1] = (DrawableTextView) findViewById(R.id.tv_switch_26);
        switchButtons[2] = (DrawableTextView) findViewById(R.id.tv_switch_stroke);
        switchButtons[3] = (DrawableTextView) findViewById(R.id.handwrite);

        // Clicks go to the ime_switch_* containers, while the checked state lives on the
        // tv_switch_* buttons.
        findViewById(R.id.ime_switch_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSwitch9();
                }
            }
        });

        findViewById(R.id.ime_switch_26).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSwitch26();
                }
            }
        });

        findViewById(R.id.ime_switch_stroke).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSwitchStroke();
                }
            }
        });
        // Handwriting availability is read once, at construction, so the view reflects a later
        // change only if it is built again.
        if (HandWriteManager.getInstance(getContext().getApplicationContext()).isEnabled()) {
            findViewById(R.id.ime_switch_handwrite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSwitchHandwrite();
                    }
                }
            });

            SlideSwitch slideSwitch = (SlideSwitch) findViewById(R.id.switch_scroll_type);
            // The slide switch starts from the stored scroll type, and each toggle writes straight
            // back to KeyboardConfig.
            slideSwitch.setState(KeyboardConfig.isScrollTypeAlt(getContext()));
            slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void onSwitchOn() {
                    KeyboardConfig.setScrollTypeAlt(getContext());
                }

                @Override
                public void onSwitchOff() {
                    KeyboardConfig.setScrollTypeDefault(getContext());
                }
            });
        } else {
            // When handwriting is disabled the scroll-type switch gets no listener and keeps its
            // inflated state.
            findViewById(R.id.ime_switch_handwrite).setVisibility(GONE);
        }
    }

    /**
     * One callback per layout, each fired from a click on that layout's container.
     */
    public interface SwitchListener {

        void onSwitch9();

        void onSwitch26();

        void onSwitchStroke();

        void onSwitchHandwrite();
    }
}
