/*
 * Swipeable keyboard panel that inflates two buttons, one for the full keyboard and one for T9,
 * and passes each click to the SwitchListener given in the constructor.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.base.SwipeLayout;

public class SwitchView extends SwipeLayout {
    private static Rect tempRect = new Rect();
    private static Rect tempRectB = new Rect();
    private SwitchListener listener;

    public SwitchView(Context context, SwitchListener listener) {
        super(context);

        this.listener = listener;
        // The listener is stored before the views are bound; the click handlers read the field at
        // click time and do nothing if it is null.
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    private void bindViews() {
        inflate(getContext(), R.layout.view_switch, this);

        View switchFull = findViewById(R.id.ime_2_full);
        View switchT9 = findViewById(R.id.ime_2_t9);

        switchFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFullClick();
                }
            }
        });

        switchT9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onT9Click();
                }
            }
        });
    }

    /**
     * The receiver of the two button clicks, one method per button.
     */
    public interface SwitchListener {
        void onFullClick();
        void onT9Click();
    }
}
