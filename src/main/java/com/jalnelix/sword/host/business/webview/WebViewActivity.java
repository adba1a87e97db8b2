/*
 * Shows one web page whose address comes from the starting intent's data. It handles back through
 * the page history, a title bar, a close button and a retry panel for failed loads. Navigations
 * inside the page can be handed to native screens through Nav. APK downloads go to
 * DownloadManager, and a receiver launches the installer when the download completes. Other
 * downloads are passed to another app.
 */
package com.jalnelix.sword.host.business.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.jsbridge.InjectedChromeClient;
import com.fenvolin.jsbridge.view.WDWebViewClient;
import com.fenvolin.nav.Nav;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.StatusBarUtil;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.WDCompatWebView;

import java.io.File;

/**
 * WebView
 */
public class WebViewActivity extends UrlBaseActivity {
    private WDCompatWebView webView;
    private WDWebViewClient webViewClient;
    private InjectedChromeClient chromeClient;
    private TextView titleView;
    private LinearLayout netErrorLayout;
    private ImageView backButton;
    private ImageView closeButton;
    /**
     * This is kept so the error panel's retry reloads the first address, not the current page.
     */
    private String url;

    @Override
    public void onBackPressed() {
        this.goBackOrFinish();
    }

    /**
     * The back key and the title bar's back button share this logic: history comes first, then
     * closing the activity.
     */
    private void goBackOrFinish() {
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_webview);
        this.applyImmersive(true);
        this.webView = (WDCompatWebView) this.findViewById(R.id.ime_webview);
        this.titleView = (TextView) this.findViewById(R.id.txt_webview_titile);
        this.backButton = (ImageView) this.findViewById(R.id.img_webview_back);
        this.closeButton = (ImageView) this.findViewById(R.id.img_webview_close);
        this.netErrorLayout = (LinearLayout) this.findViewById(R.id.llayout_webview_net_error);
        // The error panel starts hidden whatever the layout says. Clients and listeners below
        // decide when it appears.
        if (this.netErrorLayout.getVisibility() != View.GONE) {
            this.netErrorLayout.setVisibility(View.GONE);
        }

        // The clients are set before any load, so the first page already goes through them.
        this.initWebView();
        this.url = this.getIntent().getDataString();
        // With no address, only the error panel is shown and no click listeners are bound. Only
        // the hardware back key then leaves the activity.
        if (TextUtils.isEmpty(this.url)) {
            this.netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            this.webView.loadUrl(this.url);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.this.goBackOrFinish();
                }
            });
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button goes to the home screen with SINGLE_TOP and CLEAR_TOP,
                    // which clears the activities above an existing home instance instead of just
                    // finishing this one.
                    JumpNavigator.openUrlWithAnim(WebViewActivity.this, JumpNavigator.buildJumpUrl("home"),
                                    Integer.valueOf(Intent.FLAG_ACTIVITY_SINGLE_TOP), Integer.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            this.netErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewActivity.this.webView.loadUrl(WebViewActivity.this.url);
                }
            });
        }

    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        this.webViewClient = new WDWebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                // When a loaded resource matches either of the two login page addresses, it is
                // handed to the login manager. The resource still loads normally.
                if("http://sso-daily.test.shop.example/login/index.php".equals(s) || "http://sso.shop.example/login/index.php".equals(s)){
                    WDIMELoginManager.login(webView.getContext(),s);
                }
                super.onLoadResource(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                boolean isConsumed = false;
                // Any new navigation hides the retry panel.
                if (WebViewActivity.this.netErrorLayout.getVisibility() != View.GONE) {
                    WebViewActivity.this.netErrorLayout.setVisibility(View.GONE);
                }

                // Nothing is intercepted while the WebView has no original URL. A true return
                // stops the WebView from loading the link itself.
                if (!TextUtils.isEmpty(webView.getOriginalUrl())) {
                    // Links containing "kd/widget" always open through Nav, with the transition
                    // animations set to 0.
                    if(s.contains("kd/widget")){
                        Nav.setTransition(0, 0);
                        Nav.from(webView.getContext()).toUri(s);
                        isConsumed = true;
                    }else{
                        Intent intent = null;
                        intent = Nav.from(webView.getContext()).intentForUri(s);
                        if (intent != null) {
                            ComponentName componentName = intent.getComponent();
                            // An intent that would open this same activity is dropped. The link
                            // then loads in this WebView instead of stacking a second copy.
                            if (componentName != null
                                    && WebViewActivity.class.getName().equals(componentName.getClassName())) {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            isConsumed = true;
                        }
                    }
                }

                return isConsumed;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // During loading the close button is hidden, and onPageFinished shows it again.
                // The WebView is shown in case a main-frame error hid it earlier.
                if (WebViewActivity.this.closeButton.getVisibility() != View.GONE) {
                    WebViewActivity.this.closeButton.setVisibility(View.GONE);
                }

                if (WebViewActivity.this.webView.getVisibility() != View.VISIBLE) {
                    WebViewActivity.this.webView.setVisibility(View.VISIBLE);
                }

                if (WebViewActivity.this.netErrorLayout.getVisibility() != View.GONE) {
                    WebViewActivity.this.netErrorLayout.setVisibility(View.GONE);
                }

                WebViewActivity.this.webView.showProgress();
                Log.w(WebViewActivity.this.className, "onPageStarted show loading");
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                Log.w(WebViewActivity.this.className, "onReceivedError show error View");

            }

            @TargetApi( value = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures swap the page for the error panel; failed subresources
                // leave it in place. The visibility check stops repeated errors from redoing the
                // change.
                if (webResourceRequest.isForMainFrame() && WebViewActivity.this.netErrorLayout.getVisibility() != View.VISIBLE) {
                    WebViewActivity.this.netErrorLayout.setVisibility(View.VISIBLE);
                    WebViewActivity.this.titleView.setText("网络状况不佳");
                    WebViewActivity.this.webView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (WebViewActivity.this.closeButton.getVisibility() != View.VISIBLE) {
                    WebViewActivity.this.closeButton.setVisibility(View.VISIBLE);
                }

            }
        };
        this.webView.setWebViewClient(this.webViewClient);
        // App cache goes to the app's internal cache directory. DOM storage and wide-viewport
        // overview mode are turned on for page scripts and layout.
        String cachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        this.webView.getSettings().setAppCachePath(cachePath);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.chromeClient = (new InjectedChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Empty titles are ignored, so the previous title, such as the error text, stays.
                if(!TextUtils.isEmpty(s)){
                    WebViewActivity.this.titleView.setText(s);
                }

            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                WebViewActivity.this.webView.setProgress(i);
                super.onProgressChanged(webView, i);

            }
        });
        this.webView.setInjectedChromeClient(this.chromeClient);
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s, String s1, String s2, long l) {
                // APK downloads are handled in the app, and a toast appears only when the download
                // was actually queued. Every other type is opened with a VIEW intent, so another
                // app takes it.
                if ("application/vnd.android.package-archive".equals(s2)) {
                    if (WebViewActivity.this.startDownload(WebViewActivity.this, url)) {
                        Toast.makeText(WebViewActivity.this.getApplicationContext(), "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                }

            }
        });
    }

    @TargetApi(value = Build.VERSION_CODES.GINGERBREAD)
    public boolean startDownload(Activity activity, String downloadUrl) {
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean started = false;
        if (downloadManager == null) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(downloadUrl));
            activity.startActivity(intent);
            started = false;
        } else {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("微店输入法");
            request.setDescription("微店输入法文件下载中");
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);

            uri.getLastPathSegment();
            // Every download uses the same fixed path under the external cache. An old file there
            // is deleted first.
            File apkFile = new File(this.getApplicationContext().getExternalCacheDir(), "download/temp.apk");
            if (apkFile.exists()) {
                apkFile.delete();
            }
            request.setDestinationUri(Uri.fromFile(apkFile));
            long downloadId = downloadManager.enqueue(request);
            IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
            // The receiver is registered on the application context because onReceive unregisters
            // it through that same context.
            this.getApplicationContext().registerReceiver(new WebViewActivity.DownloadCompleteReceiver(downloadId,apkFile), filter);
            started = true;

        }
        return started;
    }

    /**
     * Holds the id and file of one queued download. It reacts only to the completion broadcast
     * that carries that id.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        long downloadId;
        File apkFile;

        DownloadCompleteReceiver(long downloadId, File apkFile) {
            this.downloadId = downloadId;
            this.apkFile = apkFile;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    long id = intent.getLongExtra("extra_download_id", -1L);
                    if (this.downloadId == id) {
                        try {
                            // A completed download whose file is missing gets a failure toast.
                            // Otherwise the file is opened as a package archive, which starts the
                            // installer. Errors from starting that activity are only printed.
                            if (!this.apkFile.exists()) {
                                Toast.makeText(context, "文件不存在，下载失败!", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Uri uri = Uri.fromFile(this.apkFile);
                                Intent installIntent = new Intent("android.intent.action.VIEW");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                context.startActivity(installIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            WebViewActivity.this.getApplicationContext().unregisterReceiver(this);
        }
    }

    public final void applyImmersive(boolean darkStatusBar) {
        // Only applies from KitKat and when a status bar height is reported. Otherwise the window
        // is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && StatusBarUtil.getStatusBarHeight(this) > 0) {

            // 设置状态栏透明
            StatusBarUtil.makeStatusBarTranslucent(this);
            if (darkStatusBar) {
                // 设置状态栏字体黑色
                StatusBarUtil.applyDarkStatusBar(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including one from back navigation, plays the exit animations at entries 2
        // and 3 of the default set.
        overridePendingTransition(JumpNavigator.defaultAnimations[2],
                JumpNavigator.defaultAnimations[3]);
    }
}
