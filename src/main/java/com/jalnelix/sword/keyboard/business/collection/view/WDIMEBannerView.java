/*
 * Shows a banner window for a pair of message text and click listener. Tapping the text runs the
 * listener and then hides the banner, while the close button logs the "news_banner_close" click
 * before hiding it. The banner hides itself five seconds after it is attached to a window, and
 * that pending hide is cancelled on detach. The slide uses a ProgressTracker updater that scrolls
 * the content between fully above the view and its resting place, and onDraw paints a soft shadow.
 */
package com.jalnelix.sword.keyboard.business.collection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.constraint.ConstraintUtil;
import com.jalnelix.sword.keyboard.business.collection.MessageClickListener;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEBannerView extends WDIMEWindow<Pair<String, MessageClickListener>> {
    private View bannerView;
    private TextView bannerText;
    private AutoDismissHandler dismissHandler;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that runs onInit,
     * so hide is called on that thread.
     */
    private class AutoDismissHandler extends Handler {
        public void scheduleDismiss() {
            // Posts message 0 after 5000 ms; any message that arrives hides the banner.
            sendEmptyMessageDelayed(0, 5000);
        }

        public void cancelDismiss() {
            // Removing pending messages with what 0 cancels the scheduled hide.
            removeMessages(0);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hide(Boolean.TRUE);
        }
    }

    private MessageClickListener bannerAction;

    public WDIMEBannerView(Context context) {
        super(context);
    }

    public WDIMEBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        setWillNotDraw(false);
        // Inflating with no parent drops the root layout parameters, so they are set here to full
        // width and a 40-unit height scaled to the screen.
        bannerView = inflate(getContext(),
                R.layout.view_banner,
                null);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ConstraintUtil.scaleToScreen(getContext(), 40.0f)));
        bannerView.setClickable(true);
        addView(bannerView);
        // The view is found after addView, because findViewById on this view searches the children
        // just added.
        bannerText = (TextView) findViewById(R.id.ime_banner_tv);
        bannerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerAction != null) {
                    bannerAction.onMessageClick();
                }
                hide(Boolean.TRUE);
            }
        });
        findViewById(R.id.ime_banner_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.trackClick("news_banner_close");
                hide(Boolean.TRUE);
            }
        });
        dismissHandler = new AutoDismissHandler();
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float currentValue, float targetValue) {
                // The step stays at 0.004 whatever the current or target value is.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float value) {
                // The scroll offset is (cos((v + 1)π) / 2 - 0.5) × height: v = 0 gives -1 ×
                // height, with the content scrolled fully up out of view, v = 0.5 gives half the
                // height, and v = 1 gives 0, fully shown, easing at both ends.
                view.scrollTo(0, -(int) (((float) (Math.cos((value + 1) * Math.PI) / 2.0) + 0.5f - 1) * bannerView.getHeight()));
            }
        });
    }

    @Override
    protected void onShow(Pair<String, MessageClickListener> data) {
        String text = data.first;
        // Null or empty text keeps whatever the label already shows, which after onHidden is "".
        if (!TextUtils.isEmpty(text)) {
            bannerText.setText(text);
        }
        // A null listener is allowed, because the text click checks for null before calling it.
        bannerAction = data.second;
    }


    @Override
    protected void onHidden() {
        bannerText.setText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The five-second timer starts when the view is attached, not on each onShow.
        dismissHandler.scheduleDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissHandler.cancelDismiss();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getContext().getResources().getDisplayMetrics().density;
        // The entry comes from a pool through obtain and goes back through recycle, so it must not
        // be used after recycle.
        ShadowRenderer.ShadowEntry se = ShadowRenderer.ShadowEntry.obtain();
        se.color = Color.argb(25, 0, 0, 0);
        // Offsets are in dp converted to pixels; the colour is black at alpha 25 of 255, giving a
        // faint shadow.
        se.width = (int) (1 * density);
        se.height = (int) (1 * density);
        se.bottom = (int) (10 * density);
        se.blurPower = 4.0;
        ShadowRenderer.draw(canvas, se, 0.0f, 0.0f, bannerView.getWidth(), bannerView.getHeight());
        se.recycle();
    }
}
