/*
 * Drives the sign-in screens end to end under Robolectric against a local GatewayServer. The
 * server's JSON data answers the app and is also read back by the assertions, such as the message
 * codes it sent and the sessions it holds. setUp points the app's base URL at that server and
 * rebuilds the login manager before each test, and tearDown ends any home screen and stops the
 * server. Screens are reached by clicking views, and each started activity is built from its
 * recorded intent. The server answers on its own thread, so every wait goes through await, which
 * keeps running the main looper until a condition holds.
 */
package com.jalnelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.push.LoginBroadCastReceiver;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.activity.InputMobileNumberActivity;
import com.jalnelix.login.ui.activity.PicRiskyDialog;
import com.jalnelix.login.ui.activity.RegisterOrResetActivity;
import com.jalnelix.login.ui.activity.SelectCountryActivity;
import com.jalnelix.login.ui.activity.WdLoginActivity;
import com.jalnelix.login.ui.activity.WdLoginWebViewActivity;
import com.jalnelix.login.ui.view.SuspendExpandableListView;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.host.business.home.HomeActivity;
import com.jalnelix.sword.keyboard.business.shopdiaries.WDIMEShopDiariesView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.VapRuntime;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.RetryQueue;
import com.qualator.network.vap.core.configuration.env.Environments;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sign-in jobs as the seller reaches them, against the sign-in service of the stand-in
 * gateway: the account of its data file is 86 13900000001 / tea-2026, seller 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The number without its country code; sentCode prefixes it with "86-" to find its code in the
     * server data.
     */
    private static final String PHONE = "13900000001";
    private static final String PASSWORD = "tea-2026";

    private GatewayServer server;
    private Application app;
    /**
     * Set only by the test that opens the home screen, so that tearDown can end it; it stays null
     * in the others.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new GatewayServer(new File("stubs/gateway-data.json"));
        // The address that server.start returns is stored under the environment's base-URL key.
        // VapRuntime.baseUrl is then copied from VapCore, and the cookie test later reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Environments.KEY_BASE_URL, server.start(0)).commit();
        VapRuntime.baseUrl = VapCore.getInstance().getBaseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The manager outlives the Application between tests: a fresh one, set up as it sets it up.
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
    }

    @After
    public void tearDown() {
        // the home screen goes away as Android ends it, so no listener of its outlives the test
        if (home != null) {
            home.pause().stop().destroy();
        }
        server.stop();
    }

    /** Idles the main thread until the condition holds (the gateway answers on its own thread). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls against a 30-second deadline. Each round runs what is queued on the main looper
        // and then sleeps 10 ms. On timeout, the failure message shows the latest toast text.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final AtomicReference<Intent> intent = new AtomicReference<>();
        await(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // seen while polling are dropped. The first intent naming the wanted class ends the
            // wait.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                intent.set(next);
            }
            return intent.get() != null;
        });
        // setup() takes the activity through create, start and resume with that intent.
        return Robolectric.buildActivity(type, intent.get()).setup().get();
    }

    /** A keyboard panel's login view: its button opens the sign-in page. */
    private WdLoginActivity openSignIn() throws Exception {
        // The login entry drops a call that comes within 500 ms of the last one.
        Thread.sleep(500);
        // The login view is built on the application context, so the sign-in page it starts is
        // read from the application's shadow.
        new WDIMELoginView(app).findViewById(com.jalnelix.sword.R.id.view_login_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WdLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WdLoginActivity.class, started).setup().get();
    }

    private void typePassword(String password) throws Exception {
        WdLoginActivity page = openSignIn();
        ((EditText) page.findViewById(R.id.username)).setText(PHONE);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        // Cleared just before the click, so a toast seen afterwards belongs to this attempt.
        ShadowToast.reset();
        page.findViewById(R.id.login).performClick();
    }

    private void signInWithPassword(String password) throws Exception {
        typePassword(password);
        // A refused password never satisfies this wait and ends in a timeout.
        await(WDIMELoginManager::isLoggedIn);
    }

    /** The phone number page of the sign-in page's button, its number sent for a message code. */
    private InputMobileNumberActivity mobilePage(int button) throws Exception {
        return mobilePage(button, PHONE);
    }

    /**
     * Opens the sign-in page, taps the given entry (message sign-in, reset or register) and waits
     * for the phone page. It then submits the number. The returned page is the one that starts the
     * code page after a code is sent.
     */
    private InputMobileNumberActivity mobilePage(int button, String phone) throws Exception {
        WdLoginActivity page = openSignIn();
        page.findViewById(button).performClick();
        InputMobileNumberActivity mobile = next(page, InputMobileNumberActivity.class);
        ((EditText) mobile.findViewById(R.id.mobile)).setText(phone);
        mobile.findViewById(R.id.next).performClick();
        return mobile;
    }

    private String sentCode() {
        // Codes are kept per "country-number" key, so this reads the code currently sent to the
        // test number.
        return server.getData().getJSONObject("sentCodes").getString("86-" + PHONE);
    }

    private JSONObject serverSession() {
        JSONArray sessions = server.getData().getJSONArray("sessions");
        // The newest session is last in the array, and its tokens are the ones the app should now
        // hold.
        return sessions.getJSONObject(sessions.size() - 1);
    }

    /** A panel's windows: the login prompt takes a touch only while it is shown. */
    private static boolean showsLoginView(ViewGroup panel) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            // The first child that is a login view and consumes a down-touch at (1,1) ends the
            // search.
            if (panel.getChildAt(i) instanceof WDIMELoginView
                    && panel.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void passwordSignInFromTheMyTabShowsTheSellerOnHomeAndInAKeyboardPanel() throws Exception {
        // The shop-diaries panel as the keyboard creates and shows it, signed out.
        WDIMEShopDiariesView panel = new WDIMEShopDiariesView(app);
        // The panel goes through creation and then showing before its children are inspected.
        panel.onViewCreated();
        panel.onViewShown();
        assertTrue(showsLoginView(panel));
        // The home screen's "my" tab.
        home = Robolectric.buildActivity(HomeActivity.class, JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("home"))).setup();
        ((TabLayout) home.get().findViewById(com.jalnelix.sword.R.id.ime_home_tab_layout)).getTabAt(1).select();
        TextView name = home.get().findViewById(com.jalnelix.sword.R.id.user_name);
        // The name view's text while no one is signed in.
        assertEquals("点击登录", name.getText().toString());

        // Waits out the 500 ms gap that the login entry needs between calls, as openSignIn does.
        Thread.sleep(500);
        name.performClick();
        // The sign-in page is started for a result, and that result is handed back to home below.
        ShadowActivity.IntentForResult login = shadowOf(home.get()).getNextStartedActivityForResult();
        WdLoginActivity page = Robolectric.buildActivity(WdLoginActivity.class, login.intent).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText(PHONE);
        ((EditText) page.findViewById(R.id.password)).setText(PASSWORD);
        page.findViewById(R.id.login).performClick();
        // The page finishing marks the end of a successful sign-in.
        await(page::isFinishing);

        assertEquals("1001", LoginManager.getInstance().getSellerId());
        // Both stored tokens and the wdtoken cookie must match the server's newest session.
        assertEquals(serverSession().getString("token"), TokenStore.getToken(app));
        assertEquals(serverSession().getString("refreshToken"), TokenStore.getRefreshToken(app));
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1").contains("wdtoken=" + serverSession().getString("token")));
        // Back on the home screen: the shop on the "my" tab.
        shadowOf(home.get()).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        home.pause().resume();
        assertEquals("Lin's Tea Shop", name.getText().toString());

        // Back in the keyboard the panel is shown again: the seller's diaries, no login prompt.
        panel.onViewShown();
        RecyclerView diaries = panel.findViewById(com.jalnelix.sword.R.id.ime_diaries_rv);
        // The seller's two diaries between the list's header and footer spacers.
        await(() -> diaries.getAdapter().getItemCount() == 2 + server.getData().getJSONArray("diaries").size());
        assertFalse(showsLoginView(panel));

        // Signed out on the "my" tab, the panel shows its login prompt again.
        home.get().findViewById(com.jalnelix.sword.R.id.user_login).performClick();
        await(() -> !WDIMELoginManager.isLoggedIn());
        panel.onViewShown();
        // Shown again after sign-out, the same panel must take the touch on its login prompt.
        assertTrue(showsLoginView(panel));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        typePassword("not-the-password");
        await(() -> ShadowToast.getLatestToast() != null);

        // The toast carries the server's error text, and the session stays signed out.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(WDIMELoginManager.isLoggedIn());
    }

    @Test
    public void messageCodeSignInWithTheCodeTheServerSent() throws Exception {
        // The phone page sends a code. The test reads that code from the server data and types it
        // on the code page.
        RegisterOrResetActivity codePage = next(mobilePage(R.id.view_msg_login), RegisterOrResetActivity.class);

        ((EditText) codePage.findViewById(R.id.msg_code)).setText(sentCode());
        codePage.findViewById(R.id.submit).performClick();
        await(WDIMELoginManager::isLoggedIn);

        // The access token held in memory must be the newest server session's.
        assertEquals(serverSession().getString("token"), LoginManager.getInstance().getAccessToken());
    }

    @Test
    public void aSecondCodeBeforeTheFirstIsUsedAsksThePictureCaptcha() throws Exception {
        InputMobileNumberActivity mobile = mobilePage(R.id.view_msg_login);
        // This first code page is built only to wait until the first code has been sent.
        next(mobile, RegisterOrResetActivity.class);
        String first = sentCode();

        // A second request for the same number, while the first code is still unused, must bring
        // up the captcha dialog and its prompt toast.
        mobile.findViewById(R.id.next).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PicRiskyDialog);
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        Dialog captcha = ShadowDialog.getLatestDialog();
        ImageView picture = captcha.findViewById(R.id.pic);
        // Typing is held until the picture has loaded as a bitmap.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The answer is the first value in the server's captchas object, which relies on it
        // holding only this one captcha.
        String answer = (String) server.getData().getJSONObject("captchas").values().iterator().next();
        ((EditText) captcha.findViewById(R.id.code)).setText(answer);
        captcha.findViewById(R.id.submit).performClick();

        // A correct answer lets the phone page send a fresh code and open the code page again.
        // That code must differ from the first.
        assertNotNull(next(mobile, RegisterOrResetActivity.class));
        assertNotEquals(first, sentCode());
    }

    @Test
    public void countryChosenFromTheIndexFillsTheCode() throws Exception {
        WdLoginActivity page = openSignIn();
        // Tapping the country code starts the country list, whose result is passed back to the
        // page by hand below.
        page.findViewById(R.id.code).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        SuspendExpandableListView list = countries.findViewById(R.id.country_list);
        // The list fills after setup, so the test waits for at least one group.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);

        // The side bar's "X" leads to 香港 (+852), first under X in assets/zh_zero_code.txt.
        int group = -1;
        // Each group is identified by the index letter of its first child; group ends as the index
        // of a group under "X".
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if ("X".equals(((SelectCountryActivity.CountryItem) list.getExpandableListAdapter().getChild(g, 0)).indexLetter)) {
                group = g;
            }
        }
        // The click goes to that group's first child, reached through its flat list position.
        list.performItemClick(null, list.getFlatListPosition(SuspendExpandableListView.getPackedPositionForChild(group, 0)), 0);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        assertEquals("+852", ((TextView) page.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        // Reset uses the same phone and code pages, with a new password typed beside the code. A
        // successful reset signs the user in.
        RegisterOrResetActivity reset = next(mobilePage(R.id.reset), RegisterOrResetActivity.class);
        ((EditText) reset.findViewById(R.id.msg_code)).setText(sentCode());
        ((EditText) reset.findViewById(R.id.password)).setText("new-pass-1");
        reset.findViewById(R.id.submit).performClick();
        await(WDIMELoginManager::isLoggedIn);

        // Signing out and back in with the new password shows that the server stored it.
        signOutAndWait();
        signInWithPassword("new-pass-1");
        assertTrue(WDIMELoginManager.isLoggedIn());
    }

    @Test
    public void registerANewNumberSignsItIn() throws Exception {
        // A number not among the data file's accounts takes the register entry, and its code is
        // read under its own key.
        RegisterOrResetActivity register = next(mobilePage(R.id.register, "13900000002"), RegisterOrResetActivity.class);
        ((EditText) register.findViewById(R.id.msg_code)).setText(server.getData().getJSONObject("sentCodes").getString("86-13900000002"));
        ((EditText) register.findViewById(R.id.password)).setText("green-tea-2");
        register.findViewById(R.id.submit).performClick();
        await(WDIMELoginManager::isLoggedIn);

        // The data file's account sits at index 0, so the registered one is at index 1. Its userId
        // must be the one now signed in.
        assertEquals("13900000002", server.getData().getJSONArray("accounts").getJSONObject(1).getString("phone"));
        assertEquals(server.getData().getJSONArray("accounts").getJSONObject(1).getString("userId"), LoginManager.getInstance().getUserId());
    }

    @Test
    public void weChatSignInOfANewIdentityBindsThePhone() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package under WeChat's name makes the WeChat button visible on the sign-in page, which
        // is checked next.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        WdLoginActivity page = openSignIn();
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_wx_login).getVisibility());

        page.findViewById(R.id.view_wx_login).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // WeChat hands its authorization code back to the app's WeChat entry.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-auth-code";
        // The reply carries back the request's state value and is written into a bundle by the
        // SDK's own toBundle.
        auth.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle answer = new Bundle();
        auth.toBundle(answer);
        // The entry class name is built from the calling package named in the request. It must
        // resolve to an exported activity, which is then launched by its declared name.
        String caller = request.getStringExtra("_mmessage_appPackage");
        Intent entry = new Intent().setClassName(caller, caller + ".wxapi.WXEntryActivity").putExtras(answer);
        ActivityInfo declared = app.getPackageManager().resolveActivity(entry, 0).activityInfo;
        assertTrue(declared.exported);
        Robolectric.buildActivity(Class.forName(declared.name).asSubclass(Activity.class), entry).setup();

        // An identity not yet bound does not sign in. Instead the app opens the phone page with
        // jump type 3, carrying a session the server holds as a pending bind.
        InputMobileNumberActivity bind = next(page, InputMobileNumberActivity.class);
        assertEquals(3, bind.getIntent().getIntExtra("jump_type", 0));
        assertNotNull(server.getData().getJSONObject("pendingBinds").getJSONObject(bind.getIntent().getStringExtra("session")));
        assertFalse(WDIMELoginManager.isLoggedIn());
        // The seller binds the WeChat identity to the phone with a message code.
        ((EditText) bind.findViewById(R.id.mobile)).setText(PHONE);
        bind.findViewById(R.id.next).performClick();
        RegisterOrResetActivity codePage = next(bind, RegisterOrResetActivity.class);
        ((EditText) codePage.findViewById(R.id.msg_code)).setText(sentCode());
        codePage.findViewById(R.id.submit).performClick();
        await(WDIMELoginManager::isLoggedIn);

        assertEquals("1001", LoginManager.getInstance().getSellerId());
        // After the code is confirmed, the existing account carries "wx:" plus the authorization
        // code, so the seller signed in is that account's.
        assertTrue(server.getData().getJSONArray("accounts").getJSONObject(0).getJSONArray("oauth").contains("wx:wx-auth-code"));
    }

    @Test
    public void qqSignInOfABoundAccount() throws Exception {
        // Binding this openid to the existing account beforehand makes the QQ reply resolve to
        // that seller without a bind step.
        server.getData().getJSONArray("accounts").getJSONObject(0).put("oauth", JSON.parseArray("[\"qq:qq-open-id\"]"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        WdLoginActivity page = openSignIn();

        page.findViewById(R.id.view_qq_login).performClick();
        // The QQ request is started from the page for a result. The reply JSON with the openid and
        // token is passed back as that result.
        Intent agent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", agent.getComponent().getPackageName());
        Intent answer = new Intent().putExtra("key_response",
                "{\"openid\":\"qq-open-id\",\"access_token\":\"qq-token\",\"expires_in\":7776000}");
        shadowOf(page).receiveResult(agent, Activity.RESULT_OK, answer);
        await(WDIMELoginManager::isLoggedIn);

        assertEquals("1001", LoginManager.getInstance().getSellerId());
    }

    @Test
    public void agreementOpensInTheSignInWebPage() throws Exception {
        WdLoginActivity page = openSignIn();
        page.findViewById(R.id.register).performClick();
        InputMobileNumberActivity mobile = next(page, InputMobileNumberActivity.class);
        // The service link on the phone page starts the web page, with the agreement URL in its
        // "url" extra.
        mobile.findViewById(R.id.service).performClick();

        Intent started = shadowOf(mobile).getNextStartedActivity();
        WdLoginWebViewActivity web = Robolectric.buildActivity(WdLoginWebViewActivity.class, started).setup().get();
        WebView view = web.findViewById(R.id.web_view);

        // The web view must load exactly that URL, and the toolbar must show the agreement title.
        assertEquals(started.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tool_bar_title)).getText().toString());
    }

    private void signOutAndWait() throws Exception {
        WDIMELoginManager.logout();
        await(() -> !WDIMELoginManager.isLoggedIn());
    }

    @Test
    public void signOutClearsTheSessionAndTellsTheApp() throws Exception {
        signInWithPassword(PASSWORD);
        AtomicInteger changes = new AtomicInteger();
        // Counts each login-state change from this point on.
        WDIMELoginManager.LoginListener listener = changes::incrementAndGet;
        WDIMELoginManager.addLoginListener(listener);

        signOutAndWait();

        // Sign-out leaves the stored token and the saved sign-in response as empty strings. The
        // server's session list must empty as well.
        assertEquals("", TokenStore.getToken(app));
        assertEquals("", PrefsUtil.getString(app, "login_response"));
        await(() -> server.getData().getJSONArray("sessions").isEmpty());
        // Exactly one change is expected: the sign-out itself.
        await(() -> changes.get() == 1);
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // One of the sent broadcasts must be logoutFinishAction with code 3.
            told |= ActionNames.logoutFinishAction.equals(sent.getAction()) && sent.getIntExtra("code", 0) == 3;
        }
        assertTrue(told);
        // The push set-up's LoginBroadCastReceiver is the app's listener for it.
        boolean heard = false;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(LoginBroadCastReceiver.logoutAction))) {
            heard |= receiver instanceof LoginBroadCastReceiver;
        }
        assertTrue(heard);
        // Removed at the end, so the counter receives no later changes.
        WDIMELoginManager.removeLoginListener(listener);
    }

    private static class Replies extends VapCallback<List<CommonReplyResponse>> {
        /**
         * Volatile because await polls these fields after the call is made. Success fills result
         * and failure fills status.
         */
        volatile List<CommonReplyResponse> result;
        volatile Status status;

        @Override
        public void onSuccess(List<CommonReplyResponse> data) {
            result = data;
        }

        @Override
        public void onFailure(Status status, VapError error) {
            this.status = status;
        }
    }

    private Replies callWithExpiredToken() throws Exception {
        // Marks the current access token as expired on the server. The call is made only once
        // RetryQueue reports that a refresh is needed.
        server.getData().getJSONObject("session").getJSONArray("expiredTokens").add(LoginManager.getInstance().getAccessToken());
        await(RetryQueue::needRefresh);
        Replies answer = new Replies();
        VapCore.getInstance().createService(SwordVapApi.class).getReplies(answer);
        return answer;
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallGoesOn() throws Exception {
        signInWithPassword(PASSWORD);
        String expired = LoginManager.getInstance().getAccessToken();

        Replies answer = callWithExpiredToken();
        // The call must end in success, and any failure status becomes the assertion message.
        await(() -> answer.result != null || answer.status != null);

        assertNotNull(String.valueOf(answer.status), answer.result);
        // The first reply's name comes from the server data. The token must have changed and must
        // match the newest session, and the user stays signed in.
        assertEquals("Greetings", answer.result.get(0).name);
        assertNotEquals(expired, LoginManager.getInstance().getAccessToken());
        assertEquals(serverSession().getString("token"), TokenStore.getToken(app));
        assertTrue(WDIMELoginManager.isLoggedIn());
    }

    @Test
    public void sessionEndedByTheServerSignsOut() throws Exception {
        // 21004: the refresh token of an ended session is refused
        signInWithPassword(PASSWORD);
        // With every session cleared, the refresh that the expired token triggers finds no
        // session, and the app must sign out.
        server.getData().getJSONArray("sessions").clear();
        Replies refused = callWithExpiredToken();
        await(() -> refused.status != null && !WDIMELoginManager.isLoggedIn());

        // 21003 on a call
        signInWithPassword(PASSWORD);
        // Replaces the replies handler so that calls fail with code 21003. The app must sign out
        // and pass that code to the callback.
        server.register("keyboard", "getRepliesApi", call -> {
            throw new GatewayServer.Fail(21003, "signed out by the server");
        });
        Replies answer = new Replies();
        VapCore.getInstance().createService(SwordVapApi.class).getReplies(answer);
        await(() -> answer.status != null && !WDIMELoginManager.isLoggedIn());
        assertEquals(21003, answer.status.getCode());
    }

    @Test
    public void aStoredSessionIsValidOnlyWithBothTokens() {
        // The saved response has a userId and token but no refresh token. Once the manager is
        // rebuilt from it, the user counts as signed out.
        LoginResponse stored = new LoginResponse();
        stored.userId = "u1001";
        stored.token = "t";
        stored.rawInfo = "{\"shopName\":\"Lin's Tea Shop\"}";
        PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
        assertFalse(WDIMELoginManager.isLoggedIn());

        // Adding only the refresh token to the same saved response makes the rebuilt manager count
        // the user as signed in.
        stored.refreshToken = "r";
        PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
        assertTrue(WDIMELoginManager.isLoggedIn());
    }

    @Test
    public void aSessionCookieWithNoDomainIsKeptForTheSignInsHost() throws Exception {
        // the sign-in service answers with a host-only session cookie
        server.register("commonserver", "login.getLogin", call -> JSON.parseObject("{userId:'u1001',sellerId:'1001',"
                + "token:'t1',refreshToken:'r1',info:'{}',user:{code:'86',phone:'13900000001'},"
                + "cookie:[{name:'wdtoken',value:'t1',path:'/'}]}"));
        signInWithPassword(PASSWORD);
        // The cookie must be found under the base URL, whose host CookieUtil uses when a cookie
        // names no domain.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(VapRuntime.baseUrl)).contains("wdtoken=t1"));
    }
}
