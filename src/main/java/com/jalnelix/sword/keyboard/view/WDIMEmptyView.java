/*
 * Shows an icon and a hint text for an empty result, fading in through the window's animation
 * value. onInit inflates the layout, keeps both views and installs the fade. onShow takes an
 * optional pair of icon resource id and hint, and any null part clears its view.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEmptyView extends WDIMEWindow<Pair<Integer, String>> {
    private ImageView iconImage;
    private TextView hintText;

    public WDIMEmptyView(Context context) {
        super(context);
    }

    public WDIMEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_empty, this);
        iconImage = (ImageView) findViewById(R.id.view_empty_icon);
        hintText = (TextView) findViewById(R.id.view_empty_hint);
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float currentValue, float targetValue) {
                // 0.1 / 6 equals 1/60, so alpha goes from 0 to 1 in 60 steps.
                return 0.1F / 6;
            }

            @Override
            public void applyValue(View view, float currentValue) {
                view.setAlpha(currentValue);
            }
        });
    }

    @Override
    protected void onShow(Pair<Integer, String> pair) {
        Integer icon;
        String hint;
        // A null pair is handled the same as a pair holding two nulls.
        if (pair != null) {
            icon = pair.first;
            hint = pair.second;
        } else {
            icon = null;
            hint = null;
        }
        // Clearing with a null bitmap keeps the icon from a previous show from staying visible.
        if (icon != null) {
            iconImage.setImageResource(icon);
        } else {
            iconImage.setImageBitmap(null);
        }
        // A null hint becomes an empty string, so the text from any earlier show is always
        // replaced.
        hintText.setText(hint == null ? "" : hint);
    }

    @Override
    protected void onHidden() {

    }
}
