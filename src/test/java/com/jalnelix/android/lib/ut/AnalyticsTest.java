package com.jalnelix.android.lib.ut;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.env.Environments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics as the Application starts it (WDUT.init): events go to the gateway's collector
 * (vdash.utCollector), and the crash handler keeps a crash and sends it when analytics starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        gateway = new GatewayServer(new File("stubs/gateway-data.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Environments.KEY_BASE_URL, gateway.start(0)).commit();
        VapCore.getInstance().init(app, VapCore.getInstance().getConfig());
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private boolean collected(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Object events = gateway.getData().get("events");
            if (events != null && events.toString().contains(text)) {
                return true;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void eventsGoToTheCollectorAndACrashIsSentWhenAnalyticsStartsAgain() throws Exception {
        WDUT.fastCommitEvent(new UtEvent.Builder().setPage("Page_Share").setAction("wx").setEventId(2101));
        assertTrue(collected("Page_Share"));

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("keyboard crashed"));
        JalneLixCrashHelper.getInstance().init(app);
        // the record names the exception; its stack travels base64-encoded
        assertTrue(collected("IllegalStateException"));
    }
}
