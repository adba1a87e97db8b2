/*
 * Turns the cookie list of a sign-in response into cookie strings and hands each one to Android's
 * CookieManager. syncCookies does the writing. restoreCookies reads the sign-in response saved as
 * JSON under "login_response" and sends its cookie list through the same path.
 */
package com.jalnelix.login.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

/**
 * Hands the session cookies of a sign-in to the web views' cookie store.
 */
public class CookieUtil {

    public static void syncCookies(Context context, List<LoginResponse.UserCookies> cookies) {
        // A null list returns at once and leaves the store untouched, without the flush.
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (LoginResponse.UserCookies cookie : cookies) {
            // Entries that are null or have no name are skipped, and a null value is written as an
            // empty one.
            if (cookie == null || TextUtils.isEmpty(cookie.name)) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(cookie.name).append('=').append(cookie.value == null ? "" : cookie.value);
            if (!TextUtils.isEmpty(cookie.domain)) {
                sb.append("; domain=").append(cookie.domain);
            }
            sb.append("; path=").append(TextUtils.isEmpty(cookie.path) ? "/" : cookie.path);
            // Max-age is added only when it is positive. For example, name "wdtoken", value "t1",
            // no path, maxAge 0 and no flags give "wdtoken=t1; path=/".
            if (cookie.maxAge > 0) {
                sb.append("; max-age=").append(cookie.maxAge);
            }
            if (cookie.secure) {
                sb.append("; secure");
            }
            if (cookie.httpOnly) {
                sb.append("; httponly");
            }
            // A cookie that gives no domain belongs to the host that answered the sign-in: the gateway.
            String domain = TextUtils.isEmpty(cookie.domain) ? Uri.parse(VapCore.getInstance().getBaseUrl()).getHost()
                    : cookie.domain.replaceFirst("^\\.", "");
            // The scheme follows the secure flag. The leading dot is stripped only for the URL's
            // host, so a domain ".x.y" stays in the string but is set against host "x.y".
            cookieManager.setCookie((cookie.secure ? "https://" : "http://") + domain, sb.toString());
        }
        cookieManager.flush();
    }

    /**
     * Writes the cookies of the stored sign-in response again.
     */
    public static void restoreCookies(Context context) {
        String stored = PrefsUtil.getString(context, "login_response");
        if (!TextUtils.isEmpty(stored)) {
            // Only the parsed response's cookie field is used; an empty or missing saved value
            // writes nothing.
            syncCookies(context, JSON.parseObject(stored, LoginResponse.class).cookie);
        }
    }
}
