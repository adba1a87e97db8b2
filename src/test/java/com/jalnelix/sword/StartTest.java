/*
 * Starts the app under Robolectric with native graphics and walks its first screens. setUp runs a
 * local GatewayServer, saves its base URL (under a host name) and its DNS server setting, and sets
 * VapCore up again so those settings are read. It then waits until httpdns has cached that host.
 * The tests check the Application, the manifest's activities and the launcher, then follow the
 * screens in order: next() builds each one from the Intent its predecessor started, and
 * screenshot() writes a 1080×1920 PNG per step. The static helpers press, shownAtSize and
 * screenshot are also used by AlbumTest.
 */
package com.jalnelix.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.host.business.guide.GuideActivity;
import com.jalnelix.sword.host.business.home.HomeActivity;
import com.jalnelix.sword.host.business.inputcenter.InputCenterActivity;
import com.jalnelix.sword.host.business.usage.UsageActivity;
import com.jalnelix.sword.host.util.LaunchTimePrefs;
import com.qualator.httpdns.config.DnsConfig;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.env.Environments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Starts the program as Android does: the Application, the launcher activity, then each screen
 * that it opens in turn as the user goes on (usage, the keyboard guide, home, the input center),
 * against the stand-in gateway on 127.0.0.1, reached by its host name through httpdns; a PNG of each
 * screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * The application Robolectric created for this test; setUp takes it, and the tests and
     * launcherIntent read its package manager, preferences and content resolver.
     */
    private Application app;

    /**
     * Started in setUp and stopped in tearDown; its data is the JSON loaded from
     * stubs/gateway-data.json, which setUp edits in place before the screens ask for it.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the shop's gateway: the stand-in on this machine, and the settings that point the app at
        // it by its host name and httpdns at its resolve service, taken up as a restart after the
        // switch takes them up (the Application's start runs out first)
        server = new GatewayServer(new File("stubs/gateway-data.json"));
        // Appends an enabled plugin whose url is the input-center route; the start test later
        // finds this entry on the home screen's assistant list by the same name and clicks it.
        server.getData().getJSONArray("plugins").add(JSON.parseObject(
                "{\"pid\": 9, \"name\": \"微店输入法\", \"url\": \"vdsword://kd/keyboard/inputcenter\", \"enable\": true}"));
        // Lets the main-looper work queued by the Application's start run out before the settings
        // are written and VapCore is set up again.
        shadowOf(Looper.getMainLooper()).idle();
        // start(0) returns the base URL the server answers on; its authority (host and port)
        // becomes the DNS server setting below.
        String base = server.start(0);
        // The base URL keeps its port and path but swaps the loopback host for a name, so requests
        // reach the server only through httpdns; commit writes synchronously, so init on the next
        // line already sees both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Environments.KEY_BASE_URL, base.replace("127.0.0.1", "vap.gw.example"))
                .putString(DnsConfig.KEY_SERVER, Uri.parse(base).getAuthority()).commit();
        // Sets VapCore up again with its current config so it rereads the base URL saved just
        // above.
        VapCore.getInstance().init(app, VapCore.getInstance().getConfig());
        // httpdns resolves the name at the gateway once; every later call takes its cached answer
        for (int i = 0; i < 400 && CoreDNS.getInstance().getDomain("vap.gw.example") == null; i++) {
            // Up to 400 rounds of 25 ms, about 10 s, until CoreDNS holds an answer for the host;
            // if it never does, the loop simply ends and setUp does not fail here.
            Thread.sleep(25);
        }
        // Emptying the hosts table once the answer is cached means a second resolve at the server
        // would find no host, so the flow below relies on the cached answer alone.
        server.getData().getJSONObject("hosts").clear();
    }

    @After
    public void tearDown() {
        // Every test gets its own server, loaded fresh from the file, so stopping it here leaves
        // nothing behind for the next one.
        server.stop();
    }

    @Test
    public void applicationStartsAndRecordsTheLaunchTime() {
        // The Application Robolectric built from the manifest must be WDIMEApplication.
        assertTrue(app instanceof WDIMEApplication);
        long elapsed = LaunchTimePrefs.getElapsedSinceStart(app);
        // Accepts 0 up to just under 60000 ms, one minute, which leaves room for setUp's DNS wait
        // of up to about 10 s.
        assertTrue("elapsed " + elapsed, elapsed >= 0 && elapsed < 60000);
    }

    @Test
    public void everyActivityTheManifestDeclaresIsInTheBuild() throws Exception {
        // Loads every activity class the manifest declares; Class.forName throws
        // ClassNotFoundException for a declared name with no class in the build, and that fails
        // the test.
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            Class.forName(activity.name);
        }
    }

    @Test
    public void launcherShowsTheSplashImage() throws Exception {
        Intent launch = launcherIntent();
        // setup() runs create, start, postCreate, resume and visible, so the splash view is laid
        // out and visible as on a device.
        Activity splash = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        View image = splash.findViewById(R.id.splash_image_view);
        assertNotNull(image);
        assertEquals(View.VISIBLE, image.getVisibility());
        screenshot(splash, "splash");
    }

    @Test
    public void startGoesFromTheLauncherThroughUsageAndTheGuideToHomeAndTheInputCenter() throws Exception {
        Intent launch = launcherIntent();
        Activity activity = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        screenshot(activity, "1-" + activity.getClass().getSimpleName());
        // A null shot skips a second PNG, since the launcher screen was already captured just
        // above.
        activity = next(activity, UsageActivity.class, null);
        // each usage page shows its animation (placeholders: goods orange, orders blue)
        ViewPager pages = activity.findViewById(R.id.vp_usage_content);
        // Page 0 is compared at once; shownColour blocks until its middle pixel is fully opaque,
        // so a fade still running cannot give a blended colour.
        assertEquals(Color.rgb(245, 166, 35), shownColour(pages));
        screenshot(activity, "2-UsageActivity");
        // Switching to page 1 starts that page's own fade, which shownColour waits out in turn.
        pages.setCurrentItem(1);
        assertEquals(Color.rgb(74, 144, 226), shownColour(pages));
        screenshot(activity, "2-UsageActivity-orders");
        assertEquals("立即使用", ((TextView) activity.findViewById(R.id.btn_usage_use)).getText().toString());

        // The use button is what starts the guide; next() then checks that the started Intent
        // names GuideActivity.
        activity.findViewById(R.id.btn_usage_use).performClick();
        activity = next(activity, GuideActivity.class, "3");

        // the user ticks the keyboard in the system's input method settings, then picks it
        activity.findViewById(R.id.ime_enable).performClick();
        // Enable only records the settings Intent, so the test plays the user's part afterwards by
        // listing the keyboard as enabled.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The enabled list holds only this package's WDIMEService, which is the entry the guide's
        // enabled check looks for (see AndroidUtilsTest).
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), "com.jalnelix.sword.keyboard.WDIMEService", "Sword", null)));
        // Switch is clicked once the keyboard counts as enabled; the default is then written to
        // Settings.Secure, as the system picker would write it.
        activity.findViewById(R.id.ime_switch).performClick();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.jalnelix.sword.keyboard.WDIMEService");
        // The broadcast the system sends when the input method changes lets the guide check its
        // state again; idling delivers it on the main looper before the screenshot.
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "3-GuideActivity-done");
        activity.findViewById(R.id.ime_finish).performClick();
        activity = next(activity, HomeActivity.class, "4");

        // the seller's own keyboard entry on the assistant tab leads to the input center
        RecyclerView plugins = activity.findViewById(R.id.rec_home_assistant_plugin);
        // Up to 400 rounds of 25 ms for the assistant list to hold at least 3 items, idling each
        // round so the network answer reaches the adapter; the loop ends quietly if the count
        // never arrives.
        for (int i = 0; i < 400 && plugins.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(activity, "4-HomeActivity");
        View entry = null;
        // Only children already attached to the RecyclerView are scanned, and a later match
        // replaces an earlier one.
        for (int i = 0; i < plugins.getChildCount(); i++) {
            TextView title = plugins.getChildAt(i).findViewById(R.id.txt_assistant_title);
            if ("微店输入法".equals(title.getText().toString())) {
                entry = plugins.getChildAt(i).findViewById(R.id.flayout_assistant);
            }
        }
        entry.performClick();
        // The plugin's route opens GuideActivity, and that screen starts InputCenterActivity in
        // turn, so the last next() reads the guide's started Intent.
        activity = next(activity, GuideActivity.class, null);
        next(activity, InputCenterActivity.class, "5");
    }

    /** The screen the last one opened, started as Android starts it (and shown in a PNG). */
    private static Activity next(Activity from, Class<? extends Activity> expected, String shot) {
        // Moves the main looper's clock 4 s forward so work posted with a delay of up to 4 s, and
        // any activity start it makes, has run before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // getNextStartedActivity removes the oldest recorded start; when none was recorded it
        // returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Only create() runs at first, so the isFinishing check below can choose between the rest
        // of the lifecycle and none of it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, next).create();
        Activity activity = controller.get();
        // a screen that finishes in onCreate goes on to onDestroy, as on Android, not onResume
        if (!activity.isFinishing()) {
            // postCreate(null) stands for a start with no saved state.
            controller.start().postCreate(null).resume().visible();
        }
        if (shot != null) {
            screenshot(activity, shot + "-" + expected.getSimpleName());
        }
        return activity;
    }

    /** The colour at the middle of the pager's current page, once its image has faded in. */
    private static int shownColour(ViewPager pages) throws InterruptedException {
        // The child at the current item's index is taken as that item's page.
        View page = pages.getChildAt(pages.getCurrentItem());
        // A new ARGB_8888 bitmap is fully transparent, so the loop below always draws the page at
        // least once.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // >>> 24 takes the alpha byte; the loop stops at 255, fully opaque, or after 200 rounds,
        // each of 20 ms real sleep plus 50 ms of looper time, about 10 s of fade.
        for (int i = 0; i < 200 && (bitmap.getPixel(page.getWidth() / 2, page.getHeight() / 2) >>> 24) < 255; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.draw(new Canvas(bitmap));
        }
        // Returns the last middle pixel drawn, which is still translucent only when the loop ran
        // out.
        return bitmap.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    private Intent launcherIntent() {
        // Limiting the query to this package keeps other apps' launchers out of the result.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Fails unless exactly one activity answers MAIN/LAUNCHER.
        assertEquals(1, found.size());
        // The explicit component lets launcherClass load the class and Robolectric build it from
        // this same Intent.
        intent.setClassName(app, found.get(0).activityInfo.name);
        return intent;
    }

    private static Class<? extends Activity> launcherClass(Intent launch) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Shown on the screen at a size a finger can touch: 24dp at least each way. */
    public static boolean shownAtSize(View view) {
        // 24 dp in pixels; at a density of 3 this is 72 px. isShown also needs the view and every
        // ancestor to be visible and attached.
        float min = 24 * view.getResources().getDisplayMetrics().density;
        return view.isShown() && view.getWidth() >= min && view.getHeight() >= min;
    }

    /** Presses the control as a user can: shown at a size and enabled. */
    public static void press(View control) {
        // Idles first so posted layout and state changes have landed before size and enabled are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not pressable: " + control, shownAtSize(control) && control.isEnabled());
        control.performClick();
    }

    public static void screenshot(Activity activity, String name) {
        // The decor view covers the whole window, so the PNG shows the screen as laid out around
        // its content.
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View decor, String name) {
        // Idles so pending looper work has reached the views before they are measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // Fixed at 1080×1920 px and measured EXACTLY, so every PNG has the same size whatever the
        // emulated display is.
        int width = 1080;
        int height = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists; the result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write failure fails the test as an AssertionError carrying the cause.
            throw new AssertionError(e);
        }
    }
}
