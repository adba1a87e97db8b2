/*
 * Shows a guide picture with a close control. onInit inflates the layout, makes the close view
 * call hide(true), and installs an updater that sets alpha directly from progress using a constant
 * step. onShow loads the picture from the Integer drawable resource id it receives, and onHidden
 * drops that picture again.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * 快速填单 引导页视图层
 * 展示快速填单的引导页面图片
 *
 */

public class WDIMEFastOrdersGuideView extends WDIMEWindow<Integer> {

    /**
     * 图片展示控件
     */
    private ImageView pictureView;

    public WDIMEFastOrdersGuideView(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_fast_order_guide, this);
        // Marking the window clickable lets it consume touches, so they do not fall through to the
        // views underneath it.
        setClickable(true);
        findViewById(R.id.view_fast_order_guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        pictureView = (ImageView) findViewById(R.id.view_fast_order_guide_pic);
        // Fixed step of 1/180 per millisecond, so a full fade from 0 to 1 takes 180 ms.
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // 固定步长 1/180
                return 1f / 180;
            }

            @Override
            public void applyValue(View v, float progress) {
                v.setAlpha(progress);
            }
        });
    }

    @Override
    protected void onShow(Integer resId) {
        // A null id clears the picture rather than leaving the image from an earlier show on
        // screen.
        if (resId != null) {
            pictureView.setImageResource(resId);
        } else {
            pictureView.setImageBitmap(null);
        }
    }

    @Override
    protected void onHidden() {
        pictureView.setImageBitmap(null);
    }
}
