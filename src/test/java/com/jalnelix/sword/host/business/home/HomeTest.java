/*
 * Drives the home screen and the about screen's update check through Robolectric against a local
 * gateway server made in setUp and stopped in tearDown. Each test either signs in, by writing a
 * stored login response to preferences, or starts signed out. It then opens screens through the
 * app's jump-URL intents and polls with await until asynchronous loads land, running the main
 * looper between polls. Every activity opened through start is kept in started, so tearDown can
 * end each one before the server stops. A test that ends an activity itself removes it from that
 * list first.
 */
package com.jalnelix.sword.host.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.feedback.WDFeedbackActivity;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.host.business.about.AboutActivity;
import com.jalnelix.wdupdate.lib.UpdateActivity;
import com.jalnelix.wdupdate.lib.UpdateResponse;
import com.qualator.configcenter.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen against the stand-in gateway: the assistant tab, the "my" tab and the update
 * check reached from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The application Robolectric builds for each test; preferences written through it are what
     * the login SDK reads back in signIn.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its data map, read through getData, is both what the screens are served and where the tests
     * read what the app sent, such as analytics events and config.
     */
    private GatewayServer server;
    /**
     * Controllers in start order; tearDown ends them all, so one already destroyed by a test must
     * be removed from here first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the gateway's server is kept, since tearDown needs nothing else from it.
        server = new SignedInGateway(false).server;
    }

    @After
    public void tearDown() {
        // the screens go away as Android ends them, so no listener of theirs outlives the test
        for (ActivityController<?> controller : started) {
            // Runs the callbacks in Android's order, so each screen's pause and stop handling runs
            // before its destroy.
            controller.pause().stop().destroy();
        }
        // Stopped only after every screen has been destroyed.
        server.stop();
    }

    /** A seller session kept from an earlier sign-in, loaded as the Application loads it. */
    public static void signIn(Application app) {
        // Builds the response the login SDK keeps after a sign-in: ids, tokens and a rawInfo JSON
        // holding the shop name and logo that the "my" tab shows.
        LoginResponse stored = new LoginResponse();
        stored.userId = "u1001";
        stored.sellerId = "1001";
        stored.token = "t";
        stored.refreshToken = "r";
        stored.rawInfo = "{\"shopName\":\"Lin's Tea Shop\",\"shopLogo\":\"http://127.0.0.1/img/logo.png\"}";
        // Saved as fastjson text under "login_response", the key the session is loaded from.
        PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        // Clears the singleton so the next init reads the preferences just written, not a manager
        // left from an earlier test in the same JVM.
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
    }

    /**
     * Polls up to 800 times, sleeping 25 ms and then running due main-looper tasks, so callbacks
     * posted from network threads are delivered; that allows about 20 seconds. Example: a list
     * filled during the third poll ends the loop at i = 3, after roughly 75 ms.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more, so a timeout fails with an assertion instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Turns the path, such as "home", into the app's jump URL and its intent, then creates, starts
     * and resumes the screen with setup(); the controller is recorded for tearDown.
     */
    private <T extends android.app.Activity> T start(Class<T> cls, String path) {
        ActivityController<T> controller = Robolectric.buildActivity(cls,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl(path))).setup();
        started.add(controller);
        return controller.get();
    }

    private HomeActivity startHome() {
        return start(HomeActivity.class, "home");
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row not laid out, so callers await the
     * item count before reading.
     */
    private static String textOf(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void assistantTabShowsTheShopsStatisticsAndPlugins() throws Exception {
        signIn(app);
        HomeActivity home = startHome();
        RecyclerView stats = home.findViewById(R.id.view_data_report_rec);
        RecyclerView plugins = home.findViewById(R.id.rec_home_assistant_plugin);
        // Both lists fill from the server: four statistics, and two plugin tiles, the last of
        // which adds a service.
        await(() -> stats.getAdapter().getItemCount() == 4 && plugins.getAdapter().getItemCount() == 2);
        StartTest.screenshot(home, "home");
        // Index 2 is the third of the four statistics.
        assertEquals("To ship", textOf(stats, 2, R.id.home_assistant_item_date_report_title));
        assertEquals("Coupons", textOf(plugins, 0, R.id.txt_assistant_title));
        assertEquals("添加服务", textOf(plugins, 1, R.id.txt_assistant_title));
        // the banner touched opens its screen of the app
        RecyclerView banners = home.findViewById(R.id.rec_home_assistant_banner);
        banners.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only the action is checked, so the test holds whatever URI the banner carries.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void myTabShowsTheShopAndOpensFeedbackAndAboutItsTapsReachingAnalytics() throws Exception {
        signIn(app);
        HomeActivity home = startHome();
        ((TabLayout) home.findViewById(R.id.ime_home_tab_layout)).getTabAt(1).select();
        // Runs the tab switch's queued work so the "my" page is attached before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.screenshot(home, "home-my");
        assertTrue(StartTest.shownAtSize(home.findViewById(R.id.user_logo)));
        assertEquals("Lin's Tea Shop", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("退出该账号", ((TextView) home.findViewById(R.id.user_login)).getText().toString());

        home.findViewById(R.id.ime_feedback).performClick();
        assertEquals(WDFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ime_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // This tap opens nothing checked here; it matters only as the "recommend_cell" event
        // awaited below.
        home.findViewById(R.id.ime_recommend).performClick();

        // the seller leaves the app, whose analytics then go to the collector
        Thread.sleep(200);
        // Index 0 is the home screen, the only one opened through start in this test; removing it
        // keeps tearDown from destroying it again.
        started.remove(0).pause().stop().destroy();
        // String.valueOf turns a missing "events" entry into "null", so the check just keeps
        // failing until both cells are recorded instead of throwing.
        await(() -> String.valueOf(server.getData().get("events")).contains("about_cell")
                && String.valueOf(server.getData().get("events")).contains("recommend_cell"));
    }

    @Test
    public void signingOutOnTheMyTabShowsSignInOnceTheServerHasAnswered() throws Exception {
        signIn(app);
        HomeActivity home = startHome();
        ((TabLayout) home.findViewById(R.id.ime_home_tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The name changes only after the server answers the sign-out, hence await rather than an
        // immediate check.
        home.findViewById(R.id.user_login).performClick();
        TextView name = home.findViewById(R.id.user_name);
        await(() -> "点击登录".equals(name.getText().toString()));
        // Once signed out, the sign-out label is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.user_login).getVisibility());
        StartTest.screenshot(home, "home-my-signed-out");
    }

    @Test
    public void checkForUpdateSaysLatestUntilTheConfigCentreHoldsANewerApk() throws Exception {
        // Opened directly by its route; no session is needed for the update check.
        AboutActivity about = start(AboutActivity.class, "about");
        about.findViewById(R.id.ime_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any newer apk is published, the check shows the up-to-date toast.
        assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());

        // Version 99.0.0 is above the running one, so the next check offers it.
        publishConfig("{\"versionName\":\"99.0.0\",\"updateType\":1,\"apkUrl\":\"http://127.0.0.1/sword.apk\",\"apkSize\":1024}");
        about.findViewById(R.id.ime_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application's queue of started activities.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
        // The offer carries the parsed config as an UpdateResponse under "data".
        assertEquals("99.0.0", ((UpdateResponse) offer.getSerializableExtra("data")).versionName);

        // an older apk than the running one is not offered (and the config centre, which outlives
        // the test, keeps no offer)
        publishConfig("{\"versionName\":\"0.0.1\",\"updateType\":1,\"apkUrl\":\"http://127.0.0.1/old.apk\",\"apkSize\":1024}");
        about.findViewById(R.id.ime_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());
        // Null shows no update screen was queued for the older apk.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The gateway's config gets the apk; the config centre fetches it as at the app's start. */
    private void publishConfig(String apkUpdate) throws Exception {
        // Stored as a JSON string under "apk_update" in the gateway's config, which the
        // ConfigManager downloads.
        server.getData().getJSONObject("config").put("apk_update", apkUpdate);
        // the config centre asks at most twice a second
        Thread.sleep(600);
        // The 600 ms sleep before this call keeps the forced fetch outside the twice-a-second
        // limit; no listeners are needed because the await below watches the value.
        ConfigManager.getInstance().fetchWithListener(null, null);
        // Waits for the exact string, so the next tap reads the new config and not the old one.
        await(() -> apkUpdate.equals(ConfigManager.getInstance().get("apk_update", String.class)));
    }

    @Test
    public void signedOutTheMyTabOffersSignIn() throws Exception {
        // No signIn here, so the screen starts with no stored session; the phone-state permission
        // is granted before it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = startHome();
        ((TabLayout) home.findViewById(R.id.ime_home_tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.user_login).getVisibility());

        // While signed out, tapping the name starts sign-in.
        home.findViewById(R.id.user_name).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        // Resolved through the package manager instead of read from getComponent, so the check
        // holds whatever form the intent takes.
        assertEquals("com.jalnelix.login.ui.activity.WdLoginActivity",
                app.getPackageManager().resolveActivity(login, 0).activityInfo.name);
    }
}
