/*
 * Shows the send choices for a payment request that has already been created: share a card to
 * WeChat, copy the link to the clipboard, or build a QR image and share it. onShow stores the
 * WeiPayInfo that every action reads, and a null info hides the window. The QR path is
 * asynchronous. shareQrCode hides the window and hands a QrCodeCallback to GatheringQrGenerator.
 * The callback saves the bitmap under the cache folder, passes it to a picture handler, then sends
 * message 0 to the main-looper handler, which closes the send view. The WeChat and link actions
 * close right away through closeAfterSend.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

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
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.util.share.PictureHandler;
import com.jalnelix.sword.keyboard.util.share.ShareCardGenerator;
import com.jalnelix.sword.keyboard.util.share.GatheringQrGenerator;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.qualator.network.vap.core.VapCore;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

public class WDIMEWeiPaySendView extends WDIMEWindow<WeiPayInfo> implements View.OnClickListener {

    // 分享组件空间
    private LinearLayout wechatLayout, qrcodeLayout, linkLayout;

    // 关闭按钮
    private ImageView closeButton;

    // VAP API 管理者
    private SwordVapApi vapClient = VapCore.getInstance().createService(SwordVapApi.class);

    // 分享信息
    private WeiPayInfo shareInfo;

    // 分享回调
    private QrCodeCallback shareCallback;

    // 二维码缓存目录
    private String qrCacheDir;

    /**
     * 构造函数
     */
    public WDIMEWeiPaySendView(Context context) {
        super(context);
    }

    public WDIMEWeiPaySendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEWeiPaySendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInit() {
        // 设置半透明背景
        setBackgroundColor(Color.parseColor("#22000000"));
        // 加载分享布局
        inflate(getContext(), R.layout.view_common_share_send, this);

        // 纵向滑动并渐变背景透明度
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float start, float end) {
                // Progress advances by this fixed amount on each step of the show/hide animation.
                return 0.004F;
            }

            @Override
            public void applyValue(View view, float value) {
                // Cosine easing. Value 0 gives cos(π)/2+0.5 = 0, value 0.5 gives 0.5, and value 1
                // gives cos(2π)/2+0.5 = 1, so motion starts and ends slowly.
                float newValue = (float) (Math.cos((value + 1) * Math.PI) / 2.0f) + 0.5f;
                // Background alpha follows the eased value, running from 0 up to 255.
                view.getBackground().setAlpha((int) (255 * newValue));
                // At eased 0 the content is scrolled by minus the full height, so it sits below
                // the visible area. At eased 1 the scroll is 0 and the panel is fully in place.
                view.scrollTo(0, (int) ((newValue - 1) * view.getHeight()));
            }
        });

        wechatLayout = (LinearLayout) findViewById(R.id.llayout_common_share_wechat);
        qrcodeLayout = (LinearLayout) findViewById(R.id.llayout_common_share_qrcode);
        linkLayout = (LinearLayout) findViewById(R.id.llayout_common_share_link);
        closeButton = (ImageView) findViewById(R.id.img_common_send_close);

        wechatLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 下部分享布局
        View shareLayout = findViewById(R.id.llayout_common_share);
        // This id matches no case in onClick, so taps on the bottom panel are handled here and do
        // nothing.
        shareLayout.setOnClickListener(this);

        // 初始化分享回调
        shareCallback = new QrCodeCallback();

        // 二维码缓存目录
        this.qrCacheDir = AndroidUtils.getCacheDirPath(getContext() == null ? AppInfo.getApplication() : getContext()) + "/wdime_qr_cache";
    }

    @Override
    protected void onShow(WeiPayInfo shareInfo) {
        if (shareInfo != null) {
            // Every share action reads this field, so the actions rely on onShow having received a
            // non-null info.
            this.shareInfo = shareInfo;
        } else {
            // 信息为空时关闭
            hide(true);
        }
    }

    @Override
    protected void onHidden() {

    }

    /**
     * 事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_common_share_wechat:
                shareToWechat();
                break;
            case R.id.llayout_common_share_link:
                shareLink();
                break;
            case R.id.llayout_common_share_qrcode:
                shareQrCode();
                break;
            case R.id.img_common_send_close:
                // 关闭
                hide(true);
                break;
        }
    }

    /**
     * 隐藏
     */
    private void closeAfterSend() {
        // Closes the send view through the activity. It runs after every completed send.
        WDIMEWeiPayActivity.closeView(this, true);
    }

    /**
     * 跳转至微信好友
     */
    private void shareToWechat() {
        ShareAction shareAction = buildShareAction();
        shareAction.shareToWechat();

        // 埋点
        AnalyticsManager.trackClickWithParams("send_weipay",
                new String[]{"type", "wechat_friend"});

        // 发送后关闭
        closeAfterSend();
    }

    /**
     * 发送链接
     */
    private void shareLink() {
        // The short link is preferred, and the full url is used only when shortUrl is null or
        // empty.
        if (!TextUtils.isEmpty(shareInfo.shortUrl)) {
            copyToClipboard(shareInfo.shortUrl);
        } else {
            copyToClipboard(shareInfo.url);
        }

        // The keyboard service is notified after the copy and before the view closes.
        WDIMEService.getInstance().onStateChanged();

        // 发送后关闭
        closeAfterSend();
    }

    /**
     * 复制至粘切板
     *
     * @param url
     */
    private void copyToClipboard(String url) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", url);
        clipboardManager.setPrimaryClip(clipData);
        // The toast and the "link" analytics event both fire on every copy, whichever URL was
        // chosen.
        CustomToast.show(getContext(), "已复制,粘贴发送链接");

        // 埋点
        AnalyticsManager.trackClickWithParams("send_weipay",
                new String[]{"type", "link"});
    }

    /**
     * 分享二维码
     */
    private void shareQrCode() {
        // The window is hidden before the card is built. The result arrives later through
        // shareCallback, and the close message comes from there.
        hide(true);

        //构建分享Helper
        GatheringQrGenerator shareCardHelper = new GatheringQrGenerator();

        //请求分享数据
        if (!TextUtils.isEmpty(shareInfo.shortUrl)) {
            // Argument order is amount, note, link, shop name, logo, callback. Only the link
            // argument differs between the two branches.
            shareCardHelper.configure(getContext(), shareInfo.amount, shareInfo.note, shareInfo.shortUrl, shareInfo.shopName, shareInfo.shopLogo, shareCallback);
        } else {
            shareCardHelper.configure(getContext(), shareInfo.amount, shareInfo.note, shareInfo.url, shareInfo.shopName, shareInfo.shopLogo, shareCallback);
        }
    }

    /**
     * 构建分享信息
     *
     * @return
     */
    private ShareAction buildShareAction() {
        String title = String.format(getContext().getString(R.string.weipay_share_title), shareInfo.shopName);
        String descAmount = String.format(getContext().getString(R.string.weipay_share_desc), shareInfo.amount);
        // The note segment is added only when a note exists. Without one, desc is just the
        // formatted amount.
        String descMessage = TextUtils.isEmpty(shareInfo.note) ? "" : String.format(getContext().getString(R.string.weipay_share_message), shareInfo.note);
        String desc = descAmount + descMessage;
        // Any existing w and h parameters are removed before w=100, h=100 and cp=1 are appended.
        // For example, "logo.png?w=640&h=640" becomes "logo.png?w=100&h=100&cp=1". Other query
        // parameters are kept.
        String imgUrl = HttpUrl.parse(shareInfo.shopLogo)
                .newBuilder()
                .removeAllQueryParameters("w")
                .removeAllQueryParameters("h")
                .addQueryParameter("w", "100")
                .addQueryParameter("h", "100")
                .addQueryParameter("cp", "1")
                .build()
                .url().toString();

        // The image is the resized logo and the jump link is the payment link.
        return new ShareAction.Builder(getContext())
                .setContent(title)
                .setDescription(desc)
                .setImageUrl(imgUrl)
                .setJumpUrl(shareInfo.url)
                .build();
    }

    /**
     * Receives the generated QR bitmap or an error message from the card generator. Any exception
     * while saving or sharing is turned into a toast posted to the view.
     */
    private class QrCodeCallback implements ShareCardGenerator.ShareCallback {

        @Override
        public void onBitmap(final Bitmap bitmap) {
            try {
                // 处理二维码
                if (bitmap == null) {
                    // A null bitmap returns quietly, with no toast and no close message, so the
                    // send view stays as it is.
                    return;
                }
                String imgPath = null;
                // 检测目录是否存在
                File dir = new File(qrCacheDir);
                if (!dir.exists()) {
                    // mkdir creates only the last folder level. If it fails, an IOException is
                    // thrown and reaches the outer catch, which shows the error toast.
                    if (!dir.mkdir()) {
                        throw new IOException();
                    }
                } else if (dir.isDirectory()) {
                    // 缓存过多时删除之前的图片
                    File[] files = dir.listFiles();
                    // Once the folder holds more than 11 files, every file in it is deleted, not
                    // only the oldest. With 12 files present, all 12 are removed, and the folder
                    // then holds only the new image.
                    if (files.length > 11) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
                // 图片保存路径
                imgPath = qrCacheDir + "/qr" + System.currentTimeMillis() + ".png";
                try {
                    // A save failure is only logged. Sharing still goes ahead with this path.
                    AndroidUtils.saveBitmapAsJpeg(bitmap, imgPath, 90);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // 二维码地址不为空
                if (!TextUtils.isEmpty(imgPath)) {
                    // 加载默认sharer
                    PictureHandler sharer = ShareHandlers.createHandler(getContext().getApplicationContext());
                    // The picture handler is preferred. If none is available, the default handler
                    // shares the same path as a plain file.
                    if (sharer != null) {
                        sharer.shareImage(imgPath);
                    } else {
                        // 无图片分享器时按文件发送
                        ShareHandlers.createDefaultHandler(getContext().getApplicationContext()).shareFile(new File(imgPath));
                    }
                    // 埋点
                    AnalyticsManager.trackClickWithParams("send_weipay",
                            new String[]{"type", "qrcode"});
                }
                // Closing goes through the main-looper handler, so it runs on the UI thread
                // whichever thread delivered the bitmap.
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                // The view is not closed on this path. Only the retry toast is shown, posted to
                // the view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.show(getContext(), "二维码图片生成出错，请稍后重试");
                    }
                });
            }
        }

        @Override
        public void onError(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    // An empty or null error message shows nothing.
                    if (!TextUtils.isEmpty(message)) {
                        CustomToast.show(getContext(), message);
                    }
                }
            });
        }
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is acted on, and onBitmap is its only sender.
            if (msg.what == 0) {
                closeAfterSend();
            }
        }
    };
}
