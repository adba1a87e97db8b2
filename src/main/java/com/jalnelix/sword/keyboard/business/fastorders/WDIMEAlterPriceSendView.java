/*
 * Bottom sheet shown after a price change that sends the stored fast-order items as a purchase
 * link, either through shareToWechat or by copying it to the clipboard. onShow receives the
 * detailId, reloads the selected items from FastOrderStore, and hides at once if either is
 * missing. onClick then builds the orders parameter and an H5 URL that ends with the detailId as
 * URL-encoded JSON, performs the share, clears the store and calls
 * WDIMEFastOrdersActivity.dismiss. Tapping outside the two buttons only hides this window.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * 快速交易招商改价后分享的弹框提示视图
 */
public class WDIMEAlterPriceSendView extends WDIMEWindow<Long> implements View.OnClickListener {

    private Context context;

    private LinearLayout wechatButton;

    private LinearLayout linkButton;

    /**
     * Refilled from FastOrderStore on every show and cleared first, so repeated shows never keep
     * items from an earlier one.
     */
    private List<WDIMEFastOrdersListView.OrderInfo> orders = new ArrayList<>();

    private FrameLayout shareContainer;

    private View spaceView;

    /**
     * Set in onShow and read by buildH5Url when it appends the extend JSON.
     */
    private long detailId;

    public WDIMEAlterPriceSendView(Context context) {
        super(context);
    }

    public WDIMEAlterPriceSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAlterPriceSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        context = getContext();

        setBackgroundColor(Color.parseColor("#22000000"));

        inflate(context, R.layout.view_alter_price_send, this);

        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // Fixed step per millisecond; at 0.004 a full 0 to 1 run takes 250 ms.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // Cosine easing: progress 0 gives 0, 0.5 gives 0.5 and 1 gives 1, starting and
                // ending slowly. Alpha runs from 0 to 255 while the scroll runs from minus the
                // view height to 0, so the content slides up from one full height below as the
                // backdrop fades in.
                float value = (float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f;
                view.getBackground().setAlpha((int) (255 * value));
                view.scrollTo(0, (int) ((value - 1) * view.getHeight()));
            }
        });


        wechatButton = (LinearLayout) findViewById(R.id.llayout_common_share_wechat);
        linkButton = (LinearLayout) findViewById(R.id.llayout_common_share_link);

        spaceView = findViewById(R.id.view_fastorder_space);
        shareContainer = (FrameLayout) findViewById(R.id.llayout_common_share);

        wechatButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        // The container shares the listener; its id falls to the default branch, so tapping it
        // hides the window just like the spacer.
        shareContainer.setOnClickListener(this);
    }

    @Override
    protected void onShow(Long detailId) {
        // Without a detailId the link cannot carry the extend payload, so the window shows a toast
        // and hides.
        if (detailId == null) {
            CustomToast.show(getContext(), "网络开小差，请稍后重试");
            hide(true);
        } else {
            this.detailId = detailId;
            orders.clear();
            List<WDIMEFastOrdersListView.OrderInfo> storedOrders = FastOrderStore.loadItems(getContext(), WDIMEFastOrdersListView.OrderInfo.class);
            if (storedOrders != null && storedOrders.size() > 0) {
                orders.addAll(storedOrders);
            } else {
                // Nothing is stored to send, so the window hides at once and orders stays empty,
                // which makes onClick ignore taps.
                hide(true);
            }
        }
    }

    @Override
    protected void onHidden() {

    }


    @Override
    public void onClick(View v) {
        // 点击某项时回调
        int id = v.getId();
        // While orders is empty no branch runs, so even taps on the backdrop are ignored.
        if (null == orders || orders.size() == 0) {

        } else {
            switch (id) {
                case R.id.llayout_common_share_wechat:
                    // 点击"微信"
                    shareToWechat();
                    WDIMEFastOrdersActivity.dismiss(this, true);
                    break;
                case R.id.llayout_common_share_link:
                    // 点击"复制链接"
                    copyLink();
                    WDIMEFastOrdersActivity.dismiss(this, true);
                    break;

                default:
                    hide(true);
            }
        }

    }


    private void shareToWechat() {
        buildShareAction().shareToWechat();
        FastOrderStore.clearItems(getContext());
        AnalyticsManager.trackClick("package_order_share_weixin");
    }

    private void copyLink() {
        String content = buildH5Url(buildOrdersParam(orders), "YOUR_ALTER_PRICE_BIZ_ID");

        if (!TextUtils.isEmpty(content)) {
            ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard text is a fixed message followed directly by the URL, with no
            // separator between them.
            ClipData myClip = ClipData.newPlainText("simple text", TextUtils.concat("亲，你要的商品已经打包好了，改价优惠有效时间为15分钟，点击以下链接即可购买", content));
            myClipboard.setPrimaryClip(myClip);
            CustomToast.show(getContext(), "已复制,粘贴发送链接");
        }
        // The store is cleared and the service notified even when the URL came out empty and
        // nothing was copied.
        FastOrderStore.clearItems(getContext());
        WDIMEService.getInstance().onStateChanged();
        AnalyticsManager.trackClick("package_order_send");
    }

    private ShareAction buildShareAction() {
        String content = buildH5Url(buildOrdersParam(orders), "YOUR_ALTER_PRICE_BIZ_ID");
        // Uses the first order's picture, drops any w and h query parameters and appends w=100,
        // h=100 and cp=1, so path?w=800&x=1 becomes path?x=1&w=100&h=100&cp=1; HttpUrl.parse needs
        // an absolute http or https URL here.
        String picUrl = HttpUrl.parse(orders.get(0).itemMainPic).newBuilder().removeAllQueryParameters("w").removeAllQueryParameters
                ("h").addQueryParameter("w", "100").addQueryParameter("h", "100").addQueryParameter("cp", "1").build().url().toString();
        return new ShareAction.Builder(getContext()).setContent("您的优惠购物清单").setDescription("亲，商品已打包，改价优惠有效时间为15分钟，请尽快下单完成购买哦").setImageUrl(picUrl).setJumpUrl(content).build();
    }


    private String buildOrdersParam(List<WDIMEFastOrdersListView.OrderInfo> orders) {
        // itemId_quantity_(empty)_skuId, entries separated by ","
        String result = "";
        // Null or empty input yields an empty string.
        if (orders == null || orders.size() == 0) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < orders.size(); i++) {
            WDIMEFastOrdersListView.OrderInfo order = orders.get(i);
            // For item 11 with amount 2 and sku 5, then item 12 with amount 1 and sku 7, this
            // yields 11_2__5,12_1__7; the empty append leaves a double underscore.
            builder.append(order.itemId).append("_").append(order.itemSkuInfo.amount).append("_").append("").append("_").append(order.itemSkuInfo.skuId);
            if (i != orders.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }


    private String buildH5Url(String ordersParam, String bizId) {
        // &biz= is added to the template before formatting, so the format arguments fill only the
        // template's own placeholders and the encoded JSON lands at the very end.
        String urlPrefix = getContext().getString(R.string.fast_orders_transaction_url_h5_order) + "&biz=";
        // With detailId 42 the JSON {"extend":{"detailId":"42"}} encodes to
        // %7B%22extend%22%3A%7B%22detailId%22%3A%2242%22%7D%7D.
        String append = urlEncode(String.format("{\"extend\":{\"detailId\":\"%1$s\"}}", detailId));
        String url = String.format(TextUtils.concat(urlPrefix).toString(), ordersParam, bizId, "shurufa");
        return TextUtils.concat(url, append).toString();
    }

    private String urlEncode(String s) {
        try {
            // URLEncoder does form encoding; the replacements turn + into %20 and restore ! ' ( )
            // ~, which matches the output of JavaScript encodeURIComponent.
            return URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        // If encoding throws, the raw string is returned unencoded.
        return s;
    }


}
