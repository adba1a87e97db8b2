/*
 * Bottom-sheet share panel for a single goods item. On show, it prepares the text to copy
 * according to the user's share-content setting and builds a share request from the item's fields.
 * Its buttons share to a chat or to a timeline (closing the panel), copy the text into the input
 * (leaving the panel open), or just close the panel.
 */
package com.jalnelix.sword.keyboard.business.goods.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.ItemTracker;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEGoodsShareView extends WDIMEWindow<SearchItemResponse.SearchItem> {
    /**
     * Both fields are filled in onShow, and they stay null until the first show.
     */
    private String shareText;
    private ShareAction.Builder shareBuilder;

    public WDIMEGoodsShareView(Context context) {
        super(context);
    }

    public WDIMEGoodsShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEGoodsShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        init();
        // The animation moves by a fixed step of 0.004 whatever the progress and target are.
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                return 0.004f;
            }

            @Override
            public void applyValue(View target, float currentProgress) {
                // y = cos(x + π) / 2 + 0.5;
                target.scrollTo(0, (int) (((float) (Math.cos((currentProgress + 1) * Math.PI) / 2) + 0.5f - 1) * target.getHeight()));
            }
        });
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void onShow(SearchItemResponse.SearchItem data) {
        // The same setting mapping as in the search view: 0 gives "name:url", 1 the name, 2 the
        // URL, and anything else "name:url".
        int shareInfoType = ImeUserConfig.getShopInfoContent(getContext());
        if (shareInfoType == 0) {
            shareText = String.format("%s:%s", data.itemName, data.itemUrl);
        } else if (shareInfoType == 1) {
            shareText = data.itemName;
        } else if (shareInfoType == 2) {
            shareText = data.itemUrl;
        } else {
            shareText = String.format("%s:%s", data.itemName, data.itemUrl);//默认
        }

        shareBuilder = new ShareAction.Builder(getContext())
                .setTitle(data.itemId)
                .setImageUrl(data.imgHead)
                .setJumpUrl(data.itemUrl)
                .setContent(data.itemName)
                .setDescription(String.format("这个商品还不错，来看看吧！", data.price));
    }

    public void init() {
        inflate(getContext(), R.layout.view_goods_share, this);

        setClickable(true);

        //cancel
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }

        });
        findViewById(R.id.view_cancel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        // wx
        findViewById(R.id.view_share_to_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareToWechat();
                hide(true);
            }
        });
        // moments
        findViewById(R.id.view_share_to_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareToTimeline();
                hide(true);
            }
        });
        // link
        findViewById(R.id.view_share_to_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the share buttons, copying the link leaves the panel open.
                copyLink();
            }
        });
    }

    private void copyLink() {
        // An empty or null shareText (the panel not shown yet, or an empty name or URL) outputs
        // nothing.
        if (!TextUtils.isEmpty(shareText)) {
            KeyboardOutput.outputShopText(getContext(),shareText);
            WDIMEService.getInstance().onStateChanged();
        }
    }

    private void shareToWechat() {
        if (shareBuilder != null) {
            shareBuilder.build().shareToWechat();
            // Logged only after onShow has built shareBuilder; taps before that do nothing.
            ItemTracker.trackItem(shareBuilder.getTitle(), 1);
            AnalyticsManager.trackClick("goods_preview_share");
        }
    }

    private void shareToTimeline() {
        if (shareBuilder != null) {
            // Uses the same builder and logging as shareToWechat, but sends to moments instead.
            shareBuilder.build().shareToMoments();
            ItemTracker.trackItem(shareBuilder.getTitle(), 1);
            AnalyticsManager.trackClick("goods_preview_share");
        }
    }
}
