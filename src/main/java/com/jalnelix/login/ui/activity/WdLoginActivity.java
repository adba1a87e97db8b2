/*
 * Runs a phone-and-password sign-in screen that also offers WeChat, QQ and SMS entry points. It
 * turns any successful server login into saved credentials, tokens and cookies, listener calls, an
 * app-wide broadcast and an activity result. onCreate sets the layout, finds the views, binds
 * listeners, reads intent extras, registers a local broadcast receiver and applies theme colors,
 * in that order. Each login path builds a LoginTask and runs it through TaskRunner. Success goes
 * to onLoginSuccess and failure to handleLoginError, which can open captcha, verification, risk or
 * identity dialogs that re-enter the same paths. The requestType and sessionToken fields carry
 * state from a failed attempt to its captcha retry, and resumed decides when the progress dialog
 * may be shown.
 */
package com.jalnelix.login.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.util.DisplayUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.action.ActionRegistry;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.net.TaskRunner;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CaptchaImgRequest;
import com.jalnelix.login.net.request.MsgCodeRequest;
import com.jalnelix.login.net.request.PasswordLoginRequest;
import com.jalnelix.login.net.request.QQLoginRequest;
import com.jalnelix.login.net.request.ThirdPartyLoginRequest;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.listener.CaptchaCallback;
import com.jalnelix.login.ui.util.ViewStyleUtil;
import com.jalnelix.login.ui.view.AdaptLayout;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.login.util.CookieUtil;
import com.jalnelix.login.util.HashUtil;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.vap.android.Status;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class WdLoginActivity extends WdLoginBaseActivity implements View.OnClickListener {

    /**
     * Request code passed on to every follow-up page and used to recognise their results in
     * onActivityResult. It is -1 when the caller passed no req_code extra.
     */
    private int reqCode;
    private LocalBroadcastManager localBroadcast;
    private BroadcastReceiver receiver;
    private AdaptLayout rootLayout;
    private LinearLayout animContainer;
    private LinearLayout editContainer;
    private RelativeLayout iconContainer;
    private LinearLayout thirdPartContainer;
    private Button loginButton;
    private TextView registerView;
    private TextView resetView;
    private RelativeLayout wxLoginView;
    private ImageView qqLoginView;
    private ImageView ssoLoginView;
    private ImageView msgLoginView;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView phoneClearView;
    private ImageView eyeView;
    private RelativeLayout toolbarTitleContainer;
    private ImageView toolbarBack;
    private ImageView jalnelixLogo;
    private ImageView toolbarLogo;
    private String appName;
    private boolean passwordHidden = true;
    private IWXAPI wxApi;
    /**
     * Debounce pair for the WeChat button. A tap clears wxClickable, and a background thread sets
     * it back after wxClickDelay milliseconds (2000 by default).
     */
    private boolean wxClickable = true;
    private long wxClickDelay = 2000L;
    private Tencent tencent;
    private String password;
    /**
     * Upward shift in pixels applied to animContainer when the logo shrinks. It is computed once,
     * after the first layout pass, in findViews.
     */
    private float animOffsetY;
    /**
     * True between shrinkLogo and restoreLogo. The keyboard-hidden listener restores the logo only
     * while this is set.
     */
    private boolean logoShrunk;
    /**
     * Display width in pixels, filled in after the first layout pass and used for the logo's
     * horizontal slide. It is 0 until then.
     */
    private int screenWidth;
    /**
     * Set just before the QQ SDK login so that the next onActivityResult is handed to the Tencent
     * instance instead of the page's own handling.
     */
    private boolean waitingQqResult = false;
    /**
     * Which login path ran last: 101 password, 102 WeChat code, 103 QQ, 104 verification code. The
     * picture-captcha dialog reads it to decide which request to repeat.
     */
    private int requestType;
    private String wxAppId;
    private String qqAppId;
    private ProcessDialog processDialog;
    /**
     * True after onResume and false after onStop. showProcess and dismissProcess do nothing while
     * it is false.
     */
    private boolean resumed;
    /**
     * Captcha session taken from the status message of a 30000 or 30001 failure. It is sent with
     * later password and verification-code requests and with captcha image requests.
     */
    private String sessionToken;


    /**
     * setContentLayout must run before findViews because the lookups read the inflated layout.
     * findViews must run before bindListeners and applyThemeColors, which use the fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        findViews();
        bindListeners();
        readIntentExtras();
        registerLocalReceiver();
        applyThemeColors();
        // Opening the page while already logged in makes the status bar translucent and pads the
        // toolbar below it.
        if (LoginManager.getInstance().isLoggedIn()) {
            enableTranslucentStatusBar();
            adjustViewForStatusBar(toolbarTitleContainer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLocalReceiver in onCreate. The receiver is a non-static inner class
        // holding this activity, so it is removed when the page is destroyed.
        localBroadcast.unregisterReceiver(receiver);
    }

    /**
     * 注册接受登录界面广播的接口
     */
    private void registerLocalReceiver() {
        // The receiver is registered with the in-process LocalBroadcastManager, so only broadcasts
        // sent through that manager reach it, not the sendBroadcast calls made elsewhere in this
        // class.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        //注册微信登录及finish广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionNames.weChatLoginAction);
        // Any page can close this one by sending action_finish_all_pages through the local
        // manager. LoginStatusReceiver skips the finish when broadcast_without_main is true.
        intentFilter.addAction("action_finish_all_pages");

        receiver = new LoginStatusReceiver();
        localBroadcast.registerReceiver(receiver, intentFilter);
    }

    /**
     * 读取上个页面携带的参数
     */
    private void readIntentExtras() {
        appName = getIntent().getStringExtra("app_name");
        reqCode = getIntent().getIntExtra("req_code", -1);
        // The app_name extra is the key into ActionRegistry.targets. When the map or its entry is
        // missing, wxAppId and qqAppId stay null.
        if (ActionRegistry.targets != null && ActionRegistry.targets.get(appName) != null) {
            wxAppId = ActionRegistry.targets.get(appName).wxAppId;
            qqAppId = ActionRegistry.targets.get(appName).qqAppId;
        }
    }

    /**
     * 应用主题颜色的方法
     */
    private void applyThemeColors() {
        //登录
        List<HashMap<String, Integer>> loginViewHashMap = UiThemeConfig.themeGroups.get("login");
        //注册
        List<HashMap<String, Integer>> registerViewHashMap = UiThemeConfig.themeGroups.get("register");
        //重置密码
        List<HashMap<String, Integer>> resetViewHashMap = UiThemeConfig.themeGroups.get("reset");
        //toolbar
        List<HashMap<String, Integer>> toolbarHashMap = UiThemeConfig.themeGroups.get("toolbar");
        //app背景色
        List<HashMap<String, Integer>> appHashMap = UiThemeConfig.themeGroups.get("app");

        // Every group named here must exist in themeGroups, because size() is called directly on
        // the looked-up list.
        int loginSize = UiThemeConfig.themeGroups.get("login").size();
        int registerSize = UiThemeConfig.themeGroups.get("register").size();
        int resetsize = UiThemeConfig.themeGroups.get("reset").size();
        int toolbarSize = UiThemeConfig.themeGroups.get("toolbar").size();
        //服务协议
        UiThemeConfig.themeGroups.get("service").size();
        int appSize = UiThemeConfig.themeGroups.get("app").size();

        //login
        if (loginSize > 0) {
            // Each entry is one map, and the else-if chain applies only its first matching key, in
            // the order backgroundColor, textColor, background. An entry holding both a background
            // color and a text color therefore sets only the background. Later entries override
            // earlier ones for the same property. Values are resource ids resolved through
            // getResources.
            for (int i = 0; i < loginSize; i++) {
                if (loginViewHashMap.get(i).containsKey("backgroundColor")) {
                    int backgroundcolor = getResources().getColor(loginViewHashMap.get(i).get("backgroundColor"));
                    loginButton.setBackgroundColor(backgroundcolor);
                } else if (loginViewHashMap.get(i).containsKey("textColor")) {
                    loginButton.setTextColor(getResources().getColor(loginViewHashMap.get(i).get("textColor")));
                } else if (loginViewHashMap.get(i).containsKey("background")) {
                    Drawable drawable = getResources().getDrawable(loginViewHashMap.get(i).get("background"));
                    loginButton.setBackgroundDrawable(drawable);
                }
            }
        }
        //注册
        if (registerSize > 0) {
            for (int i = 0; i < registerSize; i++) {
                if (registerViewHashMap.get(i).containsKey("backgroundColor")) {
                    int backgroundColor = getResources().getColor(registerViewHashMap.get(i).get("backgroundColor"));
                    registerView.setBackgroundColor(backgroundColor);
                } else if (registerViewHashMap.get(i).containsKey("textColor")) {
                    registerView.setTextColor(getResources().getColor(registerViewHashMap.get(i).get("textColor")));
                } else if (registerViewHashMap.get(i).containsKey("background")) {
                    Drawable drawable = getResources().getDrawable(registerViewHashMap.get(i).get("background"));
                    registerView.setBackgroundDrawable(drawable);
                }
            }
        }
        //重置密码
        if (resetsize > 0) {
            for (int i = 0; i < resetsize; i++) {
                if (resetViewHashMap.get(i).containsKey("backgroundColor")) {
                    int backgroundColor = getResources().getColor(resetViewHashMap.get(i).get("backgroundColor"));
                    resetView.setBackgroundColor(backgroundColor);
                } else if (resetViewHashMap.get(i).containsKey("textColor")) {
                    resetView.setTextColor(getResources().getColor(resetViewHashMap.get(i).get("textColor")));
                } else if (resetViewHashMap.get(i).containsKey("background")) {
                    Drawable drawable = getResources().getDrawable(resetViewHashMap.get(i).get("background"));
                    resetView.setBackgroundDrawable(drawable);
                }
            }
        }
        //toolbar背景色
        if (toolbarSize > 0) {
            // Toolbar entries recognise only two keys. backgroundColor also paints the back icon,
            // while background paints only the title container.
            for (int i = 0; i < toolbarSize; i++) {
                if (toolbarHashMap.get(i).containsKey("backgroundColor")) {
                    int backgroundColor = getResources().getColor(toolbarHashMap.get(i).get("backgroundColor"));
                    toolbarTitleContainer.setBackgroundColor(backgroundColor);
                    toolbarBack.setBackgroundColor(backgroundColor);
                } else if (toolbarHashMap.get(i).containsKey("background")) {
                    Drawable drawable = getResources().getDrawable(toolbarHashMap.get(i).get("background"));
                    toolbarTitleContainer.setBackgroundDrawable(drawable);
                }
            }
        }
        //appUi
        if (appSize > 0) {
            // The app group sets the same logo drawable on both the large logo and the toolbar
            // logo, the page and edit-area background, and the country-code text color.
            for (int i = 0; i < appSize; i++) {
                if (appHashMap.get(i).containsKey("logo")) {
                    int drawableId = appHashMap.get(i).get("logo");
                    jalnelixLogo.setImageDrawable(getResources().getDrawable(drawableId));
                    toolbarLogo.setImageDrawable(getResources().getDrawable(drawableId));
                } else if (appHashMap.get(i).containsKey("backgroundColor")) {
                    int backgroudColor = getResources().getColor(appHashMap.get(i).get("backgroundColor"));
                    rootLayout.setBackgroundColor(backgroudColor);
                    editContainer.setBackgroundColor(backgroudColor);
                } else if (appHashMap.get(i).containsKey("textColor")) {
                    int textColor = getResources().getColor(appHashMap.get(i).get("textColor"));
                    countryCodeView.setTextColor(textColor);
                }
            }
        }


        /**
         * 根据LoginManager.getInstance().isLoggedIn()来动态调整logo位置
         */
        if (LoginManager.getInstance().isLoggedIn()) {
            // When logged in, onCreate makes the status bar translucent, so the logo is pushed
            // down by 60dp plus the status bar height.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) jalnelixLogo.getLayoutParams();
            lp.topMargin = DisplayUtil.dipToPx(this, 60.0F) + getStatusBarHeight(this);
            jalnelixLogo.setLayoutParams(lp);

            // Posted so that it runs after layout, when logo_container has a measured height that
            // can be grown by the status bar height.
            jalnelixLogo.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout container = (FrameLayout) findViewById(R.id.logo_container);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
                    lp.height = container.getHeight() + getStatusBarHeight(WdLoginActivity.this);
                    container.setLayoutParams(lp);
                }
            });
        }
    }

    /*
    绑定点击事件
     */
    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        ssoLoginView.setOnClickListener(this);
        msgLoginView.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        countryCodeView.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when both fields have text, and it is disabled
                // whenever this field becomes empty. Typing here while the other field is empty
                // leaves the button as it was. The password watcher below follows the same rule.
                if (s.length() > 0 && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else if (s.length() == 0) {
                    loginButton.setEnabled(false);
                }
                // The clear icon tracks only the phone field and is shown whenever it has text.
                if (s.length() == 0) {
                    phoneClearView.setVisibility(View.GONE);
                } else {
                    phoneClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    loginButton.setEnabled(true);
                } else if (s.length() == 0) {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false lets the EditText still handle the touch and take focus. The shrink
        // starts 200ms after the press.
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("login_phone", "点击登录手机号输入框");
                    phoneEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shrinkLogo();
                        }
                    }, 200L);
                }
                return false;
            }
        });
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("login_password", "点击密码输入框");
                    passwordEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shrinkLogo();
                        }
                    }, 200L);
                }
                return false;
            }
        });

        // AdaptLayout reports when the keyboard is dismissed. The restore runs only if a shrink
        // happened, and it is delayed 200ms like the shrink.
        rootLayout.setOnKeyBoardHiddenListener(new AdaptLayout.OnKeyBoardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                if (logoShrunk) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreLogo();
                        }
                    }, 200L);
                }
            }
        });
    }

    /**
     * 键盘弹出时，缩小logo，向上移动
     */
    private void shrinkLogo() {
        // Both animations run for 600ms together. The horizontal target moves the half-scale logo
        // toward the left edge. With a 1080px screen, a 300px-wide logo and a 16px margin it is
        // -540 + 50 + 16 = -474px. screenWidth/2 and getWidth()/6 are integer divisions.
        logoShrunk = true;
        jalnelixLogo.animate()
                .scaleX(0.5f)
                .scaleY(0.5f)
                .translationX(-screenWidth / 2 + jalnelixLogo.getWidth() / 6 + getResources().getDimension(R.dimen.tool_bar_logo_margin))
                .translationY(-DisplayUtil.dipToPx(this, 61.0F))
                .setDuration(600)
                .start();
        // animContainer slides up by animOffsetY in step with the logo.
        animContainer.animate()
                .translationY(-animOffsetY)
                .setDuration(600)
                .start();
    }

    /**
     * 键盘隐藏，放大logo，向下还原
     */
    private void restoreLogo() {
        logoShrunk = false;
        // Hides the toolbar logo and shows the icon container, then animates back to scale 1 and
        // zero translation over the same 600ms, undoing shrinkLogo.
        toolbarLogo.setVisibility(View.GONE);
        iconContainer.setVisibility(View.VISIBLE);
        jalnelixLogo.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(0)
                .setDuration(600)
                .start();
        animContainer.animate()
                .translationY(0)
                .setDuration(600)
                .start();
    }

    /*
    实例化控件
     */
    private void findViews() {
        rootLayout = (AdaptLayout) findViewById(R.id.login_page_parent);
        animContainer = (LinearLayout) findViewById(R.id.anim_container);
        editContainer = (LinearLayout) findViewById(R.id.edit_container);
        iconContainer = (RelativeLayout) findViewById(R.id.icon_container);
        thirdPartContainer = (LinearLayout) findViewById(R.id.third_part_login_container);
        loginButton = (Button) findViewById(R.id.login);
        registerView = (TextView) findViewById(R.id.register);
        resetView = (TextView) findViewById(R.id.reset);
        wxLoginView = (RelativeLayout) findViewById(R.id.view_wx_login);
        qqLoginView = (ImageView) findViewById(R.id.view_qq_login);
        ssoLoginView = (ImageView) findViewById(R.id.view_sso_login);
        msgLoginView=(ImageView)findViewById(R.id.view_msg_login);
        countryCodeView = (TextView) findViewById(R.id.code);
        phoneEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        phoneClearView = (ImageView) findViewById(R.id.phone_clear);
        eyeView = (ImageView) findViewById(R.id.eye);
        toolbarTitleContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        toolbarBack = (ImageView) findViewById(R.id.tool_bar_back);
        jalnelixLogo = (ImageView) findViewById(R.id.jalnelix_logo);
        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);

        // Starts disabled. The text watchers enable it once both fields have text.
        loginButton.setEnabled(false);

        // The WeChat API object is created here so the installed check below can run.
        // startWeChatAuth creates it again only if it is still null.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        }

        // The third-party row is hidden when QQ, SSO and SMS are all switched off. The WeChat flag
        // is not part of this test.
        if(!LoginManager.getInstance().showQqLogin && !LoginManager.getInstance().showSsoLogin
                && !LoginManager.getInstance().showMsgLogin){
            thirdPartContainer.setVisibility(View.GONE);
        }
        // The WeChat entry is hidden when showWxLogin is false or when the WeChat app is not
        // installed.
        if(!LoginManager.getInstance().showWxLogin || !wxApi.isWXAppInstalled()){
            wxLoginView.setVisibility(View.GONE);
        }
        if(!LoginManager.getInstance().showQqLogin){
            qqLoginView.setVisibility(View.GONE);
        }
        if(!LoginManager.getInstance().showSsoLogin){
            ssoLoginView.setVisibility(View.GONE);
        }
        if(!LoginManager.getInstance().showMsgLogin){
            msgLoginView.setVisibility(View.GONE);
        }

        //获取动画的距离
        loginButton.post(new Runnable() {
            @Override
            public void run() {
                animOffsetY = getResources().getDimension(R.dimen.toolbar_height)
                        + (getResources().getDimension(R.dimen.jalnelix_logo_height) - getResources().getDimension(R.dimen.toolbar_height) - jalnelixLogo.getHeight()) / 2.0f;

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                screenWidth = metrics.widthPixels;
            }
        });

        // Restores the country code and number saved by saveLoginCredentials after the last
        // successful login. Setting the number fires the phone watcher, which leaves the button
        // disabled while the password is empty.
        String code = PrefsUtil.getString(this, "user_phone_code");
        String number = PrefsUtil.getString(this, "user_phone_number");
        if (!TextUtils.isEmpty(code)) {
            countryCodeView.setText("+" + code);
        }
        if (!TextUtils.isEmpty(number)) {
            phoneEdit.setText(number);
            try {
                // Puts the cursor after the restored number.
                phoneEdit.setSelection(number.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (phoneEdit.getText().length() > 0) {
            phoneClearView.setVisibility(View.VISIBLE);
        }
        // Enlarges the tap area of the two text links by 30 on each side.
        ViewStyleUtil.expandTouchArea(registerView, 30, 30, 30, 30);
        ViewStyleUtil.expandTouchArea(resetView, 30, 30, 30, 30);
    }

    private void setContentLayout() {
        int layoutId = LoginManager.getInstance().loginLayout;
        // loginLayout of -1 means the built-in layout. Any other value is used as a layout resource
        // id, and that layout must contain all the ids looked up in findViews.
        if (layoutId == -1) {
            setContentView(R.layout.vd_login_activity_login);
        } else {
            setContentView(layoutId);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every branch except clearing the phone field and the back arrow
        // records an analytics click through trackClick.
        int id = v.getId();
        if (id == R.id.login) {//密码登录
            trackClick("login_login", "点击登录按钮");
            // An empty captcha marks a first attempt. The picture-captcha dialog calls
            // loginByPassword again with the typed answer.
            loginByPassword("");
        } else if (id == R.id.register) {//注册
            trackClick("login_register", "点击注册按钮");
            startRegister();
        } else if (id == R.id.reset) {//重置密码
            trackClick("login_forget", "点击忘记密码页面");
            startResetPassword();
        } else if (id == R.id.view_wx_login) {//微信登录
            trackClick("login_wechat", "点击微信登录");
            loginByWeChat();
        } else if (id == R.id.view_qq_login) {//qq登录
            trackClick("login_qq", "点击qq登录");
            loginByQq();
        } else if (id == R.id.view_sso_login) {
            trackClick("login_sso", "sso登录");
            loginBySso();
        } else if (id == R.id.view_msg_login) {
            trackClick("login_msg", "短信登录");
            startMsgLogin();
        } else if (id == R.id.tool_bar_back) {//返回
            // The back arrow sends the cancel broadcast (code 5) before closing, the same as the
            // system back key.
            broadcastCancel();
            finish();
        } else if (id == R.id.code) {//选择国别码
            trackClick("login_areacode", "点击区号输入框");
            // Request 100 is the country picker, and its result is matched in onActivityResult.
            startActivityForResult(new Intent(WdLoginActivity.this, SelectCountryActivity.class), 100);
        } else if (id == R.id.phone_clear) {//清空手机号
            phoneEdit.setText("");
        } else if (id == R.id.eye) {//明文密文转换
            togglePasswordVisibility();
            trackClick("eye", "点击\'明文/密文切换\'按钮");
        }
    }

    private void loginBySso() {
        //sso登录暂未实现
    }

    /**
     * 打开短信登录页面
     */
    private void startMsgLogin() {
        // Each entry into InputMobileNumberActivity differs by jump_type: 4 here, 3 for session
        // verification, 2 for password reset and 1 for registration. Results come back under
        // reqCode.
        Intent intent=new Intent(this,InputMobileNumberActivity.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("jump_type",4);
        intent.putExtra("req_code",reqCode);
        startActivityForResult(intent,reqCode);
    }

    /**
     * 更改密码显示状态，点击"眼睛"按钮，切换密文/明文
     */
    private void togglePasswordVisibility() {
        // passwordHidden is true while the text is hidden, meaning the next tap will reveal it.
        // The flag is flipped after each tap.
        if (passwordHidden) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeView.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_show));
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeView.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_hide));
        }
        passwordHidden = !passwordHidden;
    }

    /**
     * 打点
     *
     * @param actionName 操作名称
     * @param action     操作描述
     */
    private void trackClick(String actionName, String action) {
        // Any exception from the analytics call is caught and printed, so a tracking failure does
        // not stop the click from being handled.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("description", action);
            WDUT.commitClickEvent(actionName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * qq登录
     */
    private void loginByQq() {
        // Sets waitingQqResult before tencent.login so that the SDK's activity result is routed
        // back to the SDK in onActivityResult. The outcome arrives in LoginAuthListener.
        requestType = 103;
        waitingQqResult = true;
        tencent = Tencent.createInstance(qqAppId, this);
        tencent.login(WdLoginActivity.this, "all", new LoginAuthListener());
    }

    /**
     * 微信登录
     */
    private void loginByWeChat() {
        // Each tap starts a thread that re-arms wxClickable after wxClickDelay, but only a tap
        // that finds the flag set launches WeChat. Example: taps at 0ms and 500ms launch once, and
        // the flag is true again at about 2000ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(wxClickDelay);
                    wxClickable = true;
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }).start();

        if (wxClickable) {
            wxClickable = false;
            startWeChatAuth();
        }
    }

    /**
     * 开始调起微信
     */
    private void startWeChatAuth() {
        // Installation and network are checked before registering, so a missing app or an offline
        // device only shows a toast and no progress dialog. The authorization code later reaches
        // LoginStatusReceiver in a weChatLoginAction broadcast.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, "您的手机上未安装微信客户端");
            return;
        }
        if (!ToastUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用");
            return;
        }

        // wx登录token
        wxApi.registerApp(wxAppId);
        final String wxState = generateWxState();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = wxState;
        wxApi.sendReq(req);
        // onResume dismisses this dialog when the user returns to the page.
        showProcess(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed must be set before the dismiss, because dismissProcess returns early while it is
        // false. Returning from WeChat or another page therefore closes any progress dialog still
        // showing.
        resumed = true;
        if (isProcessShowing()) {
            dismissProcess();
        }
        // Portrait orientation is re-applied on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 生成本地校验码
     *
     * @return
     */
    private String generateWxState() {
        // The state is the fixed prefix, the timestamp and the last six characters of a digest of
        // the salted timestamp. The timestamp comes from SystemClock.currentThreadTimeMillis, the
        // calling thread's running time in milliseconds.
        final String timeStamp = String.valueOf(SystemClock.currentThreadTimeMillis());
        final String digest = HashUtil.digest("YOUR_STATE_SALT" + timeStamp);
        return "wdBuyer" + timeStamp + digest.substring(digest.length() - 6);
    }

    /**
     * 使用微信返回的校验码，请求第三方的登录接口
     *
     * @param sessionCode
     */
    private void loginWithSessionCode(String sessionCode) {
        // Exchanges the WeChat code for a login. The progress dialog appears 100ms later through
        // the button's message queue. Code 22025 goes to gotoSessionVerify with the status message
        // as the session and leaves the dialog up. Other failures close the dialog and go through
        // handleLoginError.
        requestType = 102;
        LoginTask task = ThirdPartyLoginRequest.builder()
                .setContext(this)
                .setCode(sessionCode)
                .build();
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProcess(false);
            }
        }, 100L);
        TaskRunner.execute(task, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                onLoginSuccess(result);
            }

            @Override
            public void onFailure(Status status) {
                if (status.getCode() == 22025) {
                    gotoSessionVerify(status.getMessage());
                } else {
                    dismissProcess();
                    handleLoginError(status);
                }
            }
        });
    }


    /**
     * 登录成功之后的处理方法
     *
     * @param result
     */
    private void onLoginSuccess(Object result) {
        // Credentials, tokens and cookies are saved before the listeners, the broadcast and the
        // activity result are sent. finish() only schedules teardown, so dismissProcess after it
        // still passes its isDestroyed check.
        LoginResponse response = (LoginResponse) result;
        saveLoginCredentials(response);
        saveTokens(response);
        saveCookies(response);
        notifyLoginListeners(response);
        broadcastLoginResult(response);
        finishWithResult(response);
        dismissProcess();
    }

    /**
     * QQ授权回调
     */
    private class LoginAuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // The SDK hands back JSON parsed with fastjson. openid and access_token are cast to
            // String, while expires_in goes through String.valueOf, so a number becomes its text
            // and a missing key becomes "null".
            JSONObject jsonObject = JSON.parseObject(o.toString());
            String openId = (String) jsonObject.get("openid");
            String accessToken = (String) jsonObject.get("access_token");
            String expire = String.valueOf(jsonObject.get("expires_in"));

            LoginTask task = QQLoginRequest.builder()
                    .setContext(WdLoginActivity.this)
                    .setOpenId(openId)
                    .setAccessToken(accessToken)
                    .setExpiresIn(expire)
                    .build();
            // Unlike the WeChat path, the dialog is shown at once. Failure handling matches
            // loginWithSessionCode, including the 22025 branch.
            showProcess(false);
            TaskRunner.execute(task, new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    onLoginSuccess(result);
                }

                @Override
                public void onFailure(Status status) {
                    if (status.getCode() == 22025) {
                        gotoSessionVerify(status.getMessage());
                    } else {
                        dismissProcess();
                        handleLoginError(status);
                    }
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            // QQ errors and cancellation are only logged. No progress dialog has been shown on
            // these paths.
            Log.d(className, "onError: " + uiError.toString());
        }

        @Override
        public void onCancel() {
            Log.d(className, "onCancel: ");
        }
    }

    private class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty code is ignored, so no login request is sent.
            if (intent.getAction().equals(ActionNames.weChatLoginAction)) {
                final String sessionCode = intent.getStringExtra("code");
                if (!TextUtils.isEmpty(sessionCode)) {
                    loginWithSessionCode(sessionCode);
                }
            } else if (intent.getAction().equals("action_finish_all_pages")) {
                if (intent.getBooleanExtra("broadcast_without_main", false)) return;
                finish();
            }
        }
    }

    /**
     * 跳转到手机号验证页面，并携带session
     *
     * @param sessionToken
     */
    private void gotoSessionVerify(String sessionToken) {
        // Opens the phone-verification flow with jump_type 3 and the session string from the 22025
        // failure. Its result comes back under reqCode.
        Intent intent = new Intent(this, InputMobileNumberActivity.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("jump_type", 3);
        intent.putExtra("req_code", reqCode);
        intent.putExtra("session",sessionToken);
        startActivityForResult(intent, reqCode);
    }


    /**
     * 打开重置密码
     */
    private void startResetPassword() {
        Intent intent = new Intent(this, InputMobileNumberActivity.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("jump_type", 2);
        intent.putExtra("req_code", reqCode);
        // The caller's param extra is passed on with its type. "serializable" keeps the
        // Serializable form, and any other non-empty param_type is read and sent as Parcelable.
        // With no param_type nothing is forwarded. startRegister, gotoRegisterPage,
        // finishWithResult and broadcastLoginResult repeat this rule.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type","serializable");
                intent.putExtra("param",(Serializable)getIntent().getSerializableExtra("param"));
            }else{
                intent.putExtra("param_type","parcelable");
                intent.putExtra("param",(Parcelable)getIntent().getParcelableExtra("param"));
            }
        }
        startActivityForResult(intent, reqCode);

    }

    /**
     * 打开注册页面
     */
    private void startRegister() {
        Intent intent = new Intent(this, InputMobileNumberActivity.class);
        intent.putExtra("app_name", appName);
        intent.putExtra("jump_type", 1);
        intent.putExtra("req_code", reqCode);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type","serializable");
                intent.putExtra("param",(Serializable)getIntent().getSerializableExtra("param"));
            }else{
                intent.putExtra("param_type","parcelable");
                intent.putExtra("param",(Parcelable)getIntent().getParcelableExtra("param"));
            }
        }
        startActivityForResult(intent, reqCode);
    }

    /**
     * 手机号密码登录
     */
    private void loginByPassword(String captcha) {
        // The empty-password check and the 11-digit check run before requestType is set and the
        // dialog is shown, so rejected input leaves no spinner. The length check applies only when
        // the code text is exactly "+86".
        if (!validatePassword()) {
            return;
        }
        if (countryCodeView.getText().toString().equals("+86") && phoneEdit.getText().length() != 11) {
            ToastUtil.show(this, "请输入11位手机号!");
            return;
        }

        requestType = 101;
        showProcess(false);
        // substring(1) drops the first character, the leading plus: "+86" becomes "86".
        String code = countryCodeView.getText().toString().trim().substring(1);
        String number = phoneEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // Captcha mode is on only when both a server session and an answer exist. A first attempt
        // passes an empty answer, so the mode is off even if an older sessionToken remains.
        String session=TextUtils.isEmpty(sessionToken)?"":sessionToken;
        captcha=TextUtils.isEmpty(captcha)?"":captcha;
        boolean isCaptcha=!TextUtils.isEmpty(sessionToken) && !TextUtils.isEmpty(captcha);
        LoginTask task = PasswordLoginRequest.builder()
                .setContext(WdLoginActivity.this)
                .setCountryCode(code)
                .setPhone(number)
                .setPassword(password)
                .setCaptchaSession(session)
                .setCaptchaAnswer(captcha)
                .setCaptchaEnabled(isCaptcha)
                .build();

        TaskRunner.execute(task, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                onLoginSuccess(result);
            }

            @Override
            public void onFailure(Status status) {
                // Only password failures also send the error broadcast (code 2) before the shared
                // error handling.
                dismissProcess();
                broadcastErrorResult(status);
                handleLoginError(status);
            }
        });
    }

    /**
     * Stores the country code and number only when both are present. findViews reads them back to
     * pre-fill the next login.
     */
    private void saveLoginCredentials(LoginResponse response) {
        String code = response.user.code;
        String number = response.user.phone;
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(number)) {
            PrefsUtil.putString(this, "user_phone_code", code);
            PrefsUtil.putString(this, "user_phone_number", number);
        }
    }

    /**
     * 统一的异常处理
     *
     * @param status
     */
    private void handleLoginError(Status status) {
        // Codes are checked in order. 30001 to 30004 are caught before the range test, so
        // showIdentityDialog only sees 30005 to 39999. 30000 and 30001 store the status message as
        // sessionToken before the captcha dialog fetches its image with it. 22017 and 30003 share
        // the risk dialog.
        int code = status.getCode();
        if (code == 22017) {
            showRiskDialogWithRetry(messageOrDefault(status.getDescription()));
        } else if (code == 30000 || code == 30001) {
            sessionToken = status.getMessage();
            showPicCaptchaDialog(status);
            ToastUtil.show(this, messageOrDefault(status.getDescription()));
        } else if (code == 30002) {
            showVerifyCodeDialog(status);
        } else if (code == 23) {
            ToastUtil.show(this, "服务器开小差!");
        } else if (code == 30003) {
            showRiskDialogWithRetry(messageOrDefault(status.getDescription()));
        } else if (code == 30004) {
            ToastUtil.show(this, messageOrDefault(status.getDescription()));
        } else if (code > 30000 && code < 40000) {
            showIdentityDialog(status);
        } else {
            ToastUtil.show(this, messageOrDefault(status.getDescription()));
        }
        // After every error branch the button is disabled, then enabled again 2000ms later
        // whatever the fields hold.
        loginButton.setEnabled(false);
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginButton.setEnabled(true);
            }
        }, 2000L);
    }

    private String messageOrDefault(String message) {
        // Null or empty server text is replaced by a fixed fallback message.
        if (TextUtils.isEmpty(message)) {
            message = "系统开小差，请稍后重试";
        }
        return message;
    }

    /**
     * 身份验证错误
     */
    private void showIdentityDialog(final Status status) {
        // The dialog's button closes it and opens the risk web page for this status.
        final RiskyDialog dialog = new RiskyDialog(WdLoginActivity.this, R.style.risky_dialog).setMessage(messageOrDefault(status.getDescription())).setResetText("身份验证");
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                dialog.dismiss();
                openRiskWebView(status);
            }
        });
        dialog.show();
    }

    /**
     * 打开风控h5
     */
    private void openRiskWebView(final Status status) {
        // A one-element array lets the callback append to the URL. LoginManager.securityUrl is
        // used when set, otherwise a built-in address. appid, cuid and status_code are appended
        // only when getUDID reports the device id, and the page opens from that callback.
        final String[] url = {TextUtils.isEmpty(LoginManager.getInstance().securityUrl) ? "https://sso.login.example/login/verify.php" : LoginManager.getInstance().securityUrl};
        WDUT.getUDID(this, new WDUT.UDIDCallback() {
            @Override
            public void onResult(String UDID) {
                url[0] += "?appid=" + ToastUtil.getAppId();
                url[0] += "&cuid=" + UDID;
                url[0] += "&status_code=" + status.getSubCode();
                Intent intent = new Intent(WdLoginActivity.this, WdLoginWebViewActivity.class);
                intent.putExtra("isRisky", true);
                intent.putExtra("url", url[0]);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示验证码错误的弹框
     */
    private void showVerifyCodeDialog(final Status status) {
        // Confirming requests an SMS code for the current number with no captcha answer. On
        // success the register page opens.
        final RiskyDialog dialog = new RiskyDialog(WdLoginActivity.this, R.style.risky_dialog).setMessage(messageOrDefault(status.getDescription())).setResetText("接收验证码");
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                dialog.dismiss();
                loginByVerifyCode("");
            }
        });
        dialog.show();
    }

    /**
     * 跳转去注册页面
     */
    private void gotoRegisterPage() {
        // Started without asking for a result, unlike the InputMobileNumberActivity flows.
        // password holds the text from the last loginByPassword attempt and is null if none ran.
        Intent intent = new Intent(WdLoginActivity.this, RegisterOrResetActivity.class);
        intent.putExtra("jump_type", -1);
        intent.putExtra("app_name", appName);
        // substring(1, length) drops the leading plus, the same as substring(1).
        intent.putExtra("code", countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length()));
        intent.putExtra("number", phoneEdit.getText().toString().trim());
        intent.putExtra("password", password);
        intent.putExtra("req_code",reqCode);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param_type","serializable");
                intent.putExtra("param",(Serializable)getIntent().getSerializableExtra("param"));
            }else{
                intent.putExtra("param_type","parcelable");
                intent.putExtra("param",(Parcelable)getIntent().getParcelableExtra("param"));
            }
        }
        startActivity(intent);
    }

    /**
     * 通过验证码登录
     */
    private void loginByVerifyCode(String captcha) {
        // Marks the path as 104 so that a captcha submit repeats this request. Captcha mode
        // follows the same rule as loginByPassword.
        requestType = 104;
        showProcess(false);
        String code = countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length());
        String phone = phoneEdit.getText().toString().trim();

        String session=TextUtils.isEmpty(sessionToken)?"":sessionToken;
        captcha=TextUtils.isEmpty(captcha)?"":captcha;
        boolean isCaptcha=!TextUtils.isEmpty(sessionToken) && !TextUtils.isEmpty(captcha);
        LoginTask task = MsgCodeRequest.builder()
                .setGoal(-1)
                .setCountryCode(code)
                .setPhone(phone)
                .setContext(this)
                .setCaptchaSession(session)
                .setCaptchaAnswer(captcha)
                .setCaptchaEnabled(isCaptcha)
                .build();
        TaskRunner.execute(task, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                // A successful request leads to the register page rather than to onLoginSuccess.
                dismissProcess();
                gotoRegisterPage();
            }

            @Override
            public void onFailure(Status status) {
                dismissProcess();
                handleLoginError(status);
            }
        });
    }

    /**
     * 请求验证码图片
     */
    private void fetchCaptcha(final CaptchaCallback callback) {
        // Asks for the image tied to sessionToken. The response's imgByte is Base64 text, decoded
        // into raw image bytes for the dialog. A null callback drops the result.
        LoginTask task=CaptchaImgRequest.builder()
                .setSessionId(sessionToken)
                .build();
        TaskRunner.execute(task, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                CaptchaImgResponse captchaImgResponse = (CaptchaImgResponse) result;
                byte[] imageData = Base64.decode(captchaImgResponse.imgByte, Base64.DEFAULT);
                if(callback!=null){
                    callback.onLoaded(imageData);
                }
            }

            @Override
            public void onFailure(Status status) {
                // A failed captcha load shows the caller's placeholder in the open dialog.
                if(callback!=null){
                    callback.onUnavailable();
                }
            }
        });
    }

    /**
     * 显示图片验证码的弹框
     */
    private void showPicCaptchaDialog(final Status status) {
        // This placeholder is encoded as PNG once per dialog. It is shown whenever the captcha
        // image fails to load, both on the first load and on refresh.
        Bitmap defaultPic = BitmapFactory.decodeResource(getResources(),R.drawable.vd_login_pic_loading);
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        defaultPic.compress(Bitmap.CompressFormat.PNG,100,out);
        final byte[] picBytes=out.toByteArray();

        final PicRiskyDialog dialog=new PicRiskyDialog(this, R.style.risky_dialog);
        dialog.setListener(new PicRiskyDialog.PicRiskyCallback(){
            @Override
            public void onSubmit(String captcha) {
                // Submit repeats the request that hit the captcha, chosen by requestType. For any
                // other type the dialog stays open and nothing is sent.
                if(requestType== 101){
                    dialog.dismiss();
                    loginByPassword(captcha);
                }else if(requestType==104){
                    dialog.dismiss();
                    loginByVerifyCode(captcha);
                }
            }

            @Override
            public void onRefresh() {
                // The placeholder is shown while the new image loads.
                dialog.showDefaultImage();
                fetchCaptcha(new CaptchaCallback() {
                    @Override
                    public void onLoaded(byte[] data) {
                        dialog.showPicture(data);
                    }

                    @Override
                    public void onUnavailable() {
                        dialog.showPicture(picBytes);
                    }
                });
            }
        });
        // The dialog is shown before the first fetch so that either callback has a visible dialog
        // to fill.
        dialog.show();
        fetchCaptcha(new CaptchaCallback() {
            @Override
            public void onLoaded(byte[] data) {
                dialog.showPicture(data);
            }

            @Override
            public void onUnavailable() {
                dialog.showPicture(picBytes);
            }
        });
    }

    /**
     * 登录完成时,带着参数返回上一页
     */
    private void finishWithResult(Parcelable response) {
        Intent intent = new Intent();
        // The result carries the login response, the caller's param, code 1 and reqCode, and it is
        // set as RESULT_OK before the page closes.
        intent.putExtra("login_response", response);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param",(Serializable)getIntent().getSerializableExtra("param"));
            }else{
                intent.putExtra("param",(Parcelable)getIntent().getParcelableExtra("param"));
            }
        }
        intent.putExtra("code", 1);
        intent.putExtra("req_code", reqCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 校验用户密码
     * 1.判断密码是否为空
     *
     * @return true 校验成功 false 校验失败
     */
    private boolean validatePassword() {
        boolean isOK = true;
        // Only emptiness is checked. There are no length or character rules.
        if (passwordEdit.length() == 0) {
            isOK = false;
            ToastUtil.show(this, "密码不能为空!");
        }
        return isOK;
    }

    /**
     * 回调错误
     *
     * @param status
     */
    private void broadcastErrorResult(Status status) {
        // Broadcasts on loginOrRegisterFinishAction use code 1 for success, 2 for error and 5 for
        // cancel. req_code comes from LoginManager.requestId, not the page's reqCode. setPackage
        // limits delivery to this app's package, and the Status travels as a Serializable extra.
        Intent broadcastIntent = new Intent(ActionNames.loginOrRegisterFinishAction);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("code", 2);
        broadcastIntent.putExtra("req_code", LoginManager.getInstance().requestId);
        Bundle extras = new Bundle();
        extras.putSerializable("status", status);
        broadcastIntent.putExtras(extras);
        sendBroadcast(broadcastIntent);
    }

    /**
     * 广播登录信息
     *
     * @param response
     */
    private void broadcastLoginResult(LoginResponse response) {
        Intent broadcastIntent = new Intent(ActionNames.loginOrRegisterFinishAction);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra("code", 1);
        broadcastIntent.putExtra("req_code", LoginManager.getInstance().requestId);
        broadcastIntent.putExtra("login_response", (Parcelable) response);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                broadcastIntent.putExtra("param",(Serializable)getIntent().getSerializableExtra("param"));
            }else{
                broadcastIntent.putExtra("param",(Parcelable)getIntent().getParcelableExtra("param"));
            }
        }
        sendBroadcast(broadcastIntent);
        // When params2 holds a redirect value, a second broadcast on commonRedirectAction carries
        // it.
        if(params2!=null && params2.get("redirect")!=null){
            String redirect=params2.get("redirect");
            if (redirect != null) {
                Intent redirectIntent=new Intent(ActionNames.commonRedirectAction);
                redirectIntent.putExtra("redirect",redirect);
                sendBroadcast(redirectIntent);
            }
        }
    }

    /**
     * 广播取消登录
     */
    private void broadcastCancel() {
        Intent intent = new Intent(ActionNames.loginOrRegisterFinishAction);
        intent.setPackage(getPackageName());
        intent.putExtra("code", 5);
        intent.putExtra("req_code", LoginManager.getInstance().requestId);
        sendBroadcast(intent);
    }

    //保存登录返回的token
    private void saveTokens(LoginResponse response) {
        String refreshToken = response.refreshToken;
        String authToken = response.token;
        // Both tokens from the response are written through TokenStore, the refresh token first.
        TokenStore.saveRefreshToken(this, refreshToken);
        TokenStore.saveToken(this, authToken);
    }

    private void saveCookies(LoginResponse response) {
        List<LoginResponse.UserCookies> cookies = response.cookie;
        CookieUtil.syncCookies(this, cookies);
    }

    private void notifyLoginListeners(LoginResponse response) {
        // Each registered listener gets the same response, in list order. The count is read once
        // before the loop.
        int listenerCount = LoginManager.getInstance().loginListeners.size();
        for (int i = 0; i < listenerCount; i++) {
            LoginManager.getInstance().loginListeners.get(i).onLoginSuccess(response);
        }
    }

    private boolean isProcessShowing() {
        if (processDialog != null) {
            return processDialog.isShowing();
        }
        return false;
    }

    private void showProcess(boolean isWx) {
        // Does nothing once the activity is destroyed or while it is not resumed. One
        // ProcessDialog is reused until dismissProcess clears it, and isWx only picks the message.
        if (isDestroyed()) return;
        if (!resumed) {
            return;
        }
        if (processDialog == null) {
            processDialog = new ProcessDialog(this);
        }
        if (isWx) {
            processDialog.setMessage("正在唤起微信，请稍候");
            processDialog.show();
        } else {
            processDialog.setMessage("正在提交，请稍候");
            processDialog.show();
        }
    }

    private void dismissProcess() {
        if (isDestroyed()) return;
        if (!resumed) return;
        if (processDialog != null) {
            processDialog.dismiss();
            // Nulling the field means the next showProcess builds a new dialog.
            processDialog = null;
        }
    }

    /**
     * 风险提示弹框，确认后跳转重置密码
     */
    private void showRiskDialogWithRetry(String message) {
        // Used for codes 22017 and 30003. Its button opens the password-reset flow.
        final RiskyDialog dialog = new RiskyDialog(WdLoginActivity.this, R.style.risky_dialog).setMessage(message);
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                startResetPassword();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The cancel broadcast is sent before super closes the page.
        broadcastCancel();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing resumed makes show and dismiss calls do nothing until the page is resumed
        // again.
        resumed = false;
        if (isProcessShowing()) {
            dismissProcess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While waitingQqResult is set, the next result of any request code goes to the Tencent
        // SDK and the flag is cleared. The page's own handling and super are skipped for that
        // result.
        if (waitingQqResult) {
            waitingQqResult = false;
            tencent.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    // The picker's code text replaces the shown code exactly as returned.
                    countryCodeView.setText(data.getStringExtra("code"));
                }
            } else if(requestCode==reqCode){
                // A successful result from a follow-up flow started with reqCode is passed
                // straight back to this page's caller, and the page closes. When reqCode is -1,
                // those flows were started with a negative request code, which Android treats as
                // asking for no result.
                if (data != null && resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
