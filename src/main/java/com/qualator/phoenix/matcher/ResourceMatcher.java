package com.qualator.phoenix.matcher;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 基础资源加载器
 */
public interface ResourceMatcher {
    /**
     * 判断，若不匹配，返回null;
     * 若匹配，则给出结果
     *
     * @param view        加载资源的 WebView
     * @param resourceUrl 资源Url
     * @param request     WebView 的原始请求
     * @return 最终需要加载的资源
     */
    WebResourceResponse match(WebView view, String resourceUrl, WebResourceRequest request);

}
