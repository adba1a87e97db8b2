/*
 * Placeholder window for an empty shop-diary list. It inflates its layout, fades by alpha, and
 * offers a button that opens a fixed jump URL and records a write_diary click. onShow and onHidden
 * do nothing, so any data passed when showing is ignored.
 */
package com.jalnelix.sword.keyboard.business.shopdiaries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * 店长笔记空白占位
 */
public class WDIMEShopDiariesEmptyView extends WDIMEWindow {
    private Button addButton;
    private TextView hintView;
    /**
     * Fixed target opened by the add button.
     */
    private String jumpUrl = "shopapp://shop.example?type=355";

    public WDIMEShopDiariesEmptyView(Context context) {
        super(context);
    }

    public WDIMEShopDiariesEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEShopDiariesEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_shop_diaries_empty, this);
        addButton = (Button) findViewById(R.id.btn_shop_diaries_empty_add);
        hintView = (TextView) findViewById(R.id.txt_shop_diaries_empty_hint);
        // The updater moves the value by a constant 1/60 per step whatever the endpoints are, so a
        // change of 1 takes 60 steps; each value is applied as the view's alpha.
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float from, float to) {
                return 0.016666668f;
            }

            @Override
            public void applyValue(View view, float value) {
                view.setAlpha(value);
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from the clicked view's context, then records the click under
                // write_diary.
                JumpNavigator.openRealJumpUrl(v.getContext(), jumpUrl);
                AnalyticsManager.trackClick("write_diary");
            }
        });
    }

    /**
     * Uses nothing from the data; the layout's content does not change between shows.
     */
    @Override
    protected void onShow(Object data) {

    }

    @Override
    protected void onHidden() {

    }
}
