/*
 * Answers WebView resource matching by passing the URL and request to VapCore.interceptRequest and
 * returning its response; the WebView is not used.
 */
package com.qualator.network.vap.core.configuration.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qualator.network.vap.core.VapCore;
import com.qualator.phoenix.matcher.ResourceMatcher;

public class WebResourceHandler implements ResourceMatcher {

    @Override
    public WebResourceResponse match(WebView view, String url, WebResourceRequest request) {
        return VapCore.getInstance().interceptRequest(url, request);
    }
}
