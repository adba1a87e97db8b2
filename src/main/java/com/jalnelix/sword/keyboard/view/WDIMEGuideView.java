/*
 * Shows a guide image over the keyboard with an optional close button, positioned by a
 * caller-chosen gravity and faded in through the window's animation value. onInit inflates the
 * root layout, wires the close button to hide the window and adds a wrap-content image to the
 * root. onShow then reads one nested pair: the inner pair gives close-button visibility and the
 * image resource id, and the outer second value gives the gravity. onHidden clears the image.
 */
package com.jalnelix.sword.keyboard.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEGuideView extends WDIMEWindow<Pair<Pair<Boolean, Integer>, Integer>> {
    private FrameLayout rootLayout;
    private ImageView guideImage;
    private View closeButton;

    public WDIMEGuideView(Context context) {
        super(context);
    }

    public WDIMEGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_common_guide, this);
        // A clickable root consumes touches on the guide, so they do not reach the keyboard
        // underneath.
        setClickable(true);
        rootLayout = (FrameLayout) findViewById(R.id.view_common_guide_root);
        closeButton = findViewById(R.id.view_common_guide_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        // The image is added after the inflated children, so it draws above them; this is why
        // onShow raises the close button again.
        guideImage = new ImageView(getContext());
        guideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        guideImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(guideImage);
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float currentValue, float targetValue) {
                // Alpha moves by 1/180 per step, so a full fade from 0 to 1 takes 180 steps.
                return 1.0F / 180;
            }

            @Override
            public void applyValue(View view, float currentValue) {
                view.setAlpha(currentValue);
            }
        });
    }

    @Override
    protected void onShow(Pair<Pair<Boolean, Integer>, Integer> pair) {
        // The pair, its inner pair and the inner Boolean must all be non-null, because the Boolean
        // is unboxed for the if test.
        Pair<Boolean, Integer> result = pair.first;
        if (result.first) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }
        Integer image = result.second;
        if (image != null) {
            guideImage.setImageResource(image);
        } else {
            guideImage.setImageBitmap(null);
        }
        // bringToFront moves the close button to the top of its parent's child order, which keeps
        // it above the image when both share a parent.
        closeButton.bringToFront();
        Integer gravity = pair.second;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideImage.getLayoutParams();
        // A null gravity centers the image; passing Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        // instead places it at the bottom middle of the root.
        if (gravity == null) {
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = gravity;
        }
        // Setting the params again requests a new layout, so the changed gravity takes effect.
        guideImage.setLayoutParams(params);
    }

    @Override
    protected void onHidden() {
        // Dropping the image on hide releases its drawable until the next show sets one.
        guideImage.setImageBitmap(null);
    }
}
