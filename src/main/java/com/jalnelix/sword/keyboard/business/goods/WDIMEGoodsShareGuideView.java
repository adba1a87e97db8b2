/*
 * Shows a guide window about how tapping a goods picture sends the goods, in one of three modes
 * passed to onShow. onInit inflates the layout, wires the buttons and sets a fade-in; onShow then
 * stores the mode and picks the title and the visible buttons. The confirm button reads that
 * stored mode, so onShow must run before it is tapped.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEGoodsShareGuideView extends WDIMEWindow<Integer> {

    /**
     * Set by onShow. Mode 0 shows only the try button, and modes 1 and 2 show the confirm and deny
     * pair. Any other value is stored but leaves the previous title and buttons in place.
     */
    private Integer mode = 0;

    private TextView titleView;
    private RelativeLayout confirmLayout;
    private TextView tryView;
    private TextView confirmView;
    private TextView denyView;

    public WDIMEGoodsShareGuideView(Context context) {
        super(context);
    }

    public WDIMEGoodsShareGuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WDIMEGoodsShareGuideView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_goods_card_guide, this);
        titleView = (TextView) findViewById(R.id.txt_goods_userguide_title);
        confirmLayout = (RelativeLayout) findViewById(R.id.rlayout_goods_guide_confirm);
        tryView = (TextView) findViewById(R.id.txt_goods_userguide_try);
        confirmView = (TextView) findViewById(R.id.txt_goods_userguide_confirm);
        denyView = (TextView) findViewById(R.id.txt_goods_userguide_deny);
        // A clickable view consumes the touches that land on it, so taps on the guide's background
        // do not reach views beneath it.
        setClickable(true);
        // The alpha rises by a fixed 0.0055555557 (about 1/180) per millisecond, whatever the progress
        // values passed in.
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                return 0.0055555557F;
            }

            @Override
            public void applyValue(View view, float v) {
                view.setAlpha(v);
            }
        });

        denyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        tryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        confirmView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 stores send type 1, which WDIMEGoodsView.handleItemAction treats as card
                // sharing, and mode 2 stores 2, treated as QR code sharing. For any other mode a
                // tap here does nothing and the window stays open.
                if(mode == 1){
                    ImeUserConfig.setPicClickSendType(getContext(),1);
                    hide(true);
                }else if(mode == 2){
                    ImeUserConfig.setPicClickSendType(getContext(),2);
                    hide(true);
                }
            }
        });

        // Counted once per onInit, when the window is built, not on each onShow.
        AnalyticsManager.trackClick("goods_share_guide_create");
    }

    @Override
    protected void onShow(Integer mode) {
        this.mode = mode;
        if (mode == 0) {
            confirmLayout.setVisibility(GONE);
            tryView.setVisibility(VISIBLE);
            titleView.setText("点击商品图片，可以快速发送商品链接");
        } else if (mode == 1) {
            tryView.setVisibility(GONE);
            confirmLayout.setVisibility(VISIBLE);
            titleView.setText("是否将点击商品图片的发送方式修改为发送商品卡片？");
        }else if (mode == 2) {
            tryView.setVisibility(GONE);
            confirmLayout.setVisibility(VISIBLE);
            titleView.setText("是否将点击商品图片的发送方式修改为发送二维码？");
        }
    }

    @Override
    protected void onHidden() {
    }
}
