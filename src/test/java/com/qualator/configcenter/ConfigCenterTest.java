/*
 * Checks the config-centre flow. The test raises the gateway's configVersion, sets a config value
 * and makes an ordinary gateway call. ConfigManager is then expected to fetch the new config, tell
 * the key's listener on the main looper, serve the value to readers and record the new version.
 * Each test uses a SignedInGateway's server, which tearDown stops.
 */
package com.qualator.configcenter;

import android.os.Looper;

import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config centre as the app runs it: each gateway answer carries the gateway's config
 * version; a newer one than the app holds makes ConfigManager fetch appconf.getConfig, hand the
 * values to its listeners and keep them for its readers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {

    /**
     * Its data holds configVersion and the config object that the fetch returns.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Only the gateway's server is kept, so tearDown can stop it.
        server = new SignedInGateway(false).server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Any gateway call; the config centre only reads the version its answer carries. */
    private void callGatewayAfterTheFetchPause() throws InterruptedException {
        // The 600 ms sleep is the pause the method name refers to, taken before the call whose
        // answer carries the version.
        Thread.sleep(600);
        // The callbacks are empty because the result is not used, only the version the answer
        // carries.
        VapCore.getInstance().createService(SwordVapApi.class).getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse object) {
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
            }
        });
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 s, idling the main looper so listener
     * calls posted there run. It returns whatever the reference holds at the end, so a failing
     * assert shows what was heard; expected must not be null, since equals is called on it.
     */
    private static Object await(AtomicReference<Object> ref, Object expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(ref.get()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void newerGatewayVersionFetchesTheConfigForListenersAndReaders() throws Exception {
        final AtomicReference<Object> heard = new AtomicReference<>();
        // The listener is registered before the version changes, so it hears the fetch.
        ConfigManager.getInstance().addListener("ut_upload_interval", (key, value) -> heard.set(value));
        // The current time in milliseconds serves as a version larger than the ones used before
        // it.
        long newer = System.currentTimeMillis();
        server.getData().put("configVersion", newer);
        server.getData().getJSONObject("config").put("ut_upload_interval", "30");

        callGatewayAfterTheFetchPause();
        assertEquals("30", await(heard, "30"));
        // fetchAsync returns a future, and get() blocks until the stored value is available.
        assertEquals("30", ConfigManager.getInstance().fetchAsync("ut_upload_interval", String.class, null).get());
        // The cached version is the gateway's number written as a string.
        assertEquals(String.valueOf(newer), ConfigManager.getInstance().getClientKeyCacheVersion());
    }
}
