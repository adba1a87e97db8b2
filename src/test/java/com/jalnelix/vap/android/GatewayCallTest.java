package com.jalnelix.vap.android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.common.util.vap.request.QueryOrderDeliveryInfoRequest;
import com.jalnelix.sword.common.util.vap.request.SearchItemRequest;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.configuration.env.Environments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Gateway calls made by the app's client (RpcInvoker) against the stand-in gateway, which the
 * "vap_base_url" preference points the client at. The calls carry SwordVapApi's annotations
 * (ShopApi repeats them until SwordVapApi's callback chain builds).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayCallTest {

    @RpcService("com.jalnelix.sword")
    interface ShopApi {
        @RpcMethod(scope = "keyboard", name = "index", version = "2.0")
        void getHomeIndex(ResponseCallback<HomeIndexResponse> callback);

        @RpcMethod(scope = "keyboard", name = "searchItemApi", version = "1.0")
        void searchItems(SearchItemRequest request, ResponseCallback<JSONObject> callback);

        @RpcMethod(scope = "trademanage", name = "queryOrderDeliveryInfo", version = "1.0")
        void queryOrderDeliveryInfo(QueryOrderDeliveryInfoRequest request, ResponseCallback<JSONObject> callback);
    }

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer(new File("stubs/gateway-data.json"));
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Environments.KEY_BASE_URL, server.start(0)).commit();
        VapRuntime.baseUrl = Environments.getBaseUrl(context, -1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends ShopApi.method with the request and waits for the callback. */
    private static <T> Outcome<T> call(String method, Object request, Class<T> type) throws Exception {
        RpcMethod rpc = null;
        for (Method m : ShopApi.class.getMethods()) {
            if (m.getName().equals(method)) {
                rpc = m.getAnnotation(RpcMethod.class);
            }
        }
        final Outcome<T> outcome = new Outcome<>();
        RpcInvoker.invoke(ShopApi.class.getAnnotation(RpcService.class), rpc, request,
                Collections.<String, Object>singletonMap("token", "fresh-token"),
                new ResponseCallback<T>(type) {
                    @Override
                    public void onSuccess(VapError vapError, T result) {
                        outcome.result = result;
                        outcome.done.countDown();
                    }

                    @Override
                    public void onFailure(VapError vapError, Status status) {
                        outcome.status = status;
                        outcome.done.countDown();
                    }
                });
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    static class Outcome<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        Status status;
    }

    @Test
    public void homeIndexBringsStatsComputedFromTheSellerData() throws Exception {
        Outcome<HomeIndexResponse> outcome = call("getHomeIndex", null, HomeIndexResponse.class);

        assertNull(outcome.status);
        assertEquals("Spring sale", outcome.result.banners.get(0).bannerTitle);
        assertEquals("To ship", outcome.result.stats.get(2).name);
        assertEquals("1", outcome.result.stats.get(2).value);
        assertEquals("532.00", outcome.result.stats.get(0).value);
    }

    @Test
    public void goodsSearchByKeywordPagesTheMatches() throws Exception {
        SearchItemRequest request = new SearchItemRequest();
        request.keyword = "GREEN tea";
        request.pageSize = 1;

        JSONObject first = call("searchItems", request, JSONObject.class).result;
        request.page = 2;
        JSONObject second = call("searchItems", request, JSONObject.class).result;

        assertEquals(2, first.getIntValue("size"));
        assertEquals("Longjing green tea 250g", first.getJSONArray("data").getJSONObject(0).getString("itemName"));
        assertEquals(false, first.getBooleanValue("end"));
        SearchItemResponse.SearchItem item = second.getJSONArray("data").getObject(0, SearchItemResponse.SearchItem.class);
        assertEquals("5002", item.itemId);
        assertEquals(true, second.getBooleanValue("end"));
    }

    @Test
    public void failureStatusReachesOnFailure() throws Exception {
        QueryOrderDeliveryInfoRequest request = new QueryOrderDeliveryInfoRequest();
        request.orderID = "no-such-order";

        Outcome<JSONObject> outcome = call("queryOrderDeliveryInfo", request, JSONObject.class);

        assertNull(outcome.result);
        assertEquals(404, outcome.status.getCode());
        assertEquals("orders no-such-order not found", outcome.status.getMessage());
    }

    @Test
    public void unreachableGatewayIsTheNetworkStatus() throws Exception {
        server.stop();

        Outcome<HomeIndexResponse> outcome = call("getHomeIndex", null, HomeIndexResponse.class);

        assertEquals(-100000, outcome.status.getCode());
    }
}
