/*
 * Shows one web page in a WebView under a custom toolbar, taking the URL, title, HTTP method, POST
 * body, toolbar style, menu text and link, and user info from the launching intent. onCreate runs
 * a fixed sequence: views are looked up, subclass factory methods supply action callbacks, the
 * toolbar is styled and wired, the WebView is configured, the JS bridge handlers are installed,
 * and only then is the first URL loaded. Each navigation passes through
 * WebClient.shouldOverrideUrlLoading, which branches on the host app's package name and hands
 * custom schemes to the subclass's jump callback. A static list of live instances ends the whole
 * process once the last one is destroyed.
 */
package com.fenvolin.jsbridge.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.AppInfo;
import com.fenvolin.jsbridge.InjectedChromeClient;
import com.fenvolin.jsbridge.JsBridgeManager;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.jsbridge.R;
import com.fenvolin.jsbridge.dialog.WebViewLongClickDialog;
import com.fenvolin.jsbridge.dialog.WebViewLongClickListener;
import com.fenvolin.jsbridge.provider.JsonDataProvider;
import com.fenvolin.jsbridge.request.JsRequest;
import com.fenvolin.jsbridge.request.JsRequestHandler;
import com.fenvolin.jsbridge.util.ImageUtils;
import com.fenvolin.jsbridge.util.UrlChecker;
import com.fenvolin.jsbridge.view.WDWebView;
import com.fenvolin.jsbridge.view.WDWebViewClient;
import com.fenvolin.nav.Nav;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WDWebViewActivity extends AppCompatActivity implements View.OnTouchListener {
	/**
	 * Static and shared by all instances; every onCreate overwrites it with the app's package
	 * name, and WebClient switches on it to pick a routing branch.
	 */
	private static String hostPackage = "";
	private static ToolbarStyleHolder.ToolbarStyle initialStyle;

	/**
	 * If the previous history entry's URL contains any of these substrings, onBackPressed calls
	 * finish().
	 */
	private final static List<String> exitUrlKeywords = Arrays.asList("union.click.jd.com",
			"s.click.taobao.com", "jumpBuyer.html", "m.taobao.com");

	/**
	 * Icon tint used whenever themeTint is 0, meaning no style supplied a tint.
	 */
	public static final int DEFAULT_TINT = Color.parseColor("#643805");
	/**
	 * Pressed-state colour for the text colour lists, the popup buttons and the back arrow while
	 * it is held down.
	 */
	public static final int DEFAULT_PRESSED_TINT = Color.parseColor("#E5719B8B");

	/**
	 * Matched case-sensitively in loadInitialUrl: only "get" or "post" load anything, so any other
	 * value, "GET" included, leaves the page blank.
	 */
	private String method = "post";
	private String url;
	/**
	 * Sent only when UrlChecker allows the URL; otherwise the POST goes out with no body.
	 */
	private byte[] postData;

	// 0 刷新按钮，1 更多按钮，2 文字菜单
	private int style = 0;
	private String title;
	/**
	 * JSON text handed to page scripts through the JsonDataProvider; text that does not parse
	 * yields null.
	 */
	private String userInfo;

	private Drawable moreIcon;
	private Drawable refreshIcon;
	private Drawable backIcon;

	/**
	 * Created only when the subclass supplies a pay handler; type 70 links call it and onDestroy
	 * unregisters it.
	 */
	private ActionBridge actionBridge;
	private WDWebViewAction.OnDownLoadListener downloadListener;
	private WDWebViewAction.OnShareListener shareListener;
	private WDWebViewAction.OnWXPayHandler wxPayHandler;
	private WDWebViewAction.OnOuterChainJumpAction outerChainJumpAction;
	private WDWebViewAction.OnH5LoginAction h5LoginAction;
	private WDWebViewAction.OnOrderSuccessAction orderSuccessAction;
	private WDWebViewAction.OnServerOuterChainAction serverOuterChainAction;

	private Toolbar toolbar;
	private TextView titleView;
	private TextView closeButton;
    private ImageView refreshButton;
	private ImageView moreButton;
	private TextView menuTextView;

	private ProgressBar progressBar;

	private WDWebView webView;

	private WebViewLongClickDialog longPressMenu;

	/**
	 * Replaced on every JS request, so only the most recent request object is held.
	 */
	private JsRequest jsRequestHandler;

    private String menuText = null;
    private String menuUrl = null;

    private boolean pageLoading;

	/**
	 * Order matters: bindClickListeners uses the buttons found in applyToolbarStyle,
	 * configureWebView and later steps need the WebView found in initToolbar, and initShareBridge
	 * needs the pay handler built by initActions.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Window flags are set before setContentView so the hardware-accelerated window is in
		// place when the WebView is inflated.
		if ("samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// The theme has to be set before super.onCreate and inflation to apply to the inflated
		// views.
		setTheme(R.style.WDWebViewActivityTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wd_webview);
		// Registering here lets ActivityStack.pop in onDestroy tell when the last instance is
		// gone.
		ActivityStack.push(this);
		hostPackage = getPackageName();

		readIntentExtras();
		initToolbar();
		initActions();
		applyToolbarStyle(initialStyle);
		bindClickListeners();
		configureWebView();
		registerJsHandlers();
		setupLongPressMenu();
		loadInitialUrl(url);
		initShareBridge();
	}

	/**
	 * 0 means no tint was supplied; it is only set from a non-null toolbar style.
	 */
	private int themeTint = 0;

    /**
     * Each key is read only when present, so absent keys keep the field defaults (method "post",
     * style 0); with no extras the URL stays null and nothing is loaded.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url"))
                url = bundle.getString("url");

            if (bundle.containsKey("title"))
                title = bundle.getString("title");

            if (bundle.containsKey("method"))
                method = bundle.getString("method");

            if (bundle.containsKey("post_data"))
                postData = bundle.getByteArray("post_data");

            if (bundle.containsKey("style"))
                style = bundle.getInt("style", 0);

            if (bundle.containsKey("menu_text")) {
                menuText = bundle.getString("menu_text");
            }
            if (bundle.containsKey("menu_url")) {
                menuUrl = bundle.getString("menu_url");
            }

            if (bundle.containsKey("user_info")) {
                userInfo = bundle.getString("user_info");
            }

        }
    }

	/**
	 * Installing the toolbar as the support action bar is what makes getSupportActionBar non-null
	 * in applyToolbarStyle.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setMax(100);
		webView = (WDWebView) findViewById(R.id.wd_web_view);
	}

	/**
	 * Everything below runs only when an action bar exists; the built-in title is hidden and the
	 * custom titleView shows it instead.
	 */
	private void applyToolbarStyle(ToolbarStyleHolder.ToolbarStyle toolbarStyle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			closeButton = (TextView) toolbar.findViewById(R.id.close);
			titleView = (TextView) toolbar.findViewById(R.id.title);
			refreshButton = (ImageView) toolbar.findViewById(R.id.refresh);
			moreButton = (ImageView) toolbar.findViewById(R.id.more);
			menuTextView = (TextView) toolbar.findViewById(R.id.text);
			String label = AppInfo.getAppLabel();
			// Falls back to the app label and then to "", so a null title with a null label shows
			// empty text.
			titleView.setText(TextUtils.isEmpty(title) ? (label == null ? "" : label) : title);
			// 0 stands for "not set", so a style colour of exactly 0 (transparent black) leaves
			// the layout colour in place.
			int backgroundColor = 0, textColor = 0;
			if (toolbarStyle != null) {
				backgroundColor = toolbarStyle.backgroundColor;
				textColor = toolbarStyle.textColor;
				themeTint = toolbarStyle.tintColor;
			}
			// Picks the single right-hand control: 0 refresh, 1 more menu, 2 text menu; any other
			// value, say 5, acts like 0.
			switch (style) {
				case 0:
					refreshButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					menuTextView.setVisibility(View.GONE);
					break;
				case 1:
					refreshButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					menuTextView.setVisibility(View.GONE);
					break;
				case 2:
					refreshButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					menuTextView.setVisibility(View.VISIBLE);
					break;
				default:
					refreshButton.setVisibility(View.VISIBLE);//默认带有刷新按钮
					moreButton.setVisibility(View.GONE);
					menuTextView.setVisibility(View.GONE);
					break;
			}
			if (backgroundColor != 0) {
				toolbar.setBackgroundColor(backgroundColor);
			}
			if (textColor != 0) {
				titleView.setTextColor(textColor);
			}
            // The text menu gets a click action only when menu text was supplied.
            if (!TextUtils.isEmpty(menuText)) {
				menuTextView.setText(menuText);
                final String linkUrl = menuUrl;
                final String linkTitle = menuUrl;
				menuTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("url", linkUrl);
						intent.putExtra("title", linkTitle);
						intent.putExtra("method", "post");

						// Uses the launching intent's component so the same concrete subclass is
						// opened again with menuUrl, sent with method "post".
						ComponentName componentName = getIntent().getComponent();
						String packageName = componentName.getPackageName();
						String className = componentName.getClassName();

						Context packageContext = null;
						try {
							// The class is loaded through that package's class loader; a missing
							// package or class is only logged and nothing opens.
							packageContext = createPackageContext(packageName,
									Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
							Class cls = packageContext.getClassLoader().loadClass(className);

							if (cls != null) {
								intent.setClass(packageContext, cls);
								// Starts only when some activity resolves the intent, so
								// startActivity cannot throw ActivityNotFoundException here.
								if (WebUtils.canResolveIntent(WDWebViewActivity.this, intent))
									startActivity(intent);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			}
			// With a tint present, the progress drawable becomes a solid colour clipped
			// horizontally from the start edge in proportion to its level.
			if (themeTint != 0) {
				progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(Color.parseColor("#FF5722")),
						Gravity.START, ClipDrawable.HORIZONTAL));
			}
			moreIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_more);
			refreshIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_refresh);
			backIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_btn_back);
			toolbar.setNavigationIcon(WebUtils.tintDrawable(backIcon, themeTint == 0 ? DEFAULT_TINT : themeTint));
			refreshButton.setImageDrawable(WebUtils.tintDrawable(refreshIcon, themeTint == 0 ? DEFAULT_TINT : themeTint));
			moreButton.setImageDrawable(WebUtils.tintDrawable(moreIcon, themeTint == 0 ? DEFAULT_TINT : themeTint));
			//更多，刷新，带有点击效果
			refreshButton.setOnTouchListener(this);
			moreButton.setOnTouchListener(this);
			try {
				// Reads Toolbar's private navigation button field by reflection to give the back
				// arrow a pressed tint; if the field is missing or inaccessible the error is
				// logged and the arrow keeps its normal tint.
				Field navButtonField = toolbar.getClass().getDeclaredField("mNavButtonView");
				navButtonField.setAccessible(true);
				Object navButtonObj = navButtonField.get(toolbar);
				if (navButtonObj != null && navButtonObj instanceof ImageButton) {
					final ImageButton navButton = (ImageButton) navButtonObj;
					navButton.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Down and move show the pressed tint and any other action restores
							// the normal one; returning false lets the click still reach the
							// navigation listener.
							if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
									(event.getAction() == MotionEvent.ACTION_MOVE)) {
								navButton.setImageDrawable(WebUtils.tintDrawable(backIcon, DEFAULT_PRESSED_TINT));
							} else {
								navButton.setImageDrawable(WebUtils.tintDrawable(backIcon,
										themeTint == 0 ? DEFAULT_TINT : themeTint));
							}
							return false;
						}
					});
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Without a style text colour, the view's current default colour is kept for the
			// unpressed state.
			menuTextView.setTextColor(WebUtils.createColorStateList(textColor == 0 ?
					menuTextView.getTextColors().getDefaultColor() : textColor, DEFAULT_PRESSED_TINT));
			closeButton.setTextColor(WebUtils.createColorStateList(textColor == 0 ?
					closeButton.getTextColors().getDefaultColor() : textColor, DEFAULT_PRESSED_TINT));
		}

	}

	private void bindClickListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guarded so only a visible, enabled refresh button reloads the page.
				if (refreshButton.getVisibility() == View.VISIBLE && refreshButton.isEnabled()) {
					webView.reload();
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(webView);
			}
		});
	}

	/**
	 * The enabled flag comes from the subclass once; a new dialog is built on every long press,
	 * and the image URL arriving later in onItemSelected starts a scan in that dialog.
	 */
	private void setupLongPressMenu() {
		setLongClickEnabled(shouldEnableLongClick());
		webView.setWDWebViewLongclickCallback(new WebViewLongClickListener() {
			@Override
			public void onExtraAction() {
				// Cleared first so a save picks up the image from this press, not an earlier one.
				longClickUrl = "";
				if (longClickEnabled) {
					longPressMenu = new WebViewLongClickDialog(WDWebViewActivity.this, menuItems) {
						@Override
						public void onItemSelected(String item) {
							// The QR-recognition label passes the dialog's scanned text, the
							// save-to-phone label passes the stored image URL, and any other label
							// goes to onMenuItemSelected.
							if (item.equals("识别二维码")) {
								onRecognizeQrCode(getQrText());
							} else if (item.equals("保存到手机")) {
								onSaveImage(longClickUrl);
							} else {
								onMenuItemSelected(item);
							}
						}
					};
					longPressMenu.show();
				}
			}

			@Override
			public void onItemSelected(String imgUrl) {
				// Empty or null image URLs are ignored, and the scan is skipped while no dialog
				// has been created yet.
				if (imgUrl != null && !"".equals(imgUrl)) {
					longClickUrl = imgUrl;
					if (longPressMenu != null) {
						longPressMenu.loadImageAndScan(longClickUrl);
					}
				}
			}
		});
	}

	private String longClickUrl = "";
	/**
	 * Handed to every new long-press dialog as its item list.
	 */
	private List<String> menuItems = new ArrayList<>();

	private boolean longClickEnabled = false;

	/**
	 * Each factory is called once and its result cached; the optional ones default to null, and
	 * the code that uses them first checks for null.
	 */
	private void initActions() {
		downloadListener = createDownloadListener();
		shareListener = createShareListener();
		wxPayHandler = createWxPayHandler();
		outerChainJumpAction = createOuterChainJumpAction();
		h5LoginAction = createH5LoginAction();
		orderSuccessAction = createOrderSuccessAction();
		serverOuterChainAction = createServerOuterChainAction();
	}


	//初始化native桥－－－支付
	private void initShareBridge() {
		// The pay bridge exists only when a pay handler was supplied.
		if (wxPayHandler != null) {
			actionBridge = ActionBridge.create(this, webView, wxPayHandler);
			actionBridge.register();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		webView.setWDWebViewClient(new WebClient());
		webView.setInjectedChromeClient(new ChromeClient(this));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Removes JavaScript interfaces that some platform WebView versions add by themselves,
			// so page scripts cannot reach them.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDatabasePath(getApplicationContext().getDatabasePath("wd_webview").getPath());
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
		// 8 × 1024 × 1024 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// On KitKat and later, cached copies are used even when stale, and the network is used
		// only when nothing is cached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}

		// Below KitKat, image loading starts off and onPageFinished turns it on, so text renders
		// first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}

		//屏蔽掉滚动条
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		// Requesting focus on touch lets page inputs receive keyboard input; returning false
		// leaves the touch to the WebView.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try {
					if (webView != null)
						webView.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// Downloads go to the subclass listener and are dropped when there is none.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype,
			                            long contentLength) {
				if (downloadListener != null) {
					downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype,
							contentLength);
				}
			}
		});
	}

	/**
	 * Both handlers are set on the manager returned by getInstance().
	 */
	private void registerJsHandlers() {
		JsBridgeManager.getInstance().setJsonDataProvider(new JsonDataProvider() {
			@Override
			public JSONObject provide(JSONObject params) {
				// The incoming params are ignored; the result is null when userInfo is empty or
				// not valid JSON.
				JSONObject result = null;
				if (!TextUtils.isEmpty(userInfo)) {
					try {
						result = new JSONObject(userInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		});

		JsBridgeManager.getInstance().setJsRequestHandler(new JsRequestHandler() {
			@Override
			public void onRequest(WebView webview, JSONObject params, JsCallback callback) {
				jsRequestHandler = new JsRequest(webview, params, callback);
			}
		});
	}

	/**
	 * A zero field means that property is not set.
	 */
	public static final class ToolbarStyleHolder {

		public static final class ToolbarStyle {
			public int backgroundColor;
			public int textColor;
			public int tintColor;
		}
	}

	/**
	 * Static list of live instances; pop removes one and ends the process once the list is empty.
	 */
	private static class ActivityStack {
		private static List<WDWebViewActivity> activities = new ArrayList<WDWebViewActivity>();

		public static void push(WDWebViewActivity activity) {
			if (activity != null) {
				activities.add(activity);
			}
		}

		public static void pop(WDWebViewActivity activity) {
			if (activity != null) {
				activities.remove(activity);
			}
			// Checked even for a null activity, so a pop on an empty list also exits.
			exitIfEmpty();
		}

		public static void exitIfEmpty() {
			if (activities.isEmpty()) {
				System.exit(0);
				Process.killProcess(Process.myPid());
			}
		}
	}

	/**
	 * Mirrors the title into the custom titleView, which exists only once applyToolbarStyle has
	 * run.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}

	private class WebClient extends WDWebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error cancels the load, so a page with a certificate problem is never
			// shown.
			handler.cancel();
		}

		/**
		 * handled starts true: an empty URL, or one for which Nav's toUri returns true, is
		 * reported as handled and never loaded.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			if (!TextUtils.isEmpty(url) && !Nav.from(WDWebViewActivity.this).toUri(url)) {
				HashMap<String, String> params = WebUtils.parseQueryParams(url);
				switch (hostPackage) {
					case "com.fenvolin.qualator.buyer": {
						boolean map = (url.contains("kdssgtb") && url.contains("type"));
						boolean qualator = (url.startsWith("weidianbuyer://"));
						if (map) {
							handled = handleQualatorMap(params);
						} else if (qualator) {
							handled = handleQualatorScheme(url);
						} else {
							handled = false;
						}
						break;
					}
					case "com.geili.fenvolin": {
						boolean map = (url.contains("kdssgtb") && url.contains("type"));
						boolean ishopping = (url.startsWith("iShopping2://") || url.startsWith("ishopping2://"));
						if (map) {
							handled = handleKdssgtbLink(params);
						} else if (ishopping) {
							handled = handleIShoppingLink(url, params);
						} else if (h5LoginAction != null) {
							h5LoginAction.onLogin(url);
							handled = false;
						} else {
							handled = false;
						}
						break;
					}
					case "com.fenvolin.haidai": {
						boolean map = (url.contains("kdssgtb") && url.contains("type"));
						boolean app = (url.startsWith("dgxc://") || url.startsWith("kdapp://"));
						if (map) {
							handled = handleHaidaiMap(params);
						} else if (app) {
							handled = handleHaidaiScheme(url);
						} else {
							handled = false;
						}
						break;
					}
					case "com.chunfen.brand5": {
						boolean map = (url.contains("kdssgtb") && url.contains("type"));
						boolean brand = (url.startsWith("jinribanjia://"));
						if (map) {
							handled = handleBrandAction(params);
						} else if (brand) {
							handled = handleBrandScheme(url);
						} else if (url.toLowerCase().startsWith("tmall://")) {
							handled = true;
						} else if (url.startsWith("tel:")) {
							Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(dialIntent);
							return true;
						} else {
							if (serverOuterChainAction != null) {
								serverOuterChainAction.onServerOuterChain();
							}
							handled = false;
						}
						break;
					}
					// Other host apps block about:blank and leave every other URL to the base
					// client.
					default:
						if ("about:blank".equals(url)) {
							// about:blank 直接拦截
						} else {
							handled = super.shouldOverrideUrlLoading(view, url);
						}
						break;
				}
			}
			return handled;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image loading back on after the first page when it started off (below KitKat).
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			if (pageLoading) {
				pageLoading = false;
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
	}

	private boolean handleKdssgtbLink(HashMap<String, String> params) {
		return false;
	}

	private boolean handleIShoppingLink(String url, HashMap<String, String> params) {
		String h5source = params != null ? params.get("h5source") : "";
		if (!TextUtils.isEmpty(h5source)) {
			url = url.replace("h5source=" + h5source, "h5source=h5/insideApp_" + h5source);
		} else {
			url = WebUtils.appendQueryParam(url, "h5source=h5/insideApp_other");
		}
		if (outerChainJumpAction != null)
			outerChainJumpAction.onJump(url);
		return true;
	}

	private boolean handleQualatorMap(HashMap<String, String> params) {
		return false;
	}

	private boolean handleQualatorScheme(String url) {
		try {
			url = WebUtils.appendQueryParam(url, "enter_from=LINK_" + URLEncoder.encode(webView.getUrl(), "UTF-8"));
			if (outerChainJumpAction != null)
				outerChainJumpAction.onJump(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	private boolean handleHaidaiMap(HashMap<String, String> params) {
		return false;
	}

	private boolean handleHaidaiScheme(String url) {
		if (outerChainJumpAction != null)
			outerChainJumpAction.onJump(url);
		return true;
	}

	/**
	 * type "28" and "29" close, "208" reloads, "12000" is swallowed, "69" calls a page function,
	 * "70" goes to the pay bridge; any other type returns false so the WebView loads the URL.
	 */
	private boolean handleBrandAction(HashMap<String, String> params) {
		boolean handled;
		String type = params.get("type");
		String func = params.get("func");
		switch (type) {
			case "28":
			case "29":
				finish();
				handled = true;
				break;
			case "208":
				webView.reload();
				handled = true;
				break;
			case "12000":
				//do nothing
				handled = true;
				break;
			case "69":
				try {
					// 只接受函数名，避免把任意脚本注入页面
					if (!TextUtils.isEmpty(func) && func.matches("[\\w$.]+")) {
						String url = "javascript: " + func + "('com.chunfen.brand5')";
						if (!TextUtils.isEmpty(url)) {
							webView.loadUrl(url);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handled = true;
				break;
			case "70":
				if (actionBridge != null) {
					actionBridge.handleAction(params);
				}
				handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

	private boolean handleBrandScheme(String url) {
		if (outerChainJumpAction != null)
			outerChainJumpAction.onJump(url);
		return true;
	}

	private class ChromeClient extends InjectedChromeClient {
		public ChromeClient(Context context) {
			super(context);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String t) {
			super.onReceivedTitle(view, t);
			// Ignores empty titles and the page-not-found title so the toolbar keeps its last good
			// title.
			if (!TextUtils.isEmpty(t) && !"找不到网页".equals(t))
				setTitle(t);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(s, callback);
			new AlertDialog.Builder(WDWebViewActivity.this)
					.setMessage(s + " 请求获取您的位置")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(s, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(s, false, false);
						}
					})
					.setCancelable(false)
					.show();
		}

		@Override
		public void onExceededDatabaseQuota(String name, String identifier, long quota,
		                                    long estimatedDatabaseSize,
		                                    long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(name, identifier, quota, estimatedDatabaseSize, totalQuota,
					quotaUpdater);
			// Grants twice the estimated size, so a 5 MB estimate gets a 10 MB quota, and then
			// clears the cache including disk files.
			quotaUpdater.updateQuota((estimatedDatabaseSize * 2));
			webView.clearCache(true);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
			// false clears only the in-memory cache and keeps disk files.
			webView.clearCache(false);
		}
	}

	private void loadInitialUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			url = WebUtils.ensureHttpScheme(url);
			if ("get".equals(method)) {
				webView.loadUrl(url);
			} else if ("post".equals(method)) {
				if (UrlChecker.isUrlAllowed(url)) {
					webView.postUrl(url, postData);
				} else {
					webView.postUrl(url, null);
				}
			}
		}
	}

	/**
	 * Looks at the entry before the current one; if its URL is empty the press does nothing.
	 * finish() is called once per matching keyword, and execution still continues into the
	 * go-back-or-finish step below.
	 */
	@Override
	public void onBackPressed() {
		if (webView != null) {
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();

			if(webBackForwardList != null && webBackForwardList.getSize() != 0){
				WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
				if(historyItem != null){
					String url = historyItem.getUrl();
					if(TextUtils.isEmpty(url)){
						return;
					}
					int count = exitUrlKeywords.size();
					for(int i =0; i < count; i++){
						if(url.contains(exitUrlKeywords.get(i))){
							finish();
						}
					}
				}
			}

			if (webView.canGoBack())
				webView.goBack();
			else
				finish();
		}
	}

	/**
	 * The popup is a third of the screen wide (1080 px gives 360) and is placed at the top end,
	 * offset by the top of the visible frame.
	 */
	private void showPopupMenu(View parent) {
		Rect rect = new Rect();
		// 以可见区域的顶部作为弹出菜单的纵向偏移
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int yoff = rect.top;
		View view = LayoutInflater.from(this)
				.inflate(R.layout.layout_menu, null);
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int screenWidth = point.x;
		final Button refresh = (Button) view.findViewById(R.id.btn_refresh);
		final Button share = (Button) view.findViewById(R.id.btn_share);
		refresh.setTextColor(WebUtils.createColorStateList(Color.WHITE, DEFAULT_PRESSED_TINT));
		share.setTextColor(WebUtils.createColorStateList(Color.WHITE, DEFAULT_PRESSED_TINT));
		int width = screenWidth / 3;
		final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup
				.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A background is set alongside outside-touchable so that touches outside the popup can
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.showAtLocation(parent, Gravity.END | Gravity.TOP, 0, yoff);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (webView != null)
					webView.reload();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("WDWebView","click:"+shareListener);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// 确定分享
				if (shareListener != null) {
					// Sharing is triggered with a null argument; nothing happens if the subclass
					// gave no listener.
					shareListener.onShare(null);
				}
			}
		});
	}

	/**
	 * Stops loading and detaches the view from its parent before destroy().
	 */
	private void destroyWebView(WebView webView) {
		if (webView != null) {
			webView.stopLoading();
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Empty hook for long-press items other than the two built-in ones; subclasses override it.
	 */
	public void onMenuItemSelected(String item){

	}

	/**
	 * Empty hook receiving the dialog's scanned QR text.
	 */
	public void onRecognizeQrCode(String url){

	}

	public void onSaveImage(String url){
		ImageUtils.saveImageToGallery(url);
	}

	/**
	 * Read once in setupLongPressMenu; setLongClickEnabled can change the flag later.
	 */
	protected abstract boolean shouldEnableLongClick();

	protected abstract WDWebViewAction.OnShareListener createShareListener();
	protected abstract WDWebViewAction.OnWXPayHandler createWxPayHandler();
	protected abstract WDWebViewAction.OnDownLoadListener createDownloadListener();
	protected WDWebViewAction.OnH5LoginAction createH5LoginAction(){ return null; }
	protected abstract WDWebViewAction.OnOuterChainJumpAction createOuterChainJumpAction();
	protected WDWebViewAction.OnOrderSuccessAction createOrderSuccessAction(){ return null; }

	protected WDWebViewAction.OnServerOuterChainAction createServerOuterChainAction(){ return null; }

	public void setLongClickEnabled(boolean enabled) {
		this.longClickEnabled = enabled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The activity is popped last because the pop may end the process, after which no cleanup
	 * would run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (actionBridge != null) {
			actionBridge.unregister();
		}
		destroyWebView(webView);
		ActivityStack.pop(this);
	}

	protected static class WebUtils {

		/**
		 * States are matched in order: not-pressed first uses defaultTint, pressed uses
		 * pressedTint.
		 */
		public static ColorStateList createColorStateList(int defaultTint, int pressedTint) {
			int[] colors = new int[]{defaultTint, pressedTint};
			int[][] states = new int[2][];
			states[0] = new int[] {-android.R.attr.state_pressed};
			states[1] = new int[] {android.R.attr.state_pressed};
			return new ColorStateList(states, colors);
		}

		/**
		 * mutate() keeps the tint from changing other users of the same drawable resource; SRC_IN
		 * fills the drawable's opaque shape with the tint colour.
		 */
		public static Drawable tintDrawable(Drawable drawable, int tint) {
			Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
			ColorStateList colorStateList = ColorStateList.valueOf(tint);
			DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);
			DrawableCompat.setTintList(wrappedDrawable, colorStateList);
			return wrappedDrawable;
		}

		public static boolean canResolveIntent(Context context, Intent intent) {
			if (context != null && intent != null) {
				List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				// True when at least one activity matches the intent with MATCH_DEFAULT_ONLY; a
				// null context or intent gives false.
				return list.size() > 0;
			}
			return false;
		}

		public static String ensureHttpScheme(String url) {
			return Uri.parse(url).getScheme() == null ? "http://" + url : url;
		}

		public static String appendQueryParam(String url, String param) {
			if (url == null) {
				url = "";
			}
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
				if (url.contains("?")) {
					if (url.endsWith("?") || url.endsWith("&")) {
						url = url + param;
					} else {
						url = url + "&" + param;
					}
				} else if (url.contains("://")) {
					url = url + "?" +param;
				} else {
					url = url + "&" + param;
				}
			}
			return url;
		}

		/**
		 * Reads everything after the first '?', fragment included. Tokens without '=' or with an
		 * empty key are skipped, "a=b=c" maps a to "b", a repeated key keeps its last value, and
		 * values are URL-decoded.
		 */
		public static HashMap<String, String> parseQueryParams(String url) {
			HashMap<String, String> params = new HashMap<>();
			if (!TextUtils.isEmpty(url)) {
				int pos = url.indexOf("?");
				if (pos != -1) {
					String subUrl = url.substring(pos + 1, url.length());
					String[] tokens = subUrl.split("&");
					for (String token : tokens) {
						String[] entry = token.split("=");
						if (entry.length > 1 && entry[0].length() > 0) {
							try {
								params.put(entry[0], URLDecoder.decode(entry[1], "UTF-8"));
							} catch (UnsupportedEncodingException ignore) {}
						}
					}
				}
			}
			return params;
		}

		private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
	}
}
