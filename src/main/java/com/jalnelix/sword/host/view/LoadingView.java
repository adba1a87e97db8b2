/*
 * Fills its bounds with the `dialog_loading` layout, shows a spinning image and an optional
 * message below it. The rotation is started when the view is built and again each time it is
 * attached to a window. It is cleared on detach, so a reused view spins again after it is
 * re-added.
 */
package com.jalnelix.sword.host.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class LoadingView extends FrameLayout {

    private ImageView loadingImage;
    private TextView messageView;

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.dialog_loading, this);
        // A clickable view consumes clicks, so taps do not reach the views beneath the overlay.
        setClickable(true);

        loadingImage = (ImageView) findViewById(R.id.ime_loading_img);

        messageView = (TextView) findViewById(R.id.ime_loading_message);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ime_base_rotate);
        loadingImage.startAnimation(animation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a fresh animation, because `onDetachedFromWindow` cleared the previous one.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ime_base_rotate);
        loadingImage.startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingImage.clearAnimation();
    }

    public void setMessage(String message) {
        // Null and empty are both treated as "no message", which hides the text view entirely.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }
}
