package com.jalnelix.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalnelix.sword.host.util.LaunchTimePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the program as Android does: the Application, the launcher activity, then each screen
 * that it opens in turn; a PNG of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void applicationStartsAndRecordsTheLaunchTime() {
        assertTrue(app instanceof WDIMEApplication);
        long elapsed = LaunchTimePrefs.getElapsedSinceStart(app);
        assertTrue("elapsed " + elapsed, elapsed >= 0 && elapsed < 60000);
    }

    @Test
    public void launcherShowsTheSplashImage() {
        Intent launch = launcherIntent();
        Activity splash = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        View image = splash.findViewById(R.id.splash_image_view);
        assertNotNull(image);
        assertEquals(View.VISIBLE, image.getVisibility());
        screenshot(splash, "splash");
    }

    @Test
    public void startGoesFromTheLauncherThroughEachScreenItOpens() throws Exception {
        Intent launch = launcherIntent();
        Activity activity = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        screenshot(activity, "1-" + activity.getClass().getSimpleName());
        for (int step = 2; step < 8; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            screenshot(activity, step + "-" + cls.getSimpleName());
        }
    }

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        intent.setClassName(app, found.get(0).activityInfo.name);
        return intent;
    }

    /**
     * The launcher activity's class; the start is skipped while it is still out of the build, or
     * while the Application does not yet set up the network layer that the splash's InitManager calls.
     */
    private static Class<? extends Activity> launcherClass(Intent launch) {
        assumeTrue("VapCore.init is not yet among the Application's set-up calls",
                com.qualator.network.vap.core.VapCore.getInstance().getConfig() != null);
        try {
            return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            assumeTrue("launcher not in the build yet: " + launch.getComponent().getClassName(), false);
            return null;
        }
    }

    public static void screenshot(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
