/*
 * Starts a fresh SignedInGateway for each test and watches what reaches its collector through its
 * data map. The collected helper polls that map while running both real threads and the main
 * looper. The first test sends one event and then a crash, which is replayed when the crash helper
 * starts again. The second test stops the gateway, sends two batches of 8 events, and then
 * restarts everything on Wi-Fi.
 */
package com.jalnelix.android.lib.ut;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics as the Application starts it (WDUT.init): events go to the gateway's collector
 * (vdash.utCollector), and what it can't take is kept (a crash; events in ut.db) and sent when
 * analytics starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setUp is also called from within the second test to start a new gateway; tearDown stops
        // whichever one the field holds last.
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Waits for the text at the collector; a null text just lets the uploads run for a second. */
    private boolean collected(String text) throws InterruptedException {
        // A null text runs 40 rounds of 25 ms sleep plus 25 ms of looper time, about 1 s, and
        // returns false. A text allows up to 400 rounds, about 10 s. Each round both sleeps so
        // worker threads run and advances the main clock so posted work runs.
        for (int i = 0; i < (text == null ? 40 : 400); i++) {
            Object events = gateway.data().get("events");
            if (events != null && text != null && events.toString().contains(text)) {
                return true;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return false;
    }

    @Test
    public void eventsGoToTheCollectorAndACrashIsSentWhenAnalyticsStartsAgain() throws Exception {
        WDUT.fastCommitEvent(new UtEvent.Builder().setPage("Page_Share").setAction("wx").setEventId(2101));
        assertTrue(collected("Page_Share"));

        // Calling the default handler directly plays a crash without throwing in the test thread.
        // ProcessPerTest has Robolectric install a default handler, so the handler chain ends
        // there and not in a JVM exit.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("keyboard crashed"));
        // Initialising the crash helper again stands for the next start, at which the kept crash
        // is sent.
        JalneLixCrashHelper.getInstance().init(app);
        // the record names the exception; its stack travels base64-encoded
        assertTrue(collected("IllegalStateException"));
    }

    @Test
    public void eventsTheCollectorMissedTwiceAreKeptInUtDbAndSentAtTheNextStartOnWifi() throws Exception {
        gateway.stop();
        // a batch is 8 events off Wi-Fi: the first fails into memory, and failing again with the
        // second batch it goes to ut.db. Records are built on a pool and the start's first-run event
        // (1001) is queued too, so which Kept events fill the first batch is not fixed.
        for (int i = 0; i < 16; i++) {
            WDUT.commitEvent(new UtEvent.Builder().setPage((i < 8 ? "Kept_" : "Later_") + i).setEventId(2101));
            // True at i = 7 and i = 15, so after each batch of 8 events the uploads get about a
            // second to fail against the stopped gateway.
            if (i % 8 == 7) {
                collected(null);
            }
        }
        // the collector is back, the phone on Wi-Fi, and analytics starts again
        setUp();
        // The arguments are detailed state null, type Wi-Fi, subtype 0, available, connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WDUT.init is given the configuration already held, as at a new start, and must report
        // success.
        assertTrue(WDUT.init(WDUT.getStatConfiguration()));
        assertTrue(collected("Kept_"));
    }
}
