/*
 * Checks that SwordVapApi calls made through the service proxy from VapCore reach a local gateway
 * and come back through VapCallback. Session is installed on the VapCore singleton before each
 * test and supplies the login state. It starts with an expired token; its synchronous refresh
 * swaps in a new token and counts how often it ran. Each callback writes its result into an
 * AtomicReference. await then polls that reference while idling the main looper, so results posted
 * to the main thread can arrive. Every test but the refresh test first sets the token that a
 * refresh would set.
 */
package com.qualator.network.vap.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.adaptee.LoginProvider;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.SearchItemRequest;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SwordVapApi calls made through VapCore's service proxy against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class VapCoreGatewayTest {

    private GatewayServer server;
    /**
     * Shared by setUp and the tests, which read its refresh count and change its token.
     */
    private final Session session = new Session();

    /** A signed-in seller whose token the gateway has expired until it is refreshed. */
    static class Session implements LoginProvider {
        String token = "expired-token";
        /**
         * Raised only by refreshTokenSync; the refresh test expects it to end at exactly one.
         */
        int refreshes;

        public boolean isLoggedIn(Context context) { return true; }
        public String getUserId(Context context) { return "1001"; }
        public String getSellerId(Context context) { return "1001"; }
        public String getUss(Context context) { return "uss"; }
        public boolean logout(Context context, Bundle arguments) { return true; }
        public String getAccessToken(Context context) { return token; }
        public String getRefreshToken(Context context) { return "refresh"; }
        public boolean refreshTokenSync(Context context) {
            refreshes++;
            token = "fresh-token";
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new gateway; tearDown stops it.
        server = new SignedInGateway(false).server;
        VapCore.getInstance().getAdaptee().setSession(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 1200 times with a 25 ms sleep, so it gives up after about 30 seconds and
     * returns null. Each pass idles the main looper so that tasks posted to it, such as callbacks,
     * get to run.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1200 && ref.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        final AtomicReference<HomeIndexResponse> result = new AtomicReference<>();
        VapCore.getInstance().createService(SwordVapApi.class).getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse object) {
                result.set(object);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
            }
        });

        // The call starts with the expired token, so a result shows that the refresh and the retry
        // both happened.
        assertNotNull(await(result));
        assertEquals(1, session.refreshes);
        assertEquals("Spring sale", result.get().banners.get(0).bannerTitle);
        assertEquals("532.00", result.get().stats.get(0).value);
        assertEquals("To ship", result.get().stats.get(2).name);
        assertEquals("1", result.get().stats.get(2).value);
    }

    /**
     * Records the thread that ran onSuccess, so a caller can check where callbacks are delivered.
     * It returns null if the search never succeeds.
     */
    private JSONObject searchItems(SearchItemRequest request, AtomicReference<Thread> thread) throws Exception {
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        VapCore.getInstance().createService(SwordVapApi.class).searchItems(request, new VapCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                thread.set(Thread.currentThread());
                result.set(object);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
            }
        });
        return await(result);
    }

    @Test
    public void goodsSearchByKeywordPagesTheMatchesOnTheMainThread() throws Exception {
        session.token = "fresh-token";
        SearchItemRequest request = new SearchItemRequest();
        request.keyword = "GREEN tea";
        request.pageSize = 1;
        AtomicReference<Thread> thread = new AtomicReference<>();

        // The same request object is sent twice. Only the page changes between the two calls, so
        // the keyword and page size stay the same.
        JSONObject first = searchItems(request, thread);
        request.page = 2;
        JSONObject second = searchItems(request, thread);

        // With a page size of 1, "size" reports 2 while each page holds one item. So "end" is
        // false on page 1 and true on page 2.
        assertEquals(2, first.getIntValue("size"));
        assertEquals("Longjing green tea 250g", first.getJSONArray("data").getJSONObject(0).getString("itemName"));
        assertFalse(first.getBooleanValue("end"));
        assertEquals("5002", second.getJSONArray("data").getJSONObject(0).getString("itemId"));
        assertTrue(second.getBooleanValue("end"));
        // Only the thread from the second call is still held here, because each onSuccess
        // overwrites the reference.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void otherAuthFailureGoesToOnFailureWithItsDescription() throws Exception {
        session.token = "fresh-token";
        // Replaces the home index handler with one that fails with code 2. The test expects that
        // code and its text unchanged in onFailure, with no refresh in between.
        server.register("keyboard", "index", call -> {
            throw new GatewayServer.Fail(2, 1, "signed out");
        });
        final AtomicReference<Status> status = new AtomicReference<>();
        VapCore.getInstance().createService(SwordVapApi.class).getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse object) {
            }

            @Override
            public void onFailure(Status s, VapError vapError) {
                status.set(s);
            }
        });

        assertEquals(2, await(status).getCode());
        assertEquals("signed out", status.get().getDescription());
    }

    @Test
    public void unreachableGatewayIsTheNetworkStatus() throws Exception {
        session.token = "fresh-token";
        // Stopping the server before the call leaves nothing listening. The failure must then come
        // from the client side, which the test expects as code -100000.
        server.stop();
        final AtomicReference<Status> status = new AtomicReference<>();
        VapCore.getInstance().createService(SwordVapApi.class).getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse object) {
            }

            @Override
            public void onFailure(Status s, VapError vapError) {
                status.set(s);
            }
        });

        assertEquals(-100000, await(status).getCode());
    }

    @Test
    public void callsOnLteReportTheSubtypeAsNetsubtype() throws Exception {
        session.token = "fresh-token";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile LTE link, which the client reads when it
        // builds the call context.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        final AtomicReference<JSONObject> context = new AtomicReference<>();
        // Captures the context the client sent with the call and answers with an empty object.
        server.register("keyboard", "index", call -> {
            context.set(call.context);
            return new JSONObject();
        });
        VapCore.getInstance().createService(SwordVapApi.class).getHomeIndex(new VapCallback<HomeIndexResponse>() {
            @Override
            public void onSuccess(HomeIndexResponse object) {
            }

            @Override
            public void onFailure(Status s, VapError vapError) {
            }
        });

        assertEquals("mobile", await(context).getString("network"));
        assertEquals("4g", context.get().getString("netsubtype"));
    }
}
