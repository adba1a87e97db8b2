/*
 * Static entry point for sharing. It packs the share fields into an Intent and starts the share
 * screen. The listener is not passed in the Intent. It sits in a static field on ShareUtil that
 * the screens read later, so it must be set before a share starts.
 */
package com.qualator.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualator.share.activity.ShareActivity;
import com.qualator.share.activity.SinaEntryActivity;
import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;

/**
 * Starts a share: the scene numbers are those of ShareDialog's items (1 WeChat friend,
 * 2 moments, 3 QQ friend, 4 Qzone, 5 Weibo).
 */
public final class ShareManager {

    private ShareManager() {
    }

    /**
     * The static field holds one listener for every share. Each call replaces the previous one.
     */
    public static void setShareListener(ShareListener listener) {
        ShareUtil.shareListener = listener;
    }

    /**
     * Leaves the three report fields null.
     */
    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int scene) {
        share(context, title, content, imageUrl, jumpUrl, scene, null, null, null);
    }

    public static void share(Context context, String title, String content, String imageUrl, String jumpUrl, int scene,
                             String reportType, String reportMore, String requestId) {
        // Only scene 5 goes to SinaEntryActivity. Every other value opens ShareActivity, even
        // values the factory has no channel for.
        Class<?> target = scene == 5 ? SinaEntryActivity.class : ShareActivity.class;
        Intent intent = new Intent(context, target);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("jump_url", jumpUrl);
        // The scene travels as a String extra, so the receiving screen must read it as a string,
        // not an int.
        intent.putExtra("scene", String.valueOf(scene));
        intent.putExtra("reportType", reportType);
        intent.putExtra("reportMore", reportMore);
        // The extra key is "requestID", with a capital ID, unlike the other keys.
        intent.putExtra("requestID", requestId);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
