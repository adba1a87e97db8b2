/*
 * Overlay window that shows the text passed to onShow in a single label, inflated from a layout on
 * init. It slides in with a cosine-eased scroll driven at a fixed rate.
 */
package com.jalnelix.sword.keyboard.business.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * Description: 处理解析失败逻辑的提示文案
 */
public class WDIMEAddressErrorView extends WDIMEWindow<String> {
    private TextView stateText;

    public WDIMEAddressErrorView(Context context) {
        super(context);
    }

    public WDIMEAddressErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAddressErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_address_error, this);
        // Being clickable makes the view consume taps rather than let them reach views behind it.
        setClickable(true);

        stateText = (TextView) findViewById(R.id.txt_address_err_state);

        /**
         * 自定义滚动动画
         */
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // Fixed step per millisecond regardless of progress, so a full 0 to 1 run takes 250
                // ms.
                return 0.004f;
            }

            @Override
            public void applyValue(View target, float progress) {
                // cos((progress+1)π) equals -cos(progress·π), so the offset is
                // -(cos(progress·π)+1)/2 times the height. Progress 0 gives -height, 0.5 gives
                // -height/2 and 1 gives 0, so the content eases from a full height below into
                // place, slowest at both ends.
                target.scrollTo(0, (int) (((float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f - 1) * target.getHeight()));
            }
        });
    }

    @Override
    protected void onShow(String obj) {
        stateText.setText(obj);
    }

    @Override
    protected void onHidden() {

    }
}
