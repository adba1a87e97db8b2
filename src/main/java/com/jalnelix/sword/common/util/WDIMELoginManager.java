/*
 * Wraps the login SDK for the keyboard app: it reads session and shop data from LoginManager,
 * starts login flows and reacts to login and logout. The four public login methods do not start
 * login themselves. Each builds an AspectJ join point from a static part made in the static
 * initializer, wraps the real action in a closure, and hands both with its permission annotation
 * to PermissionAspect's around advice. Proceeding reaches navigateToLogin, navigateToLoginHost,
 * doLoginWithParam or doLoginForResult through the closure's run. Callbacks registered in
 * initLoginSdk drive onLoginSuccess and onLogout, which reset the cached user id and notify
 * listeners from a snapshot.
 */
package com.jalnelix.sword.common.util;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.action.ActionRegistry;
import com.jalnelix.login.listener.LoginCallback;
import com.jalnelix.login.listener.LogoutCallback;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.permission.PermissionAspect;
import com.jalnelix.sword.common.util.permission.WDIMEHostPermission;
import com.jalnelix.sword.common.util.permission.WDIMEKeyboardPermission;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 键盘登录相关Manager
 *
 */
public class WDIMELoginManager {

    /**
     * Cache for getUserId. Starting a login, login success, logout and clearLoginListener all set
     * it back to null, so the next read goes to the SDK.
     */
    private static String cachedUserId;

    /**
     * A shared static list; the notify loops iterate a copy, so listeners may add or remove
     * themselves while being notified.
     */
    private static List<LoginListener> listeners = new ArrayList<>();

    static {
        // The static parts assigned here are declared further down with no initializers; giving
        // them one would run after this block and overwrite the values.
        initJoinPoints();
    }

    /**
     * Fired after login success and after logout, with no details of the new state.
     */
    public interface LoginListener {
        void onLoginStateChanged();
    }

    // 为带权限注解的登录方法创建AspectJ连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("WDIMELoginManager.java", WDIMELoginManager.class);
        keyboardJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "loginForKeyboard", "com.jalnelix.sword.common.util.WDIMELoginManager",
                        "android.content.Context", "context", "", "void"), 173);
        loginJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "login", "com.jalnelix.sword.common.util.WDIMELoginManager",
                        "android.content.Context", "context", "", "void"), 187);
        loginWithParamJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "login", "com.jalnelix.sword.common.util.WDIMELoginManager",
                        "android.content.Context:java.lang.Object", "context:param", "", "void"), 204);
        loginForResultJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "loginForResult", "com.jalnelix.sword.common.util.WDIMELoginManager",
                        "android.content.Context:int", "context:requestCode", "", "void"), 220);
    }

    public static void addLoginListener(LoginListener listener) {
        // Null is ignored, and duplicates are detected by equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeLoginListener(LoginListener listener) {
        // Walks backwards so removing at index i does not shift an unvisited element. Matching is
        // by identity, and each occurrence is removed.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * 检验SessionId是否有效
     */
    public static boolean isLoggedIn() {
        // Any exception from the SDK counts as not logged in.
        boolean ret = false;
        try {
            ret = LoginManager.getInstance().hasValidSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取UserId
     */
    public static String getUserId() {
        // Only a non-null id is served from the cache. If the SDK returns null, null is returned
        // and the next call asks again; an exception yields an empty string.
        if (cachedUserId != null) return cachedUserId;

        String ret = "";
        try {
            cachedUserId = LoginManager.getInstance().getUserId();
            ret = cachedUserId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取sellerId
     */
    public static String getSellerId() {
        String ret = "";
        try {
            ret = LoginManager.getInstance().getSellerId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取店铺名称
     *
     * @return 有登录返回shopname，否则返回空。
     */
    public static String getShopName() {
        String shopName = null;
        try {
            // A missing login response or info object ends in the catch, so the result is null.
            shopName = LoginManager.getInstance().getLoginResponse().info.shopName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopName;
    }

    /**
     * 获取店铺头像地址
     */
    public static String getShopLogo() {
        String shopLogo = null;
        try {
            shopLogo = LoginManager.getInstance().getLoginResponse().info.shopLogo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopLogo;
    }

    /**
     * 获取是否为店铺
     */
    public static boolean isShop() {
        try {
            Map<String, String> infoMap = LoginManager.getInstance().getLoginResponse().infoMap;
            if (infoMap != null && infoMap.containsKey("isShop")) {
                String is = infoMap.get("isShop");
                // Boolean.valueOf gives true only for "true" in any letter case; a missing key or
                // a null map gives false.
                return Boolean.valueOf(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static JoinPoint.StaticPart keyboardJoinPoint;
    private static Annotation keyboardAnnotation;

    /**
     * Reached through LoginForKeyboardClosure.run when the keyboard permission advice proceeds. It
     * clears the cached id before the SDK starts login, then records a click event.
     */
    static final void navigateToLogin(Context context, JoinPoint joinPoint) {
        try {
            cachedUserId = null;
            LoginManager.getInstance().startLogin(context);
            AnalyticsManager.trackClick("jump_login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @WDIMEKeyboardPermission(permissions = Manifest.permission.READ_PHONE_STATE)
    public static void loginForKeyboard(Context context) {
        try {
            // this and target are null because the method is static; context is the only argument
            // recorded.
            JoinPoint joinPoint = Factory.makeJP(keyboardJoinPoint, null, null, context);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            // The closure state is {context, joinPoint}, and LoginForKeyboardClosure reads those
            // positions back, so the order must match.
            ProceedingJoinPoint aroundJoinPoint = new LoginForKeyboardClosure(new Object[]{context, joinPoint}).linkClosureAndJoinPoint(65536);
            Annotation annotation = keyboardAnnotation;
            // The annotation is looked up by reflection on the first call and cached in
            // keyboardAnnotation for later calls.
            if (annotation == null) {
                annotation = WDIMELoginManager.class.getDeclaredMethod("loginForKeyboard", Context.class).getAnnotation(WDIMEKeyboardPermission.class);
                keyboardAnnotation = annotation;
            }
            aspectOf.aroundKeyboardPermission(aroundJoinPoint, (WDIMEKeyboardPermission) annotation);
        } catch (Throwable th) {
            // Any Throwable, including checked ones from the advice, is rethrown unchanged through
            // rethrow.
            throw rethrow(th);
        }
    }

    private static JoinPoint.StaticPart loginJoinPoint;
    private static Annotation loginAnnotation;

    /**
     * Same steps as navigateToLogin; this is the action behind login(Context) under the host
     * permission advice.
     */
    static final void navigateToLoginHost(Context context, JoinPoint joinPoint) {
        try {
            cachedUserId = null;
            LoginManager.getInstance().startLogin(context);
            AnalyticsManager.trackClick("jump_login");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调起登录主页
     */
    @WDIMEHostPermission(permissions = Manifest.permission.READ_PHONE_STATE)
    public static void login(final Context context) {
        try {
            JoinPoint joinPoint = Factory.makeJP(loginJoinPoint, null, null, context);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            // The state is {context, joinPoint}, in the order LoginClosure reads it.
            ProceedingJoinPoint aroundJoinPoint = new LoginClosure(new Object[]{context, joinPoint}).linkClosureAndJoinPoint(65536);
            Annotation annotation = loginAnnotation;
            if (annotation == null) {
                annotation = WDIMELoginManager.class.getDeclaredMethod("login", Context.class).getAnnotation(WDIMEHostPermission.class);
                loginAnnotation = annotation;
            }
            aspectOf.aroundHostPermission(aroundJoinPoint, (WDIMEHostPermission) annotation);
        } catch (Throwable th) {
            throw rethrow(th);
        }

    }

    /**
     * 带参数调起登录
     */
    private static JoinPoint.StaticPart loginWithParamJoinPoint;
    private static Annotation loginWithParamAnnotation;

    static final void doLoginWithParam(Context context, Object param, JoinPoint joinPoint) {
        try {
            cachedUserId = null;
            // The extra parameter is set on the SDK before login starts, in one chained call.
            LoginManager.getInstance().setExtraParam(param).startLogin(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @WDIMEHostPermission(permissions = Manifest.permission.READ_PHONE_STATE)
    public static void login(Context context, Object extraParams) {
        try {
            // Both arguments go into the join point. The closure state is {context, extraParams,
            // joinPoint}, matching the indices LoginWithParamClosure reads.
            JoinPoint joinPoint = Factory.makeJP(loginWithParamJoinPoint, null, null, context, extraParams);
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint aroundJoinPoint = new LoginWithParamClosure(new Object[]{context, extraParams, joinPoint}).linkClosureAndJoinPoint(65536);
            Annotation annotation = loginWithParamAnnotation;
            if (annotation == null) {
                annotation = WDIMELoginManager.class.getDeclaredMethod("login", Context.class, Object.class).getAnnotation(WDIMEHostPermission.class);
                loginWithParamAnnotation = annotation;
            }
            aspectOf.aroundHostPermission(aroundJoinPoint, (WDIMEHostPermission) annotation);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static JoinPoint.StaticPart loginForResultJoinPoint;
    private static Annotation loginForResultAnnotation;

    static final void doLoginForResult(Context context, int requestCode, JoinPoint joinPoint) {
        try {
            cachedUserId = null;
            LoginManager.getInstance().startLoginForResult(context, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以requestCode调起登录
     */
    @WDIMEHostPermission(permissions = Manifest.permission.READ_PHONE_STATE)
    public static void loginForResult(Context context, int requestCode) {
        try {
            // requestCode is boxed with Conversions.intObject for the join point and the closure
            // state; LoginForResultClosure unboxes state[1] again.
            JoinPoint joinPoint = Factory.makeJP(loginForResultJoinPoint, null, null, context, Conversions.intObject(requestCode));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint aroundJoinPoint = new LoginForResultClosure(new Object[]{context, Conversions.intObject(requestCode), joinPoint}).linkClosureAndJoinPoint(65536);
            Annotation annotation = loginForResultAnnotation;
            if (annotation == null) {
                // Integer.TYPE selects the primitive int parameter; the boxed Integer class would
                // not find this method.
                annotation = WDIMELoginManager.class.getDeclaredMethod("loginForResult", Context.class, Integer.TYPE).getAnnotation(WDIMEHostPermission.class);
                loginForResultAnnotation = annotation;
            }
            aspectOf.aroundHostPermission(aroundJoinPoint, (WDIMEHostPermission) annotation);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static void logout() {
        try {
            cachedUserId = null;
            // The cache is cleared before the SDK logs out; if the logout callback from
            // initLoginSdk fires, onLogout clears it again.
            LoginManager.getInstance().logoutWithBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearLoginListener() {
        try {
            cachedUserId = null;
            LoginManager.getInstance().addLoginStatusListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化登录SDK
     */
    public static void initLoginSdk(final Context context) {
        // Settings for the SDK's login screen: the tag is the package name, and the show flags
        // choose which login options appear.
        LoginManager.LoginConfig.LoginConfigBuilder loginConfigBuilder = LoginManager.LoginConfig.builder()
                .setTag(context.getPackageName())
                .setShowWx(true)
                .setShowQq(false)
                .setShowSso(false)
                .setShowMsg(true);

        // The callbacks capture this init context and pass it on, so later login and logout
        // handling uses it rather than any caller's context.
        LoginManager.getInstance().putStyle("app_logo", R.drawable.ime_logo)
                .putStyle("login_background", R.drawable.ime_base_btn_red_bg)
                .addLoginCallback(new LoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginResponse loginResponse) {
                        WDIMELoginManager.onLoginSuccess(context);
                    }
                })
                .setDefaultAppInfo(new ActionRegistry.ActionTarget("YOUR_WECHAT_APP_ID", ""))
                .addLogoutCallback(new LogoutCallback() {
                    @Override
                    public void onLogout() {
                        WDIMELoginManager.onLogout(context);
                    }
                })
                .init(context, loginConfigBuilder.build());
    }

    /**
     * 登录成功时调用
     *
     */
    public static void onLoginSuccess(final Context context) {
        cachedUserId = null;
        // Reply templates are fetched only when the local store has no categories, so an existing
        // set is kept.
        syncReplyTemplates();
        // Listeners are notified from a copy, so a listener may add or remove listeners during its
        // callback without affecting this loop.
        ArrayList<LoginListener> snapshot = new ArrayList<>();
        snapshot.addAll(listeners);
        for (LoginListener l : snapshot) {
            l.onLoginStateChanged();
        }
        // The feedback custom URL becomes the shop logo, which is null when no login response is
        // available.
        FeedbackManager.getInstance().setCustomUrl(getShopLogo());
    }

    /**
     * 登出时调用，非主线程调用时切换到主线程执行
     *
     */
    public static void onLogout(final Context context) {
        cachedUserId = null;
        // On the main thread this notifies listeners, deletes cached phrase categories and clears
        // badges. Elsewhere the whole method is posted to the main thread and runs this branch
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ArrayList<LoginListener> snapshot = new ArrayList<>();
            snapshot.addAll(listeners);
            for (LoginListener l : snapshot) {
                l.onLoginStateChanged();
            }
            clearLocalCache();

            //清空所有Badge
            BadgeManager.clearBadges(context);
        } else {
            com.qualator.network.vap.util.ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onLogout(context);
                }
            });
        }
        // This runs on each pass, so a call made off the main thread sets it to null twice: once
        // here and once in the posted call.
        FeedbackManager.getInstance().setCustomUrl(null);
    }

    private static void clearLocalCache() {
        // 清除缓存的短语数据
        Set<Long> categoryIds = new HashSet<>();
        // Ids are gathered from the UsefulWordRealmStore instance and deleted through the default
        // holder instance in one call.
        for (PinyinGroup category : DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getCategories()) {
            categoryIds.add(category.getId());
        }
        DatabaseHolder.getInstance().deleteCategories(categoryIds);
    }

    private static void syncReplyTemplates() {
        // A count of zero is the trigger; any stored category skips the network request entirely.
        if (DatabaseHolder.getInstance().countCategories() == 0L) {
            SwordVapApi api = VapCore.getInstance().createService(SwordVapApi.class);
            api.getReplies(new VapCallback<List<CommonReplyResponse>>() {
                @Override
                public void onSuccess(List<CommonReplyResponse> responses) {
                    // A null or empty reply list leaves the store empty, and failures are ignored,
                    // so the next login success tries again.
                    if (responses != null && responses.size() > 0) {
                        for (CommonReplyResponse response : responses) {
                            // Each response becomes one category built from its id parsed to Long,
                            // its name, order and contents.
                            DatabaseHolder.getInstance().saveCategoryWithResponses(Long.valueOf(response.id), response.name, response.order, response.contents);
                        }
                    }
                }

                @Override
                public void onFailure(Status status, VapError error) {

                }
            });
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as is without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
