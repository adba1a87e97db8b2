/*
 * Shows a web page passed in the "url" extra under a themed toolbar, with a back button that
 * closes the screen. onCreate runs in a fixed order. It inflates the layout, finds the views,
 * configures the WebView, styles the toolbar from UiThemeConfig, and only for a logged-in user
 * makes the status bar translucent and pads the toolbar. After that it loads the page and binds
 * the back button.
 */
package com.jalnelix.login.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.login.LoginManager;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.ui.R;

import java.util.HashMap;
import java.util.List;

public class WdLoginWebViewActivity extends WdLoginBaseActivity implements View.OnClickListener {
    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout titleContainer;
    /**
     * Shared by every page in this WebView. Any SSL error cancels the load, and every link is
     * opened in this same view instead of another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because the view lookups there need the inflated layout.
        setContentView(R.layout.vd_login_activity_service);
        initViews();
        configureWebView();
        // Comes after initViews, because it writes to titleView and backButton.
        applyToolbarStyle();
        if (LoginManager.getInstance().isLoggedIn()) {
            enableTranslucentStatusBar();
            this.adjustViewForStatusBar(this.findViewById(R.id.tool_bar));
        }
        loadPageUrl();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is requested again on every resume, not only at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void applyToolbarStyle() {
        // Each map in the "toolbar" group is one style entry. Only the first key found, in the
        // order backgroundColor, textColor, background, is applied from each map. Later entries
        // override earlier ones that touch the same view.
        List<HashMap<String, Integer>> toolbar = UiThemeConfig.themeGroups.get("toolbar");
        int size = UiThemeConfig.themeGroups.get("toolbar").size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (toolbar.get(i).containsKey("backgroundColor")) {
                    // The stored values are resource ids, resolved through getColor or
                    // getDrawable, not raw colors. The back button gets the same background so it
                    // blends into the toolbar.
                    this.findViewById(R.id.tool_bar).setBackgroundColor(this.getResources().getColor(toolbar.get(i).get("backgroundColor")));
                    this.backButton.setBackgroundColor(this.getResources().getColor(toolbar.get(i).get("backgroundColor")));
                } else if (toolbar.get(i).containsKey("textColor")) {
                    this.titleView.setTextColor(this.getResources().getColor(toolbar.get(i).get("textColor")));
                } else if (toolbar.get(i).containsKey("background")) {
                    this.findViewById(R.id.tool_bar).setBackgroundDrawable(this.getResources().getDrawable(toolbar.get(i).get("background")));
                }
            }
        }
    }

    private void loadPageUrl() {
        // A missing "url" extra passes null to loadUrl.
        String loadUrl = getIntent().getStringExtra("url");
        webView.loadUrl(loadUrl);
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true); // 开启javascript
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        // Wide viewport together with overview mode makes pages scale to fit the screen width at
        // first load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        titleContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        titleView = (TextView) findViewById(R.id.tool_bar_title);
        backButton = (ImageView) findViewById(R.id.tool_bar_back);

        // The title depends only on this extra. When "isRisky" is absent or false, the user
        // service agreement title is shown; when true, the risk control center title is shown.
        boolean isRiskyMgrPage = getIntent().getBooleanExtra("isRisky", false);
        if (isRiskyMgrPage) {
            titleView.setText("风控中心");
        } else {
            titleView.setText("用户服务协议");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button has this listener. The id check keeps other views from closing the
        // screen if they are bound later.
        if (view.getId() == R.id.tool_bar_back) {
            finish();
        }
    }

}
