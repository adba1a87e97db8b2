/*
 * Keeps one shared login state for the app: an in-memory LoginResponse backed by a JSON copy in
 * preferences, tokens and cookies in their own stores, and listener lists that react to login,
 * logout and user-info changes. init must run first; it copies a LoginConfig into fields, reloads
 * the stored response, restores cookies for a live session, puts the persisting login callback at
 * the head of the list and installs a navigation interceptor for login and logout links. Login
 * screens are opened by class name through intents that carry the app name and the extra
 * parameter. Logins and token refreshes pass through the login callbacks into updateLoginResponse,
 * which stores tokens, cookies and the response; logout clears them and broadcasts the outcome.
 */
package com.jalnelix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.AppInfo;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.action.ActionRegistry;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.listener.LoginCallback;
import com.jalnelix.login.listener.LoginStatusListener;
import com.jalnelix.login.listener.LogoutCallback;
import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.net.TaskRunner;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.LogoutRequest;
import com.jalnelix.login.net.request.RefreshTokenRequest;
import com.jalnelix.login.net.request.VcodeLoginRequest;
import com.jalnelix.login.model.response.BindPhoneUrlParam;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.model.response.UserContract;
import com.jalnelix.login.listener.UserInfoListener;
import com.jalnelix.login.util.CookieUtil;
import com.jalnelix.login.util.JsonUtils;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginManager {
    /**
     * Written only on the native-screen path of startLoginInternal and by startInputMobile;
     * startLogin, startLoginForResult and startBindPhone pass -1.
     */
    public long requestId;
    /**
     * Sent with each login-screen intent as "param" plus a "param_type" tag. Serializable is
     * tested first, so an object that is both goes as serializable; an object that is neither is
     * left off the intent.
     */
    public Object extraParam;
    /**
     * The built-in default is used only when the config lookup throws, not when the lookup returns
     * an empty value.
     */
    public String securityUrl;
    public UserContract userContract;
    /**
     * -1 is the value when no layout was given.
     */
    public int loginLayout = -1, registerLayout = -1, resetLayout = -1, inputMobileLayout = -1;   // 登录页面样式
    public boolean skipQuickLogin = false;
    public boolean showWxLogin = false, showQqLogin = false, showSsoLogin = false, showMsgLogin = false; //登录页按钮相关的flag
    /**
     * "1" makes startLoginInternal open the dialog-style screen; any other value opens the native
     * login activity. init takes it from LoginConfig, then a non-empty config-center value
     * replaces it.
     */
    public String launchMode = "0"; //登录跳转方式

    /**
     * volatile so the double-checked read in getInstance never sees a half-built instance.
     */
    public static volatile LoginManager instance;
    /**
     * Order matters: init inserts the callback that persists the response at index 0, so it runs
     * before every callback added through addLoginCallback. The lists are plain ArrayLists with no
     * locking.
     */
    public List<LoginCallback> loginListeners = new ArrayList<>();
    public List<LoginStatusListener> loginStatusListeners = new ArrayList<>();
    public List<LogoutCallback> logoutCallbacks = new ArrayList<>();
    public List<UserInfoListener> userInfoListeners = new ArrayList<>();
    /**
     * Null is replaced by the application context in setContext and getContext.
     */
    private Context appContext;
    private boolean loggedIn;
    private String appName;
    private ActionRegistry.ActionTarget defaultAppInfo;
    /**
     * Cached response; hasValidSession, getAccessToken and getRefreshToken read this field first,
     * while getLoginResponse falls back to preferences when it is null.
     */
    private LoginResponse loginResponse;
    /**
     * Keys set through putStyle; the per-app presets skip any key already here, so a style the
     * host set earlier is not overwritten.
     */
    private List<String> styleKeys;
    /**
     * Each listener hears about the outcome of refreshTokenSync after the waiting caller has been
     * released.
     */
    private List<TokenRefreshListener> refreshListeners = new ArrayList<>();

    static {
        // Runs once at class load, so both names have targets before any instance exists;
        // setDefaultAppInfo registers again under the current app name later.
        registerDefaultApps();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers one ActionTarget, built from two app ids, for each of two app names.
     */
    private static void registerDefaultApps() {
        ActionRegistry.register("buyer", new ActionRegistry.ActionTarget("YOUR_BUYER_WX_APP_ID",
                "YOUR_BUYER_TENCENT_APP_ID"));
        ActionRegistry.register("fenvolin", new ActionRegistry.ActionTarget("YOUR_FENVOLIN_WX_APP_ID",
                "YOUR_FENVOLIN_TENCENT_APP_ID"));
    }

    /**
     * Steps are ordered: setContext comes first because later steps read getContext, and
     * setAppName applies its style presets here, so putStyle calls made before init keep their
     * values.
     */
    public void init(Context context, LoginConfig config) {
        setContext(context);
        setLoginLayout(config.loginLayout);
        setRegisterLayout(config.registerLayout);
        setResetLayout(config.resetLayout);
        setInputMobileLayout(config.inputMobileLayout);
        setAppName(config.tag);
        setLaunchMode(config.mode);
        setUserContract(config.userContract);
        setConfigFlags(config.showWx, config.showQq, config.showSso, config.showMsg);

        // hasValidSession reads only the cached field, so the stored response must be loaded into
        // it before the session check.
        loginResponse = getLoginResponse();
        if (hasValidSession()) {
            try {
                // If restoring saved cookies throws, the cookie list from the stored response is
                // synced instead.
                CookieUtil.restoreCookies(AppInfo.getApplication());
            } catch (Exception e) {
                CookieUtil.syncCookies(AppInfo.getApplication(), loginResponse.cookie);
            }
        }
        // Index 0 makes this persisting callback run before any callback the host adds, so later
        // callbacks find tokens and cookies already stored.
        insertLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResponse r) {
                updateLoginResponse(r);
            }
        });

        addLoginStatusListener(new LoginStatusListener() {
        });
        // Returns false only in the two cases it handles itself, logout links and bind-phone
        // queries; login links are decorated and, like any other intent, return true.
        Nav.addInterceptor(new Nav.Interceptor() {
            @Override
            public boolean intercept(Intent intent) {
                if (intent != null) {
                    Uri u = intent.getData();
                    if (u != null) {
                        // A logout link triggers the server logout with broadcasts instead of
                        // opening the page.
                        if (isLogoutUri(u)) {
                            logoutWithBroadcast();
                            return false;
                        } else if ("/login/index.php".equals(u.getPath()) || "/m/login/".equals(u.getPath())
                                || "/m/login/index.html".equals(u.getPath()) || "/m/login/forget/index.html".equals(u.getPath())) {
                            // On a login path whose query asks for phone binding, the bind-phone
                            // screen opens with jump type 3.
                            if (!TextUtils.isEmpty(u.getQuery()) && needBindPhone(u.getQuery())) {
                                startBindPhone(getContext(), 3);
                                return false;
                            }
                            // The remaining login paths get the same extras that
                            // startLoginInternal puts on its intent, plus the login category.
                            intent.putExtra("app_name", appName);
                            if (extraParam != null) {
                                if (extraParam instanceof Serializable) {
                                    Serializable serializable = (Serializable) extraParam;
                                    intent.putExtra("param_type", "serializable");
                                    intent.putExtra("param", serializable);
                                } else if (extraParam instanceof Parcelable) {
                                    intent.putExtra("param_type", "parcelable");
                                    intent.putExtra("param", (Parcelable) extraParam);
                                }
                            }
                            intent.addCategory("com.jalnelix.login.cat");
                        }
                    }
                }
                return true;
            }
        });
        loadSecurityUrl();
        loadLaunchMode();
        loadUserContract();
    }

    /**
     * Parses the raw query string as JSON into BindPhoneUrlParam; true only when login_bind_tele
     * is 1. Any parse error is printed and counts as false.
     */
    private boolean needBindPhone(String query) {
        try {
            BindPhoneUrlParam param = JSONObject.parseObject(query, BindPhoneUrlParam.class);
            if (param != null && param.login_bind_tele == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The host must be one of the three listed and the path exactly "/user/logout"; scheme and
     * query are not checked.
     */
    private boolean isLogoutUri(Uri u) {
        return ("sso.login.example".equals(u.getHost()) || "sso-daily.test.login.example".equals(u.getHost()) ||
                "sso-pre.test.login.example".equals(u.getHost())) &&
                "/user/logout".equals(u.getPath());
    }

    /**
     * Reads the contract from the config key "newWdlUserContract". Example: a config value with a
     * name but an empty url leaves the contract from LoginConfig unchanged. Errors are printed and
     * reported, not thrown.
     */
    private void loadUserContract() {
        try {
            UserContract configContract = ConfigManager.getInstance().get("newWdlUserContract", UserContract.class);
            // Config values replace the contract only when both name and url are non-empty. The
            // fields are written into the object from LoginConfig, so when no contract was given
            // there the config contract itself is used.
            if (configContract != null && !TextUtils.isEmpty(configContract.contractName) && !TextUtils.isEmpty(configContract.contractUrl)) {
                if (userContract == null) {
                    userContract = configContract;
                }
                userContract.contractName = configContract.contractName;
                userContract.contractUrl = configContract.contractUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException("getUserContract", e.getMessage());
        }
    }

    private void setUserContract(UserContract userContract) {
        this.userContract = userContract;
    }

    private void setLaunchMode(String mode) {
        this.launchMode = mode;
    }

    /**
     * Delegates to hasValidSession, so a session from an earlier run counts only once init has
     * loaded the stored response.
     */
    public boolean isLoggedIn() {
        return hasValidSession();
    }

    /**
     * Runs after setLaunchMode in init, so a non-empty config value wins over the LoginConfig
     * mode; an empty or failed lookup keeps it.
     */
    private void loadLaunchMode() {
        try {
            String mode = ConfigManager.getInstance().get("wdlLaunchMode", (Class<String>) null);
            if (!TextUtils.isEmpty(mode)) {
                launchMode = mode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever the lookup returns is assigned, even an empty value; the fixed url is set only when
     * the lookup throws.
     */
    private void loadSecurityUrl() {
        try {
            securityUrl = ConfigManager.getInstance().get("wdlSecurityURL", (Class<String>) null);
        } catch (Exception e) {
            e.printStackTrace();
            securityUrl = "https://sso.login.example/login/verify.php";
        }
    }

    private void insertLoginCallback(final LoginCallback callback) {
        loginListeners.add(0, callback);
    }

    public LoginManager addLogoutCallback(LogoutCallback callback) {
        logoutCallbacks.add(callback);
        return this;
    }

    /**
     * Blocks the calling thread for up to 3 seconds waiting for the refresh. If the result arrives
     * later, the caller has already got false, but the success path still runs the login callbacks
     * and stores the new tokens.
     */
    public boolean refreshTokenSync() {
        final AtomicBoolean success = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        TaskRunner.execute(RefreshTokenRequest.builder().setContext(getContext()).build(), new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                LoginResponse response = (LoginResponse) result;
                // This passes the refreshed response through every login callback, including the
                // one init puts at index 0 that persists it, so tokens and cookies are stored
                // before later callbacks see them and before the waiting caller resumes.
                notifyLoginCallbacks(response);
                // success is set before the latch is released, so the waiting thread reads the
                // final value once it resumes.
                success.set(true);
                latch.countDown();
                for (TokenRefreshListener listener : refreshListeners) {
                    if (listener != null) {
                        listener.onRefreshed();
                    }
                }
            }

            @Override
            public void onFailure(Status status) {
                // A failed refresh is also reported through reportException with the status text.
                success.set(false);
                latch.countDown();
                for (TokenRefreshListener listener : refreshListeners) {
                    if (listener != null) {
                        listener.onRefreshFailed(status);
                    }
                }
                reportException("refreshToken", status.toString());
            }
        });

        try {
            // The boolean from await is ignored; on timeout success is still false unless the
            // callback set it in the meantime.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is reported under the "timeout" label and returns false.
            reportException("refreshToken", "timeout");
            success.set(false);
            return success.get();
        }
        return success.get();
    }

    /**
     * The size is read once before the loop, so a callback added while the loop runs is not called
     * this time.
     */
    private void notifyLoginCallbacks(LoginResponse response) {
        int length = getInstance().loginListeners.size();
        for (int i = 0; i < length; i++) {
            getInstance().loginListeners.get(i).onLoginSuccess(response);
        }
    }

    /**
     * Null falls back to the application context, so getContext never has to handle a null field.
     */
    public LoginManager setContext(Context context) {
        appContext = context;
        if (appContext == null) {
            appContext = AppInfo.getApplication();
        }

        return this;
    }

    ///////////////////////////////////////////////////////////////////
    // 对外接口, 设置页面样式
    ///////////////////////////////////////////////////////////////////

    public LoginManager setAppName(String appName) {
        this.appName = appName;
        if (styleKeys == null) {
            styleKeys = new ArrayList<>();
        }
        switch (appName) {
            case "buyer":
                applyBuyerStyle();
                break;
            case "fenvolin":
                applyFenvolinStyle();
                break;
            case "quanqiugou":
                applyQuanqiugouStyle();
                break;
            case "jinribanjia":
            default:
                break;
        }
        // defaultAppInfo stays set afterwards, so each later setAppName registers it again under
        // the new name.
        if (defaultAppInfo != null) {
            setDefaultAppInfo(defaultAppInfo);
        }
        return this;
    }

    /**
     * Replaces the name from setAppName with one derived from the package name; an unknown package
     * yields the package name itself.
     */
    public String getAppName() {//buyer, fenvolin, jinribanjia, quanqiugou, campus, tuwen, or the package name
        return detectAppName();
    }

    private String detectAppName() {
        if (getContext().getPackageName().equals("com.fenvolin.qualator.buyer")) {
            appName = "buyer";
        } else if (getContext().getPackageName().equals("com.geili.fenvolin")) {
            appName = "fenvolin";
        } else if (getContext().getPackageName().equals("com.chunfen.brand5")) {
            appName = "jinribanjia";
        } else if (getContext().getPackageName().equals("com.fenvolin.haidai")) {
            appName = "quanqiugou";
        } else if (getContext().getPackageName().equals("com.jalnelix.campus")) {
            appName = "campus";
        } else if (getContext().getPackageName().equals("com.jalnelix.tuwen")) {
            appName = "tuwen";
        } else {
            appName = getContext().getPackageName();
        }
        return appName;
    }

    public LoginManager setLoginLayout(int layoutId) {
        loginLayout = layoutId;
        return this;
    }

    public LoginManager setRegisterLayout(int layoutId) {
        registerLayout = layoutId;
        return this;
    }

    public LoginManager setResetLayout(int layoutId) {
        resetLayout = layoutId;
        return this;
    }

    public LoginManager setInputMobileLayout(int layoutId) {
        inputMobileLayout = layoutId;
        return this;
    }

    /**
     * Turns on the login theme flag. The unable-text color is set together with msg_textColor and
     * only when msg_textColor is absent, even if msg_unableTextColor was set before.
     */
    public LoginManager applyFenvolinStyle() {
        UiThemeConfig.loginEnabled = true;
        if (!styleKeys.contains("login_textColor")) {
            putStyle("login_textColor", R.color.non_red_template_btn_text_color);
        }
        if (!styleKeys.contains("login_background")) {
            putStyle("login_background", R.drawable.yellow_btn);
        }
        if (!styleKeys.contains("msg_textColor")) {
            putStyle("msg_textColor", R.color.vd_login_color_blue);
            putStyle("msg_unableTextColor", R.color.vd_msg_unable_color);
        }
        return this;
    }

    /**
     * Turns on the register theme flag and sets only the login text color.
     */
    public LoginManager applyBuyerStyle() {
        UiThemeConfig.registerEnabled = true;
        if (!styleKeys.contains("login_textColor")) {
            putStyle("login_textColor", R.color.white_template_btn_text_color);
        }
        return this;
    }

    /**
     * Turns on the reset theme flag and presets the login text color and button background.
     */
    public LoginManager applyQuanqiugouStyle() {
        UiThemeConfig.resetEnabled = true;
        if (!styleKeys.contains("login_textColor")) {
            putStyle("login_textColor", R.color.non_red_template_btn_text_color);
        }
        if (!styleKeys.contains("login_background")) {
            putStyle("login_background", R.drawable.orange_btn);
        }
        return this;
    }

    /**
     * The key is appended even if already present; the presets only test whether it is there.
     */
    public LoginManager putStyle(String key, int value) {
        if (styleKeys == null) {
            styleKeys = new ArrayList<>();
        }
        UiThemeConfig.setThemeValue(key, value);
        styleKeys.add(key);
        return this;
    }
    ///////////////////////////////////////////////////////////////////
    // 对外接口, 设置页面样式
    ///////////////////////////////////////////////////////////////////

    /**
     * Registers the app ids for the current app name, or keeps them until the app name is set.
     */
    public LoginManager setDefaultAppInfo(ActionRegistry.ActionTarget info) {
        // An app name that is already set takes the info at once; otherwise the info waits in
        // defaultAppInfo until setAppName runs.
        if (!TextUtils.isEmpty(appName)) {
            ActionRegistry.register(appName, info);
        } else {
            defaultAppInfo = info;
        }
        return this;
    }

    private LoginManager setConfigFlags(boolean showWx, boolean showQq, boolean showSso, boolean showMsg) {
        this.showWxLogin = showWx;
        this.showQqLogin = showQq;
        this.showSsoLogin = showSso;
        this.showMsgLogin = showMsg;
        return this;
    }

    public LoginManager setExtraParam(Object object) {
        this.extraParam = object;
        return this;
    }

    /**
     * -1 for the request code means no result is wanted; -1 for requestId is stored as is.
     */
    public synchronized void startLogin(Context context) {
        startLoginInternal(context, -1, -1);
    }

    public synchronized void startLoginForResult(Context context, int requestCode) {
        startLoginInternal(context, requestCode, -1);
    }

    /**
     * A tap that ToastUtil.isFastClick flags as repeated is ignored. Screen classes are loaded by
     * name, so a missing class is printed, not thrown, and a class with no matching activity opens
     * nothing.
     */
    public synchronized void startLoginInternal(Context context, int requestCode, long requestId) {
        if (!ToastUtil.isFastClick()) {
            // The dialog path puts no app name or extra parameter on its intent and leaves
            // requestId unchanged.
            if ("1".equals(launchMode)) {
                try {
                    Class clazz = Class.forName("com.jalnelix.login.ui.activity.WeChatLoginDialog");
                    Intent intent = new Intent(context, clazz);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        // A result can only be requested from an Activity; with any other context
                        // and a request code, nothing opens.
                        if (requestCode != -1) {
                            if (context instanceof Activity) {
                                intent.putExtra("req_code", requestCode);
                                Activity activity = (Activity) context;
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            // NEW_TASK lets a non-Activity context, such as the application, start
                            // the screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                this.requestId = requestId;
                try {
                    Class clazz = Class.forName("com.jalnelix.login.ui.activity.WdLoginActivity");
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("app_name", appName);
                    if (extraParam != null) {
                        if (extraParam instanceof Serializable) {
                            Serializable serializable = (Serializable) extraParam;
                            intent.putExtra("param_type", "serializable");
                            intent.putExtra("param", serializable);
                        } else if (extraParam instanceof Parcelable) {
                            intent.putExtra("param_type", "parcelable");
                            intent.putExtra("param", (Parcelable) extraParam);
                        }
                    }
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        if (requestCode != -1) {
                            if (context instanceof Activity) {
                                intent.putExtra("req_code", requestCode);
                                Activity activity = (Activity) context;
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * startInputMobile takes requestCode as its jump type and -1 as its request code, so the
     * bind-phone screen never opens for a result.
     */
    public synchronized void startBindPhone(Context context, final int requestCode) {
        startInputMobile(context, -1, -1, requestCode);
    }

    /**
     * The jump type goes through unchanged; force_to_reset is true only for type 2.
     */
    public synchronized void startInputMobile(Context context, int requestCode, long requestId, int jumpToResetType) {
        this.requestId = requestId;
        try {
            Class clazz = Class.forName("com.jalnelix.login.ui.activity.InputMobileNumberActivity");
            Intent intent = new Intent(context, clazz);
            intent.putExtra("app_name", appName);
            intent.putExtra("jump_type", jumpToResetType);
            intent.putExtra("force_to_reset", jumpToResetType == 2);
            if (extraParam != null) {
                if (extraParam instanceof Serializable) {
                    Serializable serializable = (Serializable) extraParam;
                    intent.putExtra("param_type", "serializable");
                    intent.putExtra("param", serializable);
                } else if (extraParam instanceof Parcelable) {
                    intent.putExtra("param_type", "parcelable");
                    intent.putExtra("param", (Parcelable) extraParam);
                }
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                if (requestCode != -1) {
                    if (context instanceof Activity) {
                        intent.putExtra("req_code", requestCode);
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return appContext == null ? AppInfo.getApplication() : appContext;
    }

    private void clearLoginResponse() {
        loginResponse = null;
    }

    /**
     * Does nothing without a valid session. With sendBroadcast false it only clears tokens and
     * stored JSON locally: no server call, no callbacks, no broadcast, no cookie resync, and the
     * in-memory response stays as it is.
     */
    public void logout(final boolean sendBroadcast) {
        if (hasValidSession()) {
            if (!sendBroadcast) {
                clearLoginState(false);
            } else {
                // The request carries the user id of the current stored response.
                LoginTask task = LogoutRequest.builder()
                        .setContext(getContext())
                        .setUserId(getLoginResponse().userId)
                        .build();
                try {
                    WDUT.userLogout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaskRunner.execute(task, new TaskCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        // Server success or failure both clear local state with cookie resync and
                        // drop the cached response; only success runs the logout callbacks.
                        logoutAndClear();
                        clearLoginResponse();
                        for (LogoutCallback callback : logoutCallbacks) {
                            callback.onLogout();
                        }
                        sendLogoutSuccessBroadcast();
                    }

                    @Override
                    public void onFailure(Status status) {
                        logoutAndClear();
                        clearLoginResponse();
                        sendLogoutFailBroadcast();
                    }
                });
            }
        }
    }

    public void logoutWithBroadcast() {
        logout(true);
    }

    /**
     * Code 4 reports that the server logout failed; local state has already been cleared.
     */
    private void sendLogoutFailBroadcast() {
        Intent intentBcastLogout = new Intent(ActionNames.logoutFinishAction);
        intentBcastLogout.putExtra("code", 4);
        getContext().sendBroadcast(intentBcastLogout);
    }

    /**
     * Code 3 reports a completed logout, sent after the logout callbacks have run.
     */
    private void sendLogoutSuccessBroadcast() {
        Intent intentBcastLogout = new Intent(ActionNames.logoutFinishAction);
        intentBcastLogout.putExtra("code", 3);
        getContext().sendBroadcast(intentBcastLogout);
    }

    /**
     * Appended after the persisting callback that init inserts, so the response is stored before
     * this callback sees it.
     */
    public LoginManager addLoginCallback(final LoginCallback callback) {
        loginListeners.add(callback);
        return this;
    }

    public LoginManager addLoginStatusListener(LoginStatusListener listener) {
        loginStatusListeners.add(listener);
        return this;
    }

    /**
     * The token store is read only when no response is cached; a cached response with a null token
     * returns null.
     */
    public synchronized String getAccessToken() {
        if (loginResponse != null) {
            return loginResponse.token;
        } else {
            return TokenStore.getToken(getContext());
        }
    }

    public synchronized String getRefreshToken() {
        if (loginResponse != null) {
            return loginResponse.refreshToken;
        } else {
            return TokenStore.getRefreshToken(getContext());
        }
    }

    /**
     * A response parsed from preferences is not cached in the field, so each call parses again
     * until something sets it. Errors are ignored: if rawInfo fails to parse after the main parse,
     * the partly filled response is still returned.
     */
    public LoginResponse getLoginResponse() {
        LoginResponse loginResponse = null;
        if (this.loginResponse != null) {
            loginResponse = this.loginResponse;
        } else if (!TextUtils.isEmpty(PrefsUtil.getString(getContext(), "login_response"))) {
            try {
                loginResponse = JSON.parseObject(PrefsUtil.getString(getContext(), "login_response"), LoginResponse.class);
                if (loginResponse.info == null) {
                    loginResponse.info = JSON.parseObject(loginResponse.rawInfo, LoginResponse.UserInfo.class);
                }
                if (loginResponse.infoMap == null) {
                    HashMap<String, String> infoMap = new HashMap<>();
                    JSONObject map = JSONObject.parseObject(loginResponse.rawInfo);
                    for (String key : map.keySet()) {
                        infoMap.put(key, map.getString(key));
                    }
                    loginResponse.infoMap = infoMap;
                }
            } catch (Exception e) {

            }
        }
        return loginResponse;
    }

    /**
     * Fills info and infoMap from rawInfo, then stores tokens and cookies before the response
     * itself. If both writes of the response fail, the response is cached and a local logout
     * follows; any exception instead triggers the server logout with broadcasts.
     */
    public synchronized void updateLoginResponse(LoginResponse r) {
        try {
            r.info = JSON.parseObject(r.rawInfo, LoginResponse.UserInfo.class);
            if (r.info == null) {
                reportException("parse info error(LoginResponse)", r.rawInfo);
            }
            HashMap<String, String> infoMap = new HashMap<>();
            JSONObject map = JSONObject.parseObject(r.rawInfo);
            for (String key : map.keySet()) {
                infoMap.put(key, map.getString(key));
            }
            r.infoMap = infoMap;
            saveTokens(r);
            saveCookies(r);
            if (!saveLoginResponse(r)) {
                loginResponse = r;
                logout(false);
                reportException("updateUserBasicInfo(LoginResponse)", "Write userInfo failed");
            }
        } catch (Exception e) {
            try {
                logoutWithBroadcast();
                reportException("updateLoginState(LoginResponse)", e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Reads the cached field rather than r; after a successful save the field holds r.
            WDUT.userLogin(loginResponse.userId, loginResponse.user.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills gaps in r from the previous response so a partial answer keeps earlier ids and tokens.
     * Example: a refresh response with tokens but a null userId gets the stored userId. Only null
     * fields are filled, so an empty string in r is kept.
     */
    public boolean saveLoginResponse(LoginResponse r) {
        LoginResponse source = getLoginResponse();
        if (source != null) {
            if (r.userId == null && !TextUtils.isEmpty(source.userId)) {
                r.userId = source.userId;
            }

            if (r.sellerId == null && !TextUtils.isEmpty(source.sellerId)) {
                r.sellerId = source.sellerId;
            }

            // Tokens come from the getters, which prefer the cached response and then the token
            // store.
            if (r.refreshToken == null && !TextUtils.isEmpty(getRefreshToken())) {
                r.refreshToken = getRefreshToken();
            }

            if (r.token == null && !TextUtils.isEmpty(getAccessToken())) {
                r.token = getAccessToken();
            }

            if (r.uss == null && !TextUtils.isEmpty(source.uss)) {
                r.uss = source.uss;
            }
            if (r.cookie == null && source.cookie != null) {
                r.cookie = source.cookie;
            }

        }
        String s = JSON.toJSONString(r);
        // Info listeners are told before the write, so they hear of r even if both writes fail.
        for (UserInfoListener infoConsumer : userInfoListeners) {
            infoConsumer.onUserInfoChanged(r);
        }

        // One retry: the cache is updated only when a write succeeds, and false means the response
        // was not stored.
        boolean saved = PrefsUtil.putString(getContext(), "login_response", s);
        if (saved) {
            loginResponse = r;
        } else {
            //Save again
            saved = PrefsUtil.putString(getContext(), "login_response", s);
            if (saved) {
                loginResponse = r;
            }
        }
        return saved;
    }

    /**
     * Runs before saveLoginResponse fills gaps, so it stores the tokens exactly as received.
     */
    private void saveTokens(LoginResponse r) {
        String token = r.token;
        String refreshToken = r.refreshToken;
        TokenStore.saveRefreshToken(getContext(), refreshToken);
        TokenStore.saveToken(getContext(), token);
    }

    private void saveCookies(LoginResponse r) {
        CookieUtil.syncCookies(getContext(), r.cookie);
    }

    /**
     * Info listeners are told first, then tokens and the stored response are removed. With
     * needLogin true, a cookie list kept under "userCookies" in preferences is parsed and synced
     * back.
     */
    public void clearLoginState(boolean needLogin) {
        for (UserInfoListener infoConsumer : userInfoListeners) {
            infoConsumer.onUserInfoCleared();
        }
        clearTokens();
        PrefsUtil.remove(getContext(), "login_response");
        if (needLogin) {
            String cookieString = PrefsUtil.getString(getContext(), "userCookies");
            if (!TextUtils.isEmpty(cookieString)) {
                ArrayList<LoginResponse.UserCookies> cookieList = (ArrayList<LoginResponse.UserCookies>) JsonUtils.parseList(cookieString, new TypeReference<List<LoginResponse.UserCookies>>() {
                });
                CookieUtil.syncCookies(getContext(), cookieList);
            }
        }
    }

    public void logoutAndClear() {
        clearLoginState(true);
    }

    /**
     * 清除token
     */
    public void clearTokens() {
        TokenStore.clear(getContext());
    }

    /**
     * A valid session needs a cached response with non-empty token and refresh token and parsed
     * info. Tokens without info count as logged out and are reported with the user id, or an empty
     * label if none.
     */
    public boolean hasValidSession() {
        boolean isLogin;
        if (loginResponse != null && !TextUtils.isEmpty(loginResponse.refreshToken) && !TextUtils.isEmpty(loginResponse.token)
                && loginResponse.info == null) {
            isLogin = false;
            reportException("infoException", TextUtils.isEmpty(loginResponse.userId) ? "" : loginResponse.userId);
        } else {
            isLogin = loginResponse != null && !TextUtils.isEmpty(loginResponse.refreshToken) && !TextUtils.isEmpty(loginResponse.token);
        }
        return isLogin;
    }

    /**
     * Returns "" only when there is no response; a response with a null userId returns null.
     */
    public String getUserId() {
        return getLoginResponse() == null ? "" : getLoginResponse().userId;
    }

    /**
     * An empty top-level sellerId falls back to the seller id inside the parsed info.
     */
    public String getSellerId() {
        if (getLoginResponse() != null && TextUtils.isEmpty(getLoginResponse().sellerId) && getLoginResponse().info != null) {
            return getLoginResponse().info.sellerId;
        }
        return getLoginResponse() == null ? "" : getLoginResponse().sellerId;
    }

    public String getUss() {
        return getLoginResponse() == null ? "" : getLoginResponse().uss;
    }

    /**
     * Without a valid session the listener is never called. The result goes through
     * saveLoginResponse only, so tokens, cookies and login callbacks are not touched.
     */
    public void fetchLoginInfo(final LoginResultListener listener) {
        if (hasValidSession()) {
            VcodeLoginRequest.builder().build().execute(new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        LoginResponse loginResponse = (LoginResponse) result;
                        loginResponse.info = JSON.parseObject(loginResponse.rawInfo, LoginResponse.UserInfo.class);
                        HashMap<String, String> infoMap = new HashMap<>();
                        JSONObject map = JSONObject.parseObject(loginResponse.rawInfo);
                        for (String key : map.keySet()) {
                            infoMap.put(key, map.getString(key));
                        }
                        loginResponse.infoMap = infoMap;
                        if (saveLoginResponse(loginResponse)) {
                            if (listener != null) {
                                listener.onSuccess(loginResponse);
                            }
                        } else {
                            if (listener != null) {
                                // A failed write is passed on as status -1 with empty messages.
                                listener.onFailure(new Status(-1, "", ""));
                            }
                            reportException("updateUserBasicInfo", "Update userInfo failed");
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFailure(new Status(-1, e.getMessage(), e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Status status) {
                    if (listener != null) {
                        listener.onFailure(status);
                    }
                }
            });
        }
    }

    /**
     * Never throws to its caller, so it can be used inside catch blocks.
     */
    private void reportException(String type, String message) {
        try {
            UtEvent.Builder event = new UtEvent.Builder();
            // Every exception report is sent as event 3111, with the type as its label and the
            // message as its value. If sending fails, the report goes to logcat only.
            event.setEventId(3111);
            event.setLabel(type);
            event.setValue(message);
            WDUT.commitEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WdLogin", "commitExceptionEvent: " + type + " " + message);
        }
    }

    /**
     * Gets one call per fetchLoginInfo request that reaches the server; onSuccess only after the
     * response was stored.
     */
    public interface LoginResultListener {

        void onSuccess(LoginResponse response);

        void onFailure(Status status);
    }

    public interface TokenRefreshListener {
        void onRefreshed();

        void onRefreshFailed(Status status);
    }

    /**
     * tag and mode are private and filled by LoginConfigBuilder.build; init reads them directly.
     */
    public static class LoginConfig {
        public int loginLayout = -1, registerLayout = -1, resetLayout = -1, inputMobileLayout = -1;   // 登录页面样式
        private String tag;
        public boolean showWx = false, showQq = false, showSso = false, showMsg = false; //登录页面样式
        /**
         * "0" opens the native login activity, "1" the dialog-style screen.
         */
        private String mode; //登录跳转方式0原生 1弹窗
        private UserContract userContract;

        public static LoginConfigBuilder builder() {
            return new LoginConfigBuilder();
        }

        /**
         * Layout fields and the show flags are public, so layouts are set on the builder fields
         * directly.
         */
        public static class LoginConfigBuilder {
            public int loginLayout = -1, registerLayout = -1, resetLayout = -1, inputMobileLayout = -1;   // 登录页面样式
            private String tag;
            public boolean showWx = false, showQq = false, showSso = false, showMsg = false; //登录页面样式
            private int mode; //登录跳转方式0原生 1弹窗
            private UserContract userContract;

            public LoginConfigBuilder setTag(String tag) {
                this.tag = tag;
                return this;
            }

            public LoginConfigBuilder setShowWx(boolean showWx) {
                this.showWx = showWx;
                return this;
            }

            public LoginConfigBuilder setShowQq(boolean showQq) {
                this.showQq = showQq;
                return this;
            }

            public LoginConfigBuilder setShowSso(boolean showSso) {
                this.showSso = showSso;
                return this;
            }

            public LoginConfigBuilder setShowMsg(boolean showMsg) {
                this.showMsg = showMsg;
                return this;
            }

            public LoginConfig build() {
                LoginConfig config = new LoginConfig();
                config.loginLayout = this.loginLayout;
                config.registerLayout = this.registerLayout;
                config.resetLayout = this.resetLayout;
                config.inputMobileLayout = this.inputMobileLayout;
                config.tag = this.tag;
                config.showWx = this.showWx;
                config.showQq = this.showQq;
                config.showSso = this.showSso;
                config.showMsg = this.showMsg;
                // Any mode other than 0 or 1 becomes "0"; a mode of 2, for example, yields "0".
                if (this.mode == 0 || this.mode == 1) {
                    config.mode = String.valueOf(this.mode);
                } else {
                    config.mode = "0";
                }
                config.userContract = this.userContract;
                return config;
            }
        }
    }
}
