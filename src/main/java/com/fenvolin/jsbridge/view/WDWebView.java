/*
 * A WebView subclass that each constructor configures the same way through setupWebView. That
 * setup adds an app identity to the user agent, installs an InjectedChromeClient, and turns on
 * JavaScript, DOM storage and cookies. The view also acts as the bridge's RequestHandler: it
 * answers canHandle and handle by passing each call to a new JsBridgeDispatcher. Every loadUrl
 * call goes through the header overload, which adds referrer headers built from the hosting
 * Activity's intent. A postUrl to a URL that UrlChecker rejects is still sent, but without its
 * body. Long presses on images are passed to longClickCallback, and destroy tears the view down at
 * most once.
 */
package com.fenvolin.jsbridge.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolin.AppInfo;
import com.fenvolin.jsbridge.InjectedChromeClient;
import com.fenvolin.jsbridge.JsBridgeDispatcher;
import com.fenvolin.jsbridge.JsBridgeManager;
import com.fenvolin.jsbridge.R;
import com.fenvolin.jsbridge.dialog.WebViewLongClickListener;
import com.fenvolin.jsbridge.util.ImageUtils;
import com.fenvolin.jsbridge.util.UrlChecker;
import com.qualator.lib.jsbridge.core.BridgeInfo;
import com.qualator.lib.jsbridge.core.RequestCallback;
import com.qualator.lib.jsbridge.handler.RequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 封装webview
 */
public class WDWebView extends WebView implements RequestHandler {
    /**
     * Set on the first destroy so later calls skip destroyWebView; calling destroyWebView directly
     * does not check or set it.
     */
    private boolean destroyed = false;

    /**
     * Created in setupWebView by every constructor, so it is non-null unless
     * setInjectedChromeClient is given null.
     */
    private InjectedChromeClient injectedChromeClient;
    private WebViewLongClickListener longClickCallback;

    // 页面加载进度改变监听器
    public OnProgressChangeListener progressListener;

    public OnProgressChangeListener getOnProgressChangeListener(){
        return progressListener;
    }

    /**
     * The listener is forwarded only to the chrome client present now; setInjectedChromeClient
     * does not forward it, so call this after replacing the client.
     */
    public void setOnProgressChangeListener(OnProgressChangeListener progressListener){
        this.progressListener = progressListener;
        if(injectedChromeClient != null){
            injectedChromeClient.setOnProgressChangeListener(progressListener);
        }
    }

    /**
     * Every constructor runs setupWebView after super, because setup needs getSettings and
     * getContext from the built view.
     */
    public WDWebView(Context context) {
        super(context);
        this.setupWebView();
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupWebView();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupWebView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setupWebView();
    }

    @Override
    public boolean canHandle(String jsCommand, String postMessage) {
        // A new dispatcher is made per call, so no state carries from canHandle to handle.
        return new JsBridgeDispatcher().isSupported(jsCommand, postMessage);
    }

    @Override
    public void handle(String jsCommand, String postMessage, JSONObject jsonObject, RequestCallback requestCallback) {
        new JsBridgeDispatcher().dispatch(this, jsCommand, postMessage, jsonObject, requestCallback);
    }

    public InjectedChromeClient getInjectedChromeClient() {
        return injectedChromeClient;
    }

    /**
     * The argument must be non-null, since setRequestHandler is called on it before it is
     * installed.
     */
    public void setInjectedChromeClient(InjectedChromeClient injectedChromeClient) {
        this.injectedChromeClient = injectedChromeClient;
        this.injectedChromeClient.setRequestHandler(this);
        super.setWebChromeClient(injectedChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        super.setWebViewClient(webViewClient);
    }

    /**
     * Typed entry point for WDWebViewClient; it goes straight to the WebView setter.
     */
    public void setWDWebViewClient(WDWebViewClient webViewClient) {
        super.setWebViewClient(webViewClient);
    }

    private void setupWebView() {
        String orgUA = getSettings().getUserAgentString();
        Log.w("WDWebView", orgUA);
        String version = getContext().getString(R.string.jsbridge_version);
        // Strips the suffix so the user agent shows a plain version, e.g. "1.2.0-SNAPSHOT" becomes
        // "1.2.0".
        if (!TextUtils.isEmpty(version) && version.contains("SNAPSHOT")) {
            version = version.replace("-SNAPSHOT", "");
        }
        //拼接自定义UA
        String packageName = AppInfo.getApplication().getPackageName();
        String bizName = JsBridgeManager.getInstance().getBizNames().get(packageName);
        // Empty names fall back: bizName and appid use the package name, and versionName becomes
        // "".
        bizName = TextUtils.isEmpty(bizName) ? packageName : bizName;
        String versionName = AppInfo.getVersionName();
        versionName = TextUtils.isEmpty(versionName) ? "" : versionName;
        String appid = TextUtils.isEmpty(JsBridgeManager.getInstance().getAppId()) ? packageName : JsBridgeManager.getInstance().getAppId();
        // Example: original UA "X", bizName "shop", versionName "3.1", version "1.2.0" and appid
        // "a.b" give "X WDAPP(shop/3.1) Cambridge/1.2.0 <bridge UA>  appid/a.b", with two spaces
        // before appid.
        String newUA = orgUA + " " + String.format("WDAPP(%s/%s) Cambridge/%s %s  appid/%s", bizName, versionName, version, BridgeInfo.getUserAgent(), appid);
        getSettings().setUserAgentString(newUA);
        Log.w("WDWebView", getSettings().getUserAgentString());

        // Installed with setWebChromeClient rather than setInjectedChromeClient, so
        // setRequestHandler is not called here; the client receives this view through its
        // constructor.
        injectedChromeClient = new InjectedChromeClient(getContext(),this);
        setWebChromeClient(injectedChromeClient);

        // Force layer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !isSamsungDevice()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Chrome DevTools
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppInfo.isDebuggable()) {
            setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        // Lets this view accept third-party cookies; the API exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        settings.setJavaScriptEnabled(true);
        // Before Lollipop, plugins and file and content access are switched on; from Lollipop,
        // mixed content uses compatibility mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
        } else {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Stops pages loaded from file URLs from reading other files or any other origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Temp images are cleared on a background thread that is never joined, so clearing
        // overlaps with the first page load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUtils.clearTempImages();
            }
        }).start();

        // Only image hits with a callback set are handled: onExtraAction always fires first, and
        // onItemSelected fires only when the hit has an extra. Returning false lets default
        // long-press handling continue.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                if (null == result) {
                    return false;
                }
                int type = result.getType();
                if (type == HitTestResult.IMAGE_TYPE && null != longClickCallback) {
                    longClickCallback.onExtraAction();
                    if( result.getExtra() != null ){
                        longClickCallback.onItemSelected(result.getExtra());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Unlike the user agent code, an unregistered package falls back to a fixed name here, not to
     * the package name.
     */
    public String getBizName(String packageName) {
        String bizName = JsBridgeManager.getInstance().getBizNames().get(packageName);
        if(!TextUtils.isEmpty(bizName)){
            return bizName;
        }
        return "WDBuyer";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroy() {
        // Makes destroy idempotent, so a second call does not touch a WebView that has already
        // been destroyed.
        if(!destroyed){
            destroyed = true;
            destroyWebView();
        }
    }

    public void destroyWebView(){
        // Loading stops before child views are removed, the cache is cleared (disk files included)
        // and the view is destroyed; any exception is printed and the remaining steps are skipped.
        try{
            super.stopLoading();
            super.removeAllViews();
            super.clearCache(true);
            super.destroyDrawingCache();
            super.destroy();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean isSamsungDevice() {
        boolean isSamsung = false;
        // Returns true only below Lollipop and only when Build.BRAND equals the checked brand
        // string exactly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                isSamsung = TextUtils.equals(brand, "samsung");
            }
        }
        return isSamsung;
    }

    @Override
    public void loadUrl(String url) {
        // Sends single-argument loads through the header overload, so every load carries the
        // referrer headers.
        loadUrl(url, null);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // A rejected URL is still loaded as a POST, but with a null body.
        if (UrlChecker.isUrlAllowed(url)) {
            super.postUrl(url, postData);
        } else {
            super.postUrl(url, null);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String referrer = this.getReferrer();
        // A map passed in by the caller is changed in place, and both headers get the same value.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<>();
        }
        additionalHttpHeaders.put("referrer", referrer);
        additionalHttpHeaders.put("x-referer", referrer);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private String getReferrer() {
        String originRef = "";
        Context context = this.getContext();
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            originRef = intent.getStringExtra("referrer");
            originRef = TextUtils.isEmpty(originRef) ? "" : originRef;
            if (!TextUtils.isEmpty(originRef)) {
                originRef = originRef.replace(Uri.parse(originRef).getScheme() + "://", "");
            }
        }
        return "https://android.qualator.com/" + originRef;
    }

    public WebViewLongClickListener getLongclickCallback() {
        return longClickCallback;
    }

    public void setWDWebViewLongclickCallback(WebViewLongClickListener longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    /**
     * Progress callback that setOnProgressChangeListener passes to the chrome client.
     */
    public static interface OnProgressChangeListener{
        public void onProgressChanged(WebView view, int newProgress);
    }
}
