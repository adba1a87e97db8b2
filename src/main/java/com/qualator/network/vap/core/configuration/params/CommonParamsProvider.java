/*
 * Supplies the common parameters for each VAP RPC through ParamInterceptor.intercept. Each call
 * builds a fresh map, first from BasicParams, EnvUtils and NetworkUtils. Login fields from the
 * current LoginProvider follow and replace any same-named keys. The API version is read once and
 * cached in a static field, while the other values are re-read on every call. INSTANCE is the
 * provider RequestConfig.Builder installs by default.
 */
package com.qualator.network.vap.core.configuration.params;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.device.SuidFetcher;
import com.fenvolin.lib.device.SuidInfo;
import com.fenvolin.url.NetworkUtils;
import com.jalnelix.android.lib.adaptee.LoginProvider;
import com.jalnelix.vap.android.ParamInterceptor;
import com.jalnelix.vap.android.RpcMethod;
import com.qualator.network.vap.util.BasicParams;
import com.qualator.network.vap.util.EnvUtils;
import com.qualator.network.vap.util.StringUtils;
import com.qualator.network.vap.core.VapCore;

import java.util.HashMap;
import java.util.Map;

public class CommonParamsProvider implements ParamInterceptor {

    public final static CommonParamsProvider INSTANCE = new CommonParamsProvider();

    /**
     * -1 means not yet read; after the first read it holds the parsed value or 0.
     */
    private static int apiVersion = -1;

    private final static Object lock = new Object();

    private static int getApiVersion(Context context) {
        // Example: a version string "12" is cached as 12, while an empty string or "abc"
        // (NumberFormatException, caught) is cached as 0; none is read again.
        if (apiVersion == -1) {
            synchronized (lock) {
                try {
                    String versionStr = EnvUtils.getApiVersion(context);
                    if (StringUtils.isNotEmpty(versionStr)) {
                        apiVersion = Integer.parseInt(versionStr);
                    } else {
                        apiVersion = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiVersion = 0;
                }
            }
        }
        return apiVersion;
    }

    private static String getDeviceId(Context context) {
        SuidInfo suidInfo = SuidFetcher.getSuidInfo(context);
        if (suidInfo == null) {
            return "";
        } else {
            // A missing SuidInfo and an empty suid both give an empty deviceId rather than null.
            if (StringUtils.isEmpty((CharSequence) suidInfo.suid)) {
                return "";
            }
            return suidInfo.suid;
        }
    }

    @Override
    public final Map<String, Object> intercept(RpcMethod method) {
        Map<String, Object> params = new HashMap<>();
        Context context = VapCore.getInstance().getAppContext();
        Map<String, Object> commonParams = buildCommonParams(context);
        // buildCommonParams returns a new map holding at least seven keys, so this copy always
        // happens.
        if (null != commonParams && commonParams.size() != 0) {
            params.putAll(commonParams);
        }

        LoginProvider Adaptee = VapCore.getInstance().getAdaptee().getLoginAdaptee();
        if (Adaptee != null) {
            // is_login is always set, to "1" here or "0" in the branches below, and overrides any
            // BasicParams key of that name.
            if (Adaptee.isLoggedIn(context)) {
                params.put("is_login", "1");

                String userID = Adaptee.getUserId(context);
                if (StringUtils.isNotEmpty(userID)) {
                    params.put("userID", userID);
                }
                String sellerId = Adaptee.getSellerId(context);
                if (StringUtils.isNotEmpty(sellerId)) {
                    params.put("wduserID", sellerId);
                }
                String duss = Adaptee.getUss(context);
                if (StringUtils.isNotEmpty(duss)) {
                    // The same uss value is sent under three keys.
                    params.put("kduss", duss);
                    params.put("wduss", duss);
                    params.put("uss", duss);
                }
                String token = Adaptee.getAccessToken(context);
                if (!TextUtils.isEmpty(token)) {
                    params.put("token", token);
                }
                String refreshToken = Adaptee.getRefreshToken(context);
                // The refresh token goes only to the token-refresh RPC: scope commonserver and
                // name login.getTokenRefresh, compared case-insensitively, with a non-null method
                // and a non-empty token.
                if (!TextUtils.isEmpty(refreshToken) && method != null && "commonserver".equalsIgnoreCase(method.scope()) && "login.getTokenRefresh".equalsIgnoreCase(method.name())) {
                    params.put("refreshToken", refreshToken);
                }
            } else {
                params.put("is_login", "0");
            }
        } else {
            params.put("is_login", "0");
        }

        return params;
    }

    private Map<String, Object> buildCommonParams(Context context) {
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.putAll(BasicParams.get(context));
        // apiv and operator are stored as boxed ints; the other values added here are strings.
        commonParams.put("apiv", getApiVersion(context));
        commonParams.put("deviceId", getDeviceId(context));
        commonParams.put("appstatus", getAppStatus(context));
        commonParams.put("operator", getOperator(context));
        commonParams.put("network", getNetwork(context));
        commonParams.put("netsubtype", getNetSubType(context));
        commonParams.put("sessionid", getSessionId(context));
        return commonParams;
    }

    private String getAppStatus(Context context) {
        return EnvUtils.getAppStatus(context);
    }

    private int getOperator(Context context) {
        return EnvUtils.getOperator(context);
    }

    private String getNetwork(Context context) {
        return EnvUtils.getNetwork(context);
    }

    private String getNetSubType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    private String getSessionId(Context context) {
        return EnvUtils.getSessionId(context);
    }
}
