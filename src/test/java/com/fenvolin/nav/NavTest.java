package com.fenvolin.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMEJumpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavTest {

    /** Each route the code builds, with the screen the manifest's filters give it. */
    private static final String[][] ROUTES = {
            {"home", "host.business.home.HomeActivity"},
            {"usage", "host.business.usage.UsageActivity"},
            {"keyboard/home", "host.business.guide.GuideActivity"},
            {"keyboard/inputcenter", "host.business.inputcenter.InputCenterActivity"},
            {"keyboard/toolbar", "host.business.mine.CustomTabActivity"},
            {"keyboard/usefulWord/category", "host.business.usefulword.UsefulWordActivity"},
            {"setting/useful_word_editor", "host.business.usefulword.UsefulWordEditorActivity"},
            {"setting/cloud_image_album", "host.business.album.AlbumListActivity"},
            {"setting/cloud_image_list", "host.business.album.ImageGridActivity"},
            {"plugin/list", "host.business.market.MarketListActivity"},
            {"plugin/detail", "host.business.market.MarketBaseActivity"},
            {"fast_order", "keyboard.business.fastorders.WDIMEFastOrdersActivity"},
            {"setting/fast_order", "host.business.assistant.FastOrderSettingActivity"},
            {"jump", "common.util.WDIMEJumpActivity"},
    };

    @After
    public void tearDown() {
        // Resets Nav's transition to 0, 0 after every test, because the value is set on Nav itself
        // rather than on a test instance.
        Nav.setTransition(0, 0);
    }

    @Test
    public void everyRouteTheCodeBuildsReachesItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Each route is turned into a URL and resolved without starting anything. The route name
        // is the assertion message, so a failure names the route. Class names in ROUTES omit the
        // com.jalnelix.sword. prefix that is added here.
        for (String[] route : ROUTES) {
            Intent intent = JumpNavigator.getJumpIntent(context, JumpNavigator.buildJumpUrl(route[0]));
            assertNotNull(route[0], intent);
            assertEquals(route[0], "com.jalnelix.sword." + route[1], intent.getComponent().getClassName());
        }
    }

    @Test
    public void openUrlStartsTheScreenWithTheQueryAndExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("id", "7");
        // The URL carries guide_path=home as a query. The bundle's id=7 must arrive as an extra,
        // while the query stays in the intent's data string.
        String url = JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_path", "home");
        assertTrue(JumpNavigator.openUrlWithBundle(activity, url, bundle));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalnelix.sword.host.business.guide.GuideActivity", started.getComponent().getClassName());
        assertEquals("vdsword://kd/keyboard/home?guide_path=home", started.getDataString());
        assertEquals("7", started.getStringExtra("id"));
    }

    @Test
    public void requestCodeStartsForResultAndNonActivityContextsGetANewTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(JumpNavigator.openUrlWithRequestCode(activity, JumpNavigator.buildJumpUrl("plugin/list"), 1001));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, forResult.requestCode);

        Context app = RuntimeEnvironment.getApplication();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from an Application
        // context, so the started intent must carry that flag.
        assertTrue(JumpNavigator.openUrl(app, JumpNavigator.buildJumpUrl("home")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unknownRoutesAndStoppedNavigationOpenNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both opening the URL and resolving it with noFallback must give nothing for a URI no
        // filter matches, and a null context is refused as well.
        assertFalse(JumpNavigator.openUrl(activity, JumpNavigator.buildJumpUrl("no/such/page")));
        assertNull(Nav.from(activity).noFallback().intentForUri("vdsword://kd/no/such/page"));
        assertFalse(JumpNavigator.openUrl(null, JumpNavigator.buildJumpUrl("home")));

        // The interceptor returns false only for the /about path. Opening that route must then
        // return false and start nothing.
        Nav.addInterceptor(new Nav.Interceptor() {
            @Override
            public boolean intercept(Intent intent) {
                return !"/about".equals(intent.getData().getPath());
            }
        });
        assertFalse(JumpNavigator.openUrl(activity, JumpNavigator.buildJumpUrl("about")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webLinksWithTheAppsCategoryOpenInTheAppsWebView() {
        Context context = RuntimeEnvironment.getApplication();
        // With the app's WEB category, an https URL outside the vdsword scheme must resolve to the
        // app's WebViewActivity.
        Intent intent = Nav.from(context).withCategory("com.jalnelix.sword.category.WEB").intentForUri("https://pages.example/info/privacy.html");
        assertEquals("com.jalnelix.sword.host.business.webview.WebViewActivity", intent.getComponent().getClassName());
    }

    @Test
    public void jumpScreenForwardsTheRealJumpUrlToTheSellerAppOrItsMarketPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // openRealJumpUrl starts WDIMEJumpActivity, and that intent is replayed twice. The first
        // time no app handles kdweidian, so the jump screen must open the seller app's market page
        // and finish. The second time runs after such an app is installed.
        assertTrue(JumpNavigator.openRealJumpUrl(activity, "kdweidian://order/list"));
        Intent toJump = shadowOf(activity).getNextStartedActivity();
        WDIMEJumpActivity jump = Robolectric.buildActivity(WDIMEJumpActivity.class, toJump).setup().get();
        assertEquals("market://details?id=com.fenvolin.weishop", shadowOf(jump).getNextStartedActivity().getDataString());
        assertTrue(jump.isFinishing());

        // Installs the seller package with a main activity whose filter takes VIEW, DEFAULT and
        // the kdweidian scheme, so the same URL now has a handler.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo seller = new PackageInfo();
        seller.packageName = "com.fenvolin.weishop";
        shadowOf(pm).installPackage(seller);
        ComponentName main = new ComponentName("com.fenvolin.weishop", "com.fenvolin.weishop.MainActivity");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kdweidian");
        shadowOf(pm).addIntentFilterForActivity(main, filter);

        jump = Robolectric.buildActivity(WDIMEJumpActivity.class, toJump).setup().get();
        Intent forwarded = shadowOf(jump).getNextStartedActivity();
        // Resolving through the package manager accepts the forwarded intent whether it names the
        // component or leaves that to the filter. The original URL must be kept as the intent's
        // data.
        assertEquals(main.getClassName(), pm.resolveActivity(forwarded, 0).activityInfo.name);
        assertEquals("kdweidian://order/list", forwarded.getDataString());
    }
}
