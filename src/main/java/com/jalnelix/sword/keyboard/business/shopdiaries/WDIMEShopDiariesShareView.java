/*
 * Shows a share popup for one shop diary, sliding it in with a cosine-eased scroll. onShow stores
 * the diary and builds two share builders, one per channel, but only when the diary has an id and
 * a non-empty shareUrl. Every tap goes through onClick into handleShareClick. There it is routed
 * to one of three actions: commit title plus link into the keyboard, share to a chat, or share to
 * moments. Every tap closes the popup afterwards.
 */
package com.jalnelix.sword.keyboard.business.shopdiaries;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.ShopDiaryResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ItemTracker;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * Shop diaries share view
 */
public class WDIMEShopDiariesShareView extends WDIMEWindow<ShopDiaryResponse> implements View.OnClickListener {

    private LinearLayout containerLayout;
    private LinearLayout shareLinkLayout;
    private LinearLayout wechatLayout;
    private LinearLayout timelineLayout;
    private ShopDiaryResponse shopDiary;
    private ShareAction.Builder wechatShareAction;
    private ShareAction.Builder timelineShareAction;
    public WDIMEShopDiariesShareView(Context context) {
        super(context);
    }

    public WDIMEShopDiariesShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEShopDiariesShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_shop_diaries_share, this);
        shareLinkLayout = (LinearLayout) findViewById(R.id.llayout_shop_diaries_share_link);
        wechatLayout = (LinearLayout) findViewById(R.id.llayout_shop_diaries_share_wechat);
        timelineLayout = (LinearLayout) findViewById(R.id.llayout_shop_diaries_share_timeline);
        containerLayout = (LinearLayout) findViewById(R.id.llayout_shop_diaries_container);
        // applyValue eases the scroll with a half cosine. Factor 0 gives cos(PI)/2 + 0.5 - 1 = -1,
        // which scrolls by a full view height. Factor 0.5 gives cos(1.5PI) = 0, so the result is
        // -0.5, or half the height. Factor 1 gives cos(2PI)/2 - 0.5 = 0, the resting position.
        setAnimation(new ProgressTracker.ProgressUpdater() {

            @Override
            public float computeStep(float progress, float target) {
                // The step is a fixed 0.004, whatever progress and target are.
                return 0.004f;
            }

            @Override
            public void applyValue(View target, float factor) {
                // scroll offset fraction, from -1 to 0
                float factorValue = (float) (Math.cos((factor + 1) * Math.PI) / 2) + 0.5f - 1;
                target.scrollTo(0, (int) (factorValue * target.getHeight()));
            }
        });

        shareLinkLayout.setOnClickListener(this);
        timelineLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        // The container has no case in handleShareClick, so tapping it falls to the default branch
        // and closes the popup.
        containerLayout.setOnClickListener(this);
    }

    @Override
    protected void onShow(ShopDiaryResponse data) {
        this.shopDiary = data;
        // Both builders are cleared first, so only the current diary can be shared.
        wechatShareAction = null;
        timelineShareAction = null;
        if (shopDiary != null) {
            if (shopDiary.diaryId != null && !TextUtils.isEmpty(shopDiary.shareUrl)) {
                wechatShareAction = new ShareAction.Builder(getContext())
                        .setTitle(shopDiary.diaryId.toString())
                        .setImageUrl(WDIMELoginManager.getShopLogo())
                        .setJumpUrl(shopDiary.shareUrl)
                        .setContent(shopDiary.diaryTitle)
                        .setDescription(shopDiary.summary);
            }
            if (shopDiary.diaryId != null && !TextUtils.isEmpty(shopDiary.shareUrl)) {
                // This builder matches the first one, except that its description is the diary
                // title rather than the summary. Both titles are the diary id as a string.
                timelineShareAction = new ShareAction.Builder(getContext())
                        .setTitle(shopDiary.diaryId.toString())
                        .setImageUrl(WDIMELoginManager.getShopLogo())
                        .setJumpUrl(shopDiary.shareUrl)
                        .setContent(shopDiary.diaryTitle)
                        .setDescription(shopDiary.diaryTitle);
            }
        }
    }

    /**
     * Nothing is released on hide, so shopDiary and both builders stay until the next onShow
     * replaces them.
     */
    @Override
    protected void onHidden() {

    }

    @Override
    public void onClick(View v) {
        handleShareClick(v.getId());
    }

    private void handleShareClick(int id) {
        switch (id) {
            case R.id.llayout_shop_diaries_share_link:
                // Nothing is committed when no diary was bound.
                if (shopDiary != null && !TextUtils.isEmpty(shopDiary.shareUrl)) {
                    // The title and the URL are joined with no separator between them. The service
                    // is then told its state changed after the text is committed.
                    KeyboardOutput.outputShopText(getContext(), shopDiary.diaryTitle + shopDiary.shareUrl);
                    WDIMEService.getInstance().onStateChanged();
                }
                // The click is tracked even when nothing was committed.
                AnalyticsManager.trackClick("share_diary_link");
                break;
            case R.id.llayout_shop_diaries_share_wechat:

                if (wechatShareAction != null) {
                    wechatShareAction.build().shareToWechat();
                    // The tracked item key is the builder's title, that is, the diary id string.
                    ItemTracker.trackItem(wechatShareAction.getTitle(), 1);
                } else {
                    // A builder is null when the bound diary had no id or no share URL, or when
                    // none was bound. In that case a toast is shown instead of sharing.
                    CustomToast.show(getContext(), "分享出错，请稍后重试");
                }
                AnalyticsManager.trackClick("share_diary_wxsession");
                break;
            case R.id.llayout_shop_diaries_share_timeline:
                if (timelineShareAction != null) {
                    timelineShareAction.build().shareToMoments();
                    ItemTracker.trackItem(timelineShareAction.getTitle(), 1);
                } else {
                    CustomToast.show(getContext(), "分享出错，请稍后重试");
                }
                AnalyticsManager.trackClick("share_diary_wxtimeline");
                break;
            default:
                hide(true);
                break;
        }
        // This runs after every branch, including the default one. So each tap closes the popup,
        // whether or not anything was shared.
        hide(true);
    }
}
