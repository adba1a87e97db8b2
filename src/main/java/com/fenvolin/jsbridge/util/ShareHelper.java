/*
 * Shows a share dialog and forwards the chosen channel to ShareManager, reporting back through a
 * static ShareCallback. share stores the callback, builds a dialog listener that captures the
 * context, and validates the params into the singleton's fields; if all four main fields are empty
 * it reports "DATA_ERROR" and shows nothing. When an item is picked, doShare reads those fields,
 * so they must hold the values from the latest parseParams. Because listener and dialogCallback
 * are static and shared, starting a new share replaces the callback of any earlier one.
 */
package com.fenvolin.jsbridge.util;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.share.ShareManager;
import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;
import com.qualator.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareHelper {

    public String title;
    public String content;
    public String contentExt;
    public String cmd;
    public String url;

    public static ShareCallback listener;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ShareHelper instance = null;
    public static ShareDialog.ItemClickListener dialogCallback;

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param context  context
     * @param params   title, content, cmd, url 必须之中有一个不为空
     * @param callback 分享的回调
     */
    public void share(final Context context, JSONObject params, ShareCallback callback) {
        listener = callback;
        dialogCallback = new ShareDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int type) {
                doShare(context, type);
            }
        };

        if (!parseParams(params)) {
            // The callback is called directly here, so it must not be null.
            listener.onFailure("DATA_ERROR");
            return;
        }

        List<ShareDialog.ShareItem> itemList = new ArrayList<>();
        int[] ids = ShareUtil.getExtraIds();

        // Configured item ids take precedence; without them a fixed default set of five is shown
        // in this order.
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                itemList.add(ShareDialog.getItem(id));
            }
        } else {
            itemList.add(ShareDialog.getItem(4));
            itemList.add(ShareDialog.getItem(5));
            itemList.add(ShareDialog.getItem(2));
            itemList.add(ShareDialog.getItem(3));
            itemList.add(ShareDialog.getItem(1));
        }

        ShareDialog.ShareItem[] items = itemList.toArray(new ShareDialog.ShareItem[itemList.size()]);
        ShareDialog dialog = new ShareDialog(context, items, dialogCallback, 4);
        dialog.show();
    }

    private void doShare(Context context, int type) {
        // For type 5, a non-blank content_ext replaces content. Because parseParams pads a missing
        // content_ext to a single space, the trim check keeps content unchanged in that case.
        if (type == 5 &&
                !TextUtils.isEmpty(contentExt) && !TextUtils.isEmpty(contentExt.trim())) {
            content = contentExt;
        }

        // One app name selects the longer share overload with extra arguments; both branches
        // register the same listener first.
        if (ShareUtil.appName.equals("wdbuyer")) {
            ShareManager.setShareListener(shareListener);
            ShareManager.share(context, title, content, url, cmd, type, "h5", "", cmd);
        } else {
            ShareManager.setShareListener(shareListener);
            ShareManager.share(context, title, content, url, cmd, type);
        }
    }

    /**
     * Only the onQQ callbacks forward to the ShareCallback; the generic callbacks are empty, so
     * other results never reach it.
     */
    public static ShareListener shareListener = new ShareListener() {
        @Override
        public void onQQError(com.tencent.tauth.d error) {
            if (listener != null) {
                listener.onFailure(error.b);
            }
        }

        @Override
        public void onQQComplete(Object response) {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onQQShareError(com.tencent.tauth.d error) {
            if (listener != null) {
                listener.onFailure(error.b);
            }
        }

        @Override
        public void onQQShareComplete(Object response) {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onCancel() {

        }
    };

    public boolean parseParams(JSONObject params) {
        // optString returns an empty string for missing keys, so none of these fields is ever null
        // after parsing.
        title = params.optString("title");
        content = params.optString("content");
        contentExt = params.optString("content_ext");
        cmd = params.optString("cmd");
        url = params.optString("url");

        if (isAllEmpty(title, content, cmd, url)) {
            return false;
        }

        // Empty fields become a single space, except url, which stays empty. Example: only "url"
        // given leaves title, content, cmd and contentExt as " " and url as sent.
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }
        if (TextUtils.isEmpty(cmd)) {
            cmd = " ";
        }
        if (TextUtils.isEmpty(contentExt)) {
            contentExt = " ";
        }

        return true;
    }

    private boolean isAllEmpty(String title, String content, String cmd, String url) {
        return TextUtils.isEmpty(cmd) &&
                TextUtils.isEmpty(title) &&
                TextUtils.isEmpty(content) &&
                TextUtils.isEmpty(url);
    }

    public interface ShareCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
