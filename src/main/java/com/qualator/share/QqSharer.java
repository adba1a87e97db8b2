/*
 * Shares a link card to QQ through the Tencent SDK. shareInternal first requires a non-empty title
 * and an http or https jump URL. It then packs title, description, image URL, target URL and app
 * name into a Bundle and calls shareToQQ. The outcome arrives later through the IUiListener, which
 * notifies the optional ShareListener and then finishes the ShareActivity.
 */
package com.qualator.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenvolin.lib.log.LogConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.qualator.share.activity.ShareActivity;
import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;

public class QqSharer extends AbsSharer {
    private ShareListener listener;
    /**
     * Public and static, so each share replaces the instance that any other reader sees.
     */
    public static Tencent tencent;

    @Override // com.qualator.share.api.ShareChannel
    public String getName() {
        return ShareUtil.channelQq;
    }

    @Override // com.qualator.share.api.ShareChannel
    public boolean isAvailable() {
        return true;
    }

    @Override // com.qualator.share.api.ShareChannel
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override // com.qualator.share.AbsSharer
    protected boolean shareInternal(final Context context, ShareInfo data) {
        boolean ret = true;
        if (TextUtils.isEmpty(data.title)) {
            ret = false;
            LOG.warn("title cannot be empty!");
        } else if (TextUtils.isEmpty(data.jumpUrl) || !URLUtil.isNetworkUrl(data.jumpUrl)) {
            ret = false;
            LOG.warn("invalid targetUrl! at least starts with 'http(s)'");
        } else {
            Bundle params = new Bundle();
            params.putString("title", data.title);
            params.putString("summary", data.description);
            params.putString("imageUrl", ShareUtil.httpsToHttp(data.imageUrl));
            params.putString("targetUrl", data.jumpUrl);
            params.putString("appName", ShareUtil.appName);
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            // A new SDK instance is created for every share, bound to the application context
            // rather than the Activity.
            tencent = Tencent.createInstance(ShareUtil.qqAppId, context.getApplicationContext());
            try {
                tencent.shareToQQ((Activity) context, params, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        // The context must also be a ShareActivity: each callback first notifies
                        // the listener, if one is set, then casts the context to call finishShare.
                        if (QqSharer.this.listener != null) {
                            QqSharer.this.listener.onQQComplete(response);
                        }
                        ((ShareActivity) context).finishShare();
                    }

                    @Override
                    public void onError(UiError error) {
                        if (QqSharer.this.listener != null) {
                            QqSharer.this.listener.onQQError(error);
                        }
                        ((ShareActivity) context).finishShare();
                    }

                    @Override
                    public void onCancel() {
                        if (QqSharer.this.listener != null) {
                            QqSharer.this.listener.onCancel();
                        }
                        ((ShareActivity) context).finishShare();
                    }
                });
            } catch (Exception e) {
                ret = false;
                if (LogConfig.isEnabled()) {
                    LOG.error("share to qq error.", e);
                }
            }
        }
        return ret;
    }
}
