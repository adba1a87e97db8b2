/*
 * Full-screen variant of DefaultMediaPanel. It inflates its own layout, fades a toolbar together
 * with the other controls and shows a title in that toolbar. It finishes the hosting Activity when
 * the navigation icon is pressed.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.R;

public class DefaultFullScreenMediaPanel extends DefaultMediaPanel{

    /**
     * Has no initializer, which matters: the superclass constructor calls findViews, which sets
     * this field, and an initializer would run afterwards and reset it to null.
     */
    Toolbar toolbar; // for full screen

    public DefaultFullScreenMediaPanel(Context context) {
        super(context, R.layout.vd_play_layout_default_full_media_panel);

    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    protected void findViews() {
        super.findViews();

        toolbar = (Toolbar) findViewById(R.id.vd_play_tbr);
    }

    @Override
    protected void applyControlsAlpha(float alpha) {
        super.applyControlsAlpha(alpha);
        toolbar.setAlpha(alpha);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
