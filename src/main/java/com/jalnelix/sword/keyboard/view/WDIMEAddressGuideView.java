/*
 * Shows a full-size image over the keyboard as a guide that the user dismisses with one tap.
 * onInit builds the image view once, and onShow receives the drawable resource id to display,
 * which is the window's type argument.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

/**
 * 收货地址引导页
 */

public class WDIMEAddressGuideView extends WDIMEWindow<Integer> {
    private ImageView imageView;

    public WDIMEAddressGuideView(Context context) {
        super(context);
    }

    public WDIMEAddressGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAddressGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(WDIMELayout.BACKGROUND_COLOR);
        // The image fills the whole window, so a tap anywhere on it reaches the click listener
        // below and hides the guide.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
    }

    @Override
    protected void onShow(Integer resId) {
        // A null id clears the image rather than leaving the one from a previous show on screen.
        if (resId != null) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    @Override
    protected void onHidden() {

    }
}
