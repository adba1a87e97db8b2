/*
 * Displays a loading indicator as a plain Dialog with the LoadingDialog style. onCreate sets the
 * layout and loads the rotation animation, and onStart starts that animation on the image each
 * time the dialog is shown.
 */
package com.jalnelix.sword.host.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;

public class LoadingDialog extends Dialog {

    private ImageView loadingImage;
    private TextView loadingMessage;
    private Animation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        loadingImage = (ImageView) findViewById(R.id.ime_loading_img);
        loadingMessage = (TextView) findViewById(R.id.ime_loading_message);

        // The animation is loaded once here so that onStart, which runs after onCreate, can
        // restart it on every show.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ime_base_rotate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
