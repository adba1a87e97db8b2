package com.jalnelix.sword.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.jalnelix.sword.R;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 页面跳转工具，提供对路由框架Nav的一些封装，简化调用。
 */
public class JumpNavigator {

    /**
     * Each array holds four animation resource ids; buildNav reads only indices 0 and 1 of
     * defaultAnimations, passing them to Nav.setTransition.
     */
    public static final int[] pushAnimations = { // 底部Push进场动画
            R.anim.ime_base_push_in_down, R.anim.ime_base_push_out_down, R.anim.ime_base_push_in_down, R.anim.ime_base_push_out_down};
    public static final int[] slideRightAnimations = { // 右侧Slide进场动画
            R.anim.ime_base_slide_in_right, R.anim.ime_base_slide_out_left, R.anim.ime_base_slide_in_left, R.anim.ime_base_slide_out_right};
    public static final int[] slideLeftAnimations = { // 右侧Slide退场
            R.anim.ime_base_slide_in_left, R.anim.ime_base_slide_out_right, R.anim.ime_base_slide_in_right, R.anim.ime_base_slide_out_left};
    public static final int[] fadeAnimations = { // 渐变动画
            R.anim.ime_base_fade_in, R.anim.ime_base_fade_out, R.anim.ime_base_fade_in, R.anim.ime_base_fade_out};

    /**
     * An alias of slideRightAnimations rather than a copy, so writing an element of either array
     * changes both.
     */
    public static final int[] defaultAnimations = slideRightAnimations;

    /**
     * 构建应用内跳转Url
     */
    public static String buildJumpUrl(String url) {
        // With no map, buildQueryFromMap returns null and the URL gets no '?' part, leaving just
        // the fixed scheme and host plus url.
        return buildUrlWithMap("vdsword", "kd", url, (Map<String, String>) null);
    }

    /**
     * 构建带参数的应用内跳转Url
     *
     * @param params 参数列表，拼接成?xx=xx&xx=xx...
     */
    public static String buildJumpUrlWithParams(String url, Object... params) {
        // params are read as alternating key and value: url detail with ("id", 5, "q", "a b") ends
        // in detail?id=5&q=a+b. An odd count drops the whole query, not just the last key.
        return buildUrlWithArray("vdsword", "kd", url, params);
    }

    public static String buildUrlWithMap(String schema, String host, String url, Map<String, String> params) {
        // url is joined after a single slash as given, so a url that starts with '/' produces a
        // double slash.
        String ret = schema + "://" + host + "/" + url;
        String query = buildQueryFromMap(params);
        // The query is appended only when non-empty; a null or empty map arrives here as null.
        if (query != null && query.length() > 0) {
            ret += "?" + query;
        }
        return ret;
    }

    public static String buildUrlWithArray(String schema, String host, String url, Object[] params) {
        String ret = schema + "://" + host + "/" + url;
        String query = buildQueryFromArray(params);
        // Null arrives here for a null, empty or odd-length array, and the URL then has no query.
        if (query != null && query.length() > 0) {
            ret += "?" + query;
        }
        return ret;
    }

    public static String buildQueryFromArray(Object[] data) {
        // An odd-length array returns null, so none of that call's parameters are emitted.
        if (data == null || data.length == 0 || (data.length % 2 != 0)) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i+= 2) {
            // The separator is written only once the builder holds a pair, which keeps a leading
            // '&' out.
            if (builder.length() > 0) builder.append("&");
            try {
                // Keys are appended without encoding; only values go through URLEncoder.
                builder.append(data[i]);
                builder.append("=");
                // A null value, or one whose toString is empty, becomes an empty string, so key k
                // with null gives k=. Other values are formatted with %s and then encoded, turning
                // a space into '+'.
                builder.append(data[i + 1] == null || TextUtils.isEmpty(data[i + 1].toString()) ? "":URLEncoder.encode(String.format("%s", data[i + 1]), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static String buildQueryFromMap(Map<String, String> data) {
        // Null or empty gives null. Parameter order is whatever order the map's entrySet yields.
        if (data == null || data.size() == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (builder.length() > 0) builder.append("&");
            try {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    // 通过Url构建基本的Intent对象
    public static Intent getJumpIntent(Context context, String url) {
        // Resolves the Intent Nav would use for url without starting anything; it is null when
        // context is null.
        return buildJumpIntent(context, url, null, null, null, null, null);
    }

    /**
     * The target url is not opened directly: it travels in the extras under real_jump_url, and the
     * fixed jump page opens in a fresh task.
     */
    public static boolean openRealJumpUrl(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("real_jump_url", url);
        return navigate(context, bundle);
    }

    /**
     * Same route as openRealJumpUrl, but the extras carry only a boolean flag.
     */
    public static boolean openQualatorApp(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("jump_to_qualator_app", true);
        return navigate(context, bundle);
    }

    private static boolean navigate(Context context, Bundle bundle) {
        // This always targets the in-app jump path; the bundle passed to buildNav carries the
        // request details.
        String url = buildJumpUrl("jump");
        Nav nav = buildNav(context, url, null, null, null, bundle, null);
        if (nav == null) return false;
        // Clears the task so the jump page becomes the root; CLEAR_TASK takes effect only
        // together with NEW_TASK.
        nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清空任务栈
        // toUri receives the same built url, so the flags and extras set above apply to this
        // navigation.
        return nav.toUri(url);
    }

    /**
     * The open overloads differ only in which optional arguments of openUrlFull they fill; null
     * means not set.
     */
    public static boolean openUrl(Context context, String url) {
        return openUrlFull(context, url, null, null, null, null, null);
    }

    public static boolean openUrlWithArg(Context context, String url, String args) {
        return openUrlFull(context, url, args, null, null, null, null);
    }

    public static boolean openUrlWithAnim(Context context, String url, Integer startId, Integer endId) {
        return openUrlFull(context, url, null, startId, endId, null, null);
    }

    public static boolean openUrlWithBundle(Context context, String url, Bundle bundle) {
        return openUrlFull(context, url, null, null, null, bundle, null);
    }

    public static boolean openUrlWithBundleAndRequestCode(Context context, String url, Bundle bundle, Integer requestCode) {
        return openUrlFull(context, url, null, null, null, bundle, requestCode);
    }

    public static boolean openUrlWithRequestCode(Context context, String url, Integer requestCode) {
        return openUrlFull(context, url, null, null, null, null, requestCode);
    }

    public static boolean openUrlFull(Context context, String url, String arg, Integer startId, Integer endId, Bundle bundle, Integer requestCode) {
        Nav nav = buildNav(context, url, arg, startId, endId, bundle, requestCode);
        // Returns false when buildNav gave null for a null context; otherwise it returns Nav's own
        // result for the navigation.
        return (nav != null) ? nav.toUri(url) : false;
    }

    public static Intent buildJumpIntent(Context context, String url, String arg, Integer startId, Integer endId, Bundle bundle, Integer requestCode) {
        Nav nav = buildNav(context, url, arg, startId, endId, bundle, requestCode);
        return (nav != null) ? nav.intentForUri(url) : null;
    }

    public static Nav buildNav(Context context, String url, String arg, Integer startId, Integer endId, Bundle bundle, Integer requestCode) {
        // A null context makes every caller return false or null.
        if (context == null) return null;
        Nav nav = Nav.from(context);
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
        // application and service contexts get it here.
        if ((context instanceof Activity) == false) {
            nav.withFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (startId != null) nav.withFlags(startId);
        if (endId != null) nav.withFlags(endId);
        // Extras, request code and category are applied only when given; arg is used as an Intent
        // category.
        if (bundle != null) nav.withExtras(bundle);
        if (requestCode != null) nav.forResult(requestCode);
        if (arg != null) nav.withCategory(arg);

        // setTransition is static, so every build resets the shared transition to the default pair
        // and overrides any value set before it.
        Nav.setTransition(defaultAnimations[0], defaultAnimations[1]);
        return nav;
    }
}
