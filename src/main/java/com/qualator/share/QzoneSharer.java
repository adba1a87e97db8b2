/*
 * Shares a link card to QQ Zone through the Tencent SDK. shareInternal applies the same title and
 * http(s) URL checks as QqSharer and builds a Bundle of title, summary, target URL and app name.
 * It picks the form of the image URL from the installed QQ package's version code and calls
 * shareToQzone. The IUiListener passes the outcome to the optional ShareListener's QQ-share
 * callbacks and then finishes the ShareActivity.
 */
package com.qualator.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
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

import java.util.ArrayList;

public class QzoneSharer extends AbsSharer {
    private ShareListener listener;
    /**
     * Public and static, so every share overwrites it with a fresh instance.
     */
    public static Tencent tencent;

    @Override // com.qualator.share.api.ShareChannel
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override // com.qualator.share.api.ShareChannel
    public String getName() {
        return ShareUtil.channelQzone;
    }

    @Override // com.qualator.share.api.ShareChannel
    public boolean isAvailable() {
        return true;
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
            params.putInt("req_type", 1);
            params.putString("appName", ShareUtil.appName);
            params.putString("title", data.title);
            params.putString("summary", data.description);
            params.putString("targetUrl", data.jumpUrl);
            PackageInfo info = null;
            try {
                // If the QQ package is not installed, the lookup throws; the exception is logged
                // and info stays null, so the image is passed as a plain string.
                info = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            } catch (Exception e) {
                if (LogConfig.isEnabled()) {
                    LOG.error("share to qqZone error.", e);
                }
            }
            String imageUrl = ShareUtil.httpsToHttp(data.imageUrl);
            if (info != null) {
                // Version code 90 or higher gets the image as a string list, which is empty when
                // there is no image. Lower versions get a single string.
                if (info.versionCode >= 90) {
                    ArrayList<String> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        list.add(imageUrl);
                    }
                    params.putStringArrayList("imageUrl", list);
                } else {
                    params.putString("imageUrl", imageUrl);
                }
            } else {
                params.putString("imageUrl", imageUrl);
            }
            // Unlike QqSharer, this uses the passed context itself. That context must be an
            // Activity for the cast below and a ShareActivity for the callbacks.
            tencent = Tencent.createInstance(ShareUtil.qqAppId, context);
            try {
                tencent.shareToQzone((Activity) context, params, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        // Complete and error are reported through onQQShareComplete and
                        // onQQShareError, separate from the onQQComplete and onQQError that
                        // QqSharer uses. Cancel goes to onCancel in both.
                        if (QzoneSharer.this.listener != null) {
                            QzoneSharer.this.listener.onQQShareComplete(response);
                        }
                        ((ShareActivity) context).finishShare();
                    }

                    @Override
                    public void onError(UiError error) {
                        if (QzoneSharer.this.listener != null) {
                            QzoneSharer.this.listener.onQQShareError(error);
                        }
                        ((ShareActivity) context).finishShare();
                    }

                    @Override
                    public void onCancel() {
                        if (QzoneSharer.this.listener != null) {
                            QzoneSharer.this.listener.onCancel();
                        }
                        ((ShareActivity) context).finishShare();
                    }
                });
            } catch (Exception e2) {
                if (LogConfig.isEnabled()) {
                    LOG.error("share to qqZone error.", e2);
                }
            }
        }
        return ret;
    }
}
