/*
 * Sends a share to WeChat through the WeChat SDK. The timeline flag, fixed at construction, picks
 * both the channel name and the target scene (moments or friend chat). Each share builds its own
 * IWXAPI and first checks that WeChat is installed. It then sends a webpage message when a jump
 * URL exists, or an image message when it does not. Only the result of sendReq reaches the
 * listener.
 */
package com.qualator.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat friend or moments: a link with its thumbnail, or, without a link, the picture itself.
 */
public class WxSharer extends AbsSharer {
    /**
     * true sends to moments, false to a friend chat.
     */
    private final boolean timeline;
    /**
     * May be null. Results are then only returned, never reported.
     */
    private ShareListener listener;

    public WxSharer(boolean timeline) {
        this.timeline = timeline;
    }

    @Override // com.qualator.share.api.ShareChannel
    public String getName() {
        return timeline ? ShareUtil.channelMoments : ShareUtil.channelWx;
    }

    @Override // com.qualator.share.api.ShareChannel
    public boolean isAvailable() {
        // Always true. Whether WeChat is installed is checked only inside shareInternal.
        return true;
    }

    @Override // com.qualator.share.api.ShareChannel
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override // com.qualator.share.AbsSharer
    protected boolean shareInternal(Context context, ShareInfo data) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareUtil.wxAppId, false);
        // When WeChat is missing a toast is shown and false is returned without calling the
        // listener.
        if (!api.isWXAppInstalled()) {
            ShareUtil.makeToast(context, "你还没有安装微信，安装后再来分享吧！", Toast.LENGTH_SHORT).show();
            return false;
        }
        api.registerApp(ShareUtil.wxAppId);
        WXMediaMessage message;
        // The thumbnail falls back to the full image, so one bitmap is enough for both.
        Bitmap thumb = data.thumbImage != null ? data.thumbImage : data.image;
        // With no jump URL the message is the picture itself. If there is no bitmap at all the
        // share fails quietly, again without a listener call.
        if (TextUtils.isEmpty(data.jumpUrl)) {
            if (thumb == null) {
                return false;
            }
            // The full image is the preferred content. thumbImage is used only when image is null.
            message = new WXMediaMessage(new WXImageObject(data.image != null ? data.image : thumb));
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = data.jumpUrl;
            message = new WXMediaMessage(webpage);
            message.title = data.title;
            message.description = data.description;
        }
        if (thumb != null) {
            // The thumbnail bytes always come from thumb, in both message kinds.
            message.thumbData = ShareUtil.compressToMaxKb(ShareUtil.scaleBitmap(thumb, 150), 32.0);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The listener hears only whether sendReq accepted the request, not any later answer from
        // WeChat.
        boolean sent = api.sendReq(req);
        if (listener != null) {
            if (sent) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
        return sent;
    }
}
