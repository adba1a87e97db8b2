/*
 * OkHttp interceptor that sets referer, origin and user-agent headers on every request before
 * passing it on, replacing any existing values. The referer's scheme follows the request URL. The
 * user agent is formatted once per instance from the Android release, an app label, the app
 * version and a fixed VAP version.
 */
package com.qualator.network.vap.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.qualator.network.vap.util.EnvUtils;
import com.qualator.network.vap.core.VapCore;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor{

    /**
     * Maps a package name to the short label used in the user agent; getAppName looks it up by
     * VapCore's channel id.
     */
    private static HashMap<String, String> HOSTS = new HashMap<String, String>();
    static {
        HOSTS.put("com.chunfen.brand5", "BanJia");
        HOSTS.put("com.fenvolin.haidai", "HaiDai");
        HOSTS.put("com.fenvolin.qualator.buyer", "WDBuyer");
        HOSTS.put("com.geili.fenvolin", "KD");

        HOSTS.put("com.jalnelix.container", "PPS");
        HOSTS.put("com.jalnelix.campus", "WDCampus");
        HOSTS.put("com.jalnelix.sword", "VDSword");
        HOSTS.put("com.jalnelix.tuwen", "VDTuwen");
        HOSTS.put("com.fenvolin.weishop", "WD");
    }

    private String refererUrl = "http://android.shop.example";
    private Object lock = new Object();
    private String userAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // An https request gets the https referer, any other scheme the http one; origin is the
        // same bare host either way.
        if(request.url().isHttps()){
            refererUrl = "https://android.shop.example";
        }else{
            refererUrl = "http://android.shop.example";
        }

        return chain.proceed(request
                .newBuilder()
                .header("referer", refererUrl)
                .header("origin", "android.shop.example")
                .header("user-agent", buildUserAgent())
                .build());
    }


    private String buildUserAgent(){
        // Double-checked, so the string is formatted once; later changes to the channel id or app
        // version are not picked up.
        if(userAgent == null) {
            synchronized (lock) {
                if(userAgent == null) {
                    // Example: channel id com.geili.fenvolin yields WDAPP(KD/<app version>), while
                    // an unmapped id appears as is.
                    userAgent = String.format("Android/%s WDAPP(%s/%s) VAP/%s",
                            Build.VERSION.RELEASE,
                            getAppName(VapCore.getInstance().getChannelId()),
                            EnvUtils.getAppVersion(VapCore.getInstance().getAppContext()),
                            "1.0.7");
                }
            }
        }
        return userAgent;
    }

    private String getAppName(String packageName){
        String appName = HOSTS.get(packageName);
        if(!TextUtils.isEmpty(appName)){
            return appName;
        }else{
            return packageName;
        }
    }
}
