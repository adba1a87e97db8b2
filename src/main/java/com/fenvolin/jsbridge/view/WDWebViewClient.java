/*
 * A WebViewClient that first offers every navigation to Nav. It times each page from onPageStarted
 * to onPageFinished or onReceivedError and commits the outcome as an analytics event. On Lollipop
 * and later, subresource requests are tried against the cache matchers of a PhoenixEnvironment,
 * and any hit gets permissive CORS and timing headers. The page timestamp and the interceptedLocal
 * flag are instance fields shared across callbacks, so one instance should serve one WebView.
 */
package com.fenvolin.jsbridge.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolin.AppInfo;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.qualator.phoenix.PhoenixEnvironment;
import com.qualator.phoenix.matcher.ResourceMatcher;
import com.qualator.phoenix.util.UrlCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WDWebViewClient extends WebViewClient {

    /**
     * Environment singleton for the application; it supplies both the default matcher and the
     * extra matchers.
     */
    private PhoenixEnvironment webCache;
    private ResourceMatcher resourceInterceptor;

    /**
     * Starts at 0 and becomes 1 on the first locally served request. Nothing in this class resets
     * it, so later pages keep reporting 1.
     */
    private int interceptedLocal = 0;
    /**
     * Stays 0 until onPageStarted runs, in which case the reported load time would be the full
     * current epoch milliseconds.
     */
    private long pageStartTime;
    public WDWebViewClient(){
        webCache = PhoenixEnvironment.getInstance(AppInfo.getApplication());
        resourceInterceptor = webCache.createDefaultMatcher();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the WebView's own load, because Nav has taken over the URL.
        if (Nav.from(view.getContext()).toUri(url)) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 成功
        UtEvent.Builder e = new UtEvent.Builder();
        e.setEventId(3104);
        e.setPage("loadSuccess");
        e.setAction(url);
        // Example: a start at 1000 ms and a finish at 1850 ms give the label "850".
        long loadTime = System.currentTimeMillis() - pageStartTime;
        e.setLabel(loadTime + "");
        UrlCache resourceCache = UrlCache.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // The UrlCache singleton remembers URLs across instances. The first finish for a URL marks
        // it and reports "1", and later finishes report "0".
        if(resourceCache.isCached(url)){
            params.put("webCached", "0");
        } else {
            resourceCache.markCached(url);
            params.put("webCached", "1");
        }
        params.put("fromLocal", String.valueOf(interceptedLocal));
        e.setParams(params);
        WDUT.commitEvent(e);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // 失败
        UtEvent.Builder e = new UtEvent.Builder();
        e.setEventId(3104);
        e.setPage("loadFailed");
        e.setAction(failingUrl);
        long loadTime = System.currentTimeMillis() - pageStartTime;
        e.setLabel(loadTime + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("error",description);
        e.setParams(params);

        WDUT.commitEvent(e);
    }

    /**
     * Notify the host application that an SSL error occurred while loading a
     * resource. The load is cancelled.
     *
     * @param view the WebView that is initiating the callback
     * @param handler an SslErrorHandler object that will handle the user's
     * response
     * @param error the SSL error object
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; the user is never prompted.
        handler.cancel();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Local serving is tried only from Lollipop, and a null result falls back to the normal
        // network load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebResourceResponse webResourceResponse = interceptResource(view, request.getUrl().toString(), request);
            if (webResourceResponse != null) {
                interceptedLocal = 1;
                return webResourceResponse;
            }
        }
         return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Requests that arrive through the String overload are never served locally.
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * The default matcher is asked first, then the environment's matchers, fetched with get(i) for
     * keys 0 to size-1; the first non-null response wins.
     */
    private WebResourceResponse interceptResource(WebView view, String url, WebResourceRequest request) {
        WebResourceResponse ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ret = resourceInterceptor.match(view, url,request);
        } else {
            ret = resourceInterceptor.match(view, url,null);
        }
        if (ret == null) {
            SparseArray<ResourceMatcher> matchers = webCache.getMatchers();
            int size = matchers.size();
            for (int i = 0; i < size; i++) {
                ResourceMatcher matcher = matchers.get(i);
                ret = matcher.match(view, url,request);
                if (ret != null) {
                    break;
                }
            }
        }
        if (ret != null) {
            addCorsHeaders(ret);
        }
        return ret;
    }


    /**
     * Header names are compared without case, so an existing Access-Control-Allow-Origin keeps its
     * value. A missing header is added in lowercase with "*". A null header map is replaced by an
     * empty one before the headers are written back.
     */
    private void addCorsHeaders(WebResourceResponse webResourceResponse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> headerMap = webResourceResponse.getResponseHeaders();
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }
            boolean hasContainsACAO = false;
            boolean hasTOH = false;
            Set<String> keySet = headerMap.keySet();
            for (String key : keySet) {
                if(!TextUtils.isEmpty(key)){
                    if (TextUtils.equals(key.toLowerCase(), RESPONSE_KEY_CORS.toLowerCase())) {
                        hasContainsACAO = true;
                    }
                    if (TextUtils.equals(key.toLowerCase(), RESPONSE_KEY_TIMING.toLowerCase())) {
                        hasTOH = true;
                    }
                }
            }
            if (!hasContainsACAO) {
                headerMap.put(RESPONSE_KEY_CORS.toLowerCase(), "*");
            }
            if (!hasTOH) {
                headerMap.put(RESPONSE_KEY_TIMING.toLowerCase(), "*");
            }
            webResourceResponse.setResponseHeaders(headerMap);
        }
    }

    private static final String RESPONSE_KEY_CORS = "Access-Control-Allow-Origin";
    private static final String RESPONSE_KEY_TIMING = "Timing-Allow-Origin";
}
