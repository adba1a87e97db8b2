/*
 * Share sheet for a list of selected fast-order items, offering shareToWechat, a clipboard link or
 * a generated QR-code image. onShow only keeps the list, and each action rebuilds the H5 order URL
 * from it at click time. The QR path hides the sheet first and has QrShareComposer render a card
 * with total price, description, first picture and item count. It then writes the bitmap into a
 * small cache folder, hands the file to a share handler and dismisses through the main-looper
 * handler. Every share path clears FastOrderStore, while close and backdrop taps only hide.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolin.AppInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.util.share.PictureHandler;
import com.jalnelix.sword.keyboard.util.share.QrShareComposer;
import com.jalnelix.sword.keyboard.util.share.ShareCardGenerator;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.qualator.network.vap.core.VapCore;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * 招商快速交易分享小弹框
 */
public class WDIMEFastOrderSendView extends WDIMEWindow<List<WDIMEFastOrdersListView.OrderInfo>> implements View.OnClickListener{

    private LinearLayout wechatButton;

    /*分享二维码*/
    private LinearLayout qrButton;

    /*分享为链接*/
    private LinearLayout linkButton;

    private ImageView closeButton;

    private Context context;

    /*vap*/
    private SwordVapApi vapApi = VapCore.getInstance().createService(SwordVapApi.class);

    private List<WDIMEFastOrdersListView.OrderInfo> orders;

    /**
     * Subfolder of the app cache directory, built in onInit with the application as fallback when
     * the view has no context; the QR images are written here.
     */
    private String cacheDir;

    // 二维码地址
    private String qrPath;

    /**
     * Bound to the main looper, so message 0 sent from the QR callback runs dismissSelf on the
     * main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismissSelf();
            }
        }
    };

    public WDIMEFastOrderSendView(Context context) {
        super(context);
    }

    public WDIMEFastOrderSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEFastOrderSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        context = getContext();

        setBackgroundColor(Color.parseColor("#22000000"));

        inflate(context, R.layout.view_common_share_send, this);

        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // Same constant step as the alter-price send sheet, so both sheets animate at the
                // same pace.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // Eases from 0 to 1 along half a cosine; the background fades in as the content
                // scrolls up from one view height below.
                float value = (float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f;
                view.getBackground().setAlpha((int) (255 * value));
                view.scrollTo(0, (int) ((value - 1) * view.getHeight()));
            }
        });


        wechatButton = (LinearLayout) findViewById(R.id.llayout_common_share_wechat);
        qrButton = (LinearLayout) findViewById(R.id.llayout_common_share_qrcode);
        linkButton = (LinearLayout) findViewById(R.id.llayout_common_share_link);
        closeButton = (ImageView) findViewById(R.id.img_common_send_close);

        wechatButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The sheet's container uses the same listener and falls to the default branch, which
        // hides.
        findViewById(R.id.llayout_common_share).setOnClickListener(this);
        cacheDir = AndroidUtils.getCacheDirPath(getContext() == null ? AppInfo.getApplication() : getContext()) + "/" + "wdime_qr_cache";
    }

    @Override
    protected void onShow(List<WDIMEFastOrdersListView.OrderInfo> orders) {
        // Stores the caller's list; every later click reads it, and a null or empty list makes
        // onClick ignore taps.
        this.orders = orders;
    }

    @Override
    protected void onHidden() {

    }



    @Override
    public void onClick(View v) {
        // 点击某项时回调
        int id = v.getId();
        if (null == orders || orders.size() == 0) {

        } else {
            switch (id) {
                case R.id.llayout_common_share_wechat:
                    // 点击"微信"
                    shareToWechat();
                    dismissSelf();
                    break;
                case R.id.llayout_common_share_link:
                    // 点击"复制链接"
                    copyLink();
                    dismissSelf();
                    break;
                case R.id.llayout_common_share_qrcode:
                    // No dismiss here: generateQrCode hides the sheet, and the full dismiss waits
                    // until the QR image has been handed to a share handler.
                    generateQrCode();
                    break;
                case R.id.img_common_send_close:
                    // Close and backdrop taps only hide, leaving FastOrderStore untouched.
                    hide(true);
                    break;
                default:
                    hide(true);
            }
        }

    }

    private void dismissSelf() {
        WDIMEFastOrdersActivity.dismiss(this, true);
    }

    private void shareToWechat() {
        buildShareAction().shareToWechat();
        FastOrderStore.clearItems(getContext());
        AnalyticsManager.trackClick("package_order_share_weixin");
    }

    private void generateQrCode() {
        // Hides first so the sheet is gone while the card renders.
        hide(true);
        String url = buildH5Url(buildOrdersParam(orders), "YOUR_FAST_ORDER_BIZ_ID");
        showQrCode(url);
    }

    private void showQrCode(String content) {
        // The card gets the total price, description, first picture URL and item count computed
        // from orders, plus the H5 URL as the QR content.
        new QrShareComposer().configure(getContext(), getTotalPrice(), getOrderDes(), getMainPicUrl(), getTotalCount(), content, new ShareCardGenerator.ShareCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        File file = new File(cacheDir);
                        // A missing folder is created; if mkdir fails, the IOException is caught
                        // below and a toast is posted.
                        if (!file.exists()) {
                            if (!file.mkdir()) {
                                throw new IOException();
                            }
                        } else if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            // With 12 or more files present all of them are deleted before
                            // writing, so 11 files are kept and the new one makes 12, and the next
                            // share wipes them and leaves 1.
                            if (files.length > 11) {
                                for (File file1 : files) {
                                    file1.delete();
                                }
                            }
                        }
                        // The timestamp keeps successive image names distinct.
                        qrPath = cacheDir + "/qr" + System.currentTimeMillis() + ".png";

                        try {
                            AndroidUtils.saveBitmapAsJpeg(bitmap, qrPath, 90);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(qrPath)) {
                            // Prefers the PictureHandler; when createHandler returns null, the
                            // default handler shares the file instead.
                            PictureHandler pictureHandler = ShareHandlers.createHandler(getContext().getApplicationContext());
                            if (pictureHandler != null) {
                                pictureHandler.shareImage(qrPath);
                            } else {
                                ShareHandlers.createDefaultHandler(getContext().getApplicationContext()).shareFile(new File(qrPath));
                            }
                        }
                        // Dismissal goes through the main-looper handler rather than a direct call
                        // from this callback.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // Any failure in this block, including a failed mkdir, shows a toast
                        // posted to the view's thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.show(getContext(), "二维码图片生成出错，请稍后重试");
                            }
                        });
                    }

                }
            }

            @Override
            public void onError(final String reason) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty reason shows nothing.
                        if (!TextUtils.isEmpty(reason)) {
                            CustomToast.show(getContext(), reason);
                        }
                    }
                });

            }
        });
        // Clears the stored items and logs the click as soon as configure returns, whether or not
        // a bitmap is ever produced.
        FastOrderStore.clearItems(getContext());
        AnalyticsManager.trackClick("package_order_share_qrcode");
    }

    private void copyLink() {
        String content = buildH5Url(buildOrdersParam(orders), "YOUR_FAST_ORDER_BIZ_ID");
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Unlike the alter-price sheet, only the bare URL is copied.
            ClipData myClip = ClipData.newPlainText("simple text", content);
            myClipboard.setPrimaryClip(myClip);
            CustomToast.show(getContext(), "已复制,粘贴发送链接");
        }
        // Cleared and notified even when the URL came out empty.
        FastOrderStore.clearItems(getContext());
        WDIMEService.getInstance().onStateChanged();
        AnalyticsManager.trackClick("package_order_send");
    }


    private ShareAction buildShareAction() {
        String content = buildH5Url(buildOrdersParam(orders), "YOUR_FAST_ORDER_BIZ_ID");
        // Same picture rewrite as the alter-price sheet: w and h are replaced by 100 and cp=1 is
        // appended.
        String picUrl = HttpUrl.parse(orders.get(0).itemMainPic).newBuilder().removeAllQueryParameters("w").removeAllQueryParameters
                ("h").addQueryParameter("w", "100").addQueryParameter("h", "100").addQueryParameter("cp", "1").build().url().toString();
        return new ShareAction.Builder(getContext()).setContent(getContext().getString(R.string.fast_orders_transaction_share_title)).setDescription(getContext().getString(R.string.fast_orders_transaction_share_desc)).setImageUrl(picUrl).setJumpUrl(content).build();
    }


    private String buildOrdersParam(List<WDIMEFastOrdersListView.OrderInfo> orders) {
        // itemId_quantity_(empty)_skuId, entries separated by ","
        String result = "";
        if (orders == null || orders.size() == 0) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < orders.size(); i++) {
            WDIMEFastOrdersListView.OrderInfo order = orders.get(i);
            // For item 11 with amount 2 and sku 5, then item 12 with amount 1 and sku 7, this
            // yields 11_2__5,12_1__7.
            builder.append(order.itemId).append("_").append(order.itemSkuInfo.amount).append("_").append("").append("_").append(order.itemSkuInfo.skuId);
            if (i != orders.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    // 计算总价
    private String getTotalPrice() {
        // Prices are treated as hundredths of the unit: amount 2 at price 1999 gives 3998, shown
        // as 39.98. An unparseable amount counts as 0 and an unparseable price as 0.0; a non-null
        // list is required, and an empty one gives 0.00.
        double totalPrice = 0;
        for (int i = 0; i < orders.size(); i++) {
            totalPrice += AndroidUtils.parseIntOrDefault(orders.get(i).itemSkuInfo.amount, 0) * AndroidUtils.parseDoubleOrDefault(orders.get(i).itemSkuInfo.price, 0.0);
        }
        // The #0.00 pattern keeps at least one integer digit and exactly two decimals, so 0.5
        // prints as 0.50.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(totalPrice / 100);
    }

    private int getTotalCount() {
        int totalCount = 0;
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                // Unparseable amounts add 0, and a null list gives 0.
                totalCount += AndroidUtils.parseIntOrDefault(orders.get(i).itemSkuInfo.amount, 0);

            }
        }
        return totalCount;
    }

    private String getMainPicUrl() {
        String mainPicUrl = "";
        // Reads index 0, so a non-null list must hold at least one order.
        if (orders != null && !TextUtils.isEmpty(orders.get(0).itemMainPic)) {
            mainPicUrl = orders.get(0).itemMainPic;
        }
        return mainPicUrl;
    }

    private String getOrderDes() {
        StringBuilder orderDesBuilder = new StringBuilder();
        String orderDes;
        if (orders != null && !orders.isEmpty()) {
            int totalCount = getTotalCount();
            // A first item named Tea with 3 pieces in total across all orders gives Tea...等3件商品;
            // if the first name is empty, the description is an empty string.
            if (!TextUtils.isEmpty(orders.get(0).itemName)) {
                orderDesBuilder.append(orders.get(0).itemName);
                orderDesBuilder.append("...等");
                orderDesBuilder.append(totalCount);
                orderDesBuilder.append("件商品");
            }
            orderDes = orderDesBuilder.toString();
        } else {
            // Fallback text used when the list is null or empty.
            orderDes = "我们以为您生成订单，请长按识别二维码进行购买，谢谢您";
        }
        return orderDes;
    }

    private String buildH5Url(String ordersParam, String bizId) {
        // Unlike the alter-price sheet, no detailId JSON is appended; the URL is only the template
        // filled with the orders parameter, the biz id and the fixed third argument.
        return String.format(getContext().getString(R.string.fast_orders_transaction_url_h5_order), ordersParam, bizId, "shurufa");
    }
}
