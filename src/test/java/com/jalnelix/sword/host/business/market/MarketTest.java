/*
 * Opens the home screen against a gateway from SignedInGateway, follows the last workbench tile
 * into MarketListActivity, installs one plugin and removes another, then hands the market's result
 * back to home so its workbench reloads. Server state is read straight from the gateway's
 * "plugins" array, and waitFor polls until requests finish. The gateway is made before and stopped
 * after each test.
 */
package com.jalnelix.sword.host.business.market;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.host.business.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The plugin market against the stand-in gateway, opened from the home workbench: the list it
 * serves, one plugin added to the seller's tools and another removed, and the workbench after.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Looks a plugin up at index pid - 1, so pid 2 is index 1; this holds only while the array
     * lists pids 1, 2, 3 in order.
     */
    private JSONObject plugin(long pid) throws Exception {
        return gateway.server.getData().getJSONArray("plugins").getJSONObject((int) pid - 1);
    }

    private static String title(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aPluginAddedAndOneRemovedInTheMarketShowSoOnTheHomeWorkbench() throws Exception {
        Intent start = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("home"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, start).setup();
        final RecyclerView tools = home.get().findViewById(R.id.rec_home_assistant_plugin);
        waitFor(() -> tools.getAdapter().getItemCount() == 2);
        assertEquals("Coupons", title(tools, 0, R.id.txt_assistant_title));
        // the last tile, "add a service", opens the market for a result
        tools.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.flayout_assistant).performClick();
        // Taken as for-result so the same intent and the market's result code can be handed back
        // to home below.
        ShadowActivity.IntentForResult open = shadowOf(home.get()).getNextStartedActivityForResult();
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class, open.intent).setup().get();
        final RecyclerView list = market.findViewById(R.id.rec_market_list_content);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Measured and laid out by hand at 480 by 1600 so the list has child rows for getChildAt
        // to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("Bargain", ((TextView) list.getChildAt(1).findViewById(R.id.txt_market_title)).getText().toString());

        // taps closer than 500 ms apart count once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Each 600 ms idle keeps the taps apart. Row 1 is Bargain, which this adds; row 0's button
        // then removes the plugin already enabled.
        list.getChildAt(1).findViewById(R.id.btn_market_install).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.getChildAt(0).findViewById(R.id.btn_market_install).performClick();
        waitFor(() -> plugin(2).getBooleanValue("enable") && !plugin(1).getBooleanValue("enable"));

        market.onBackPressed();
        // Robolectric does not pass a result between activities built separately, so the market's
        // result code is given to home by hand.
        shadowOf(home.get()).receiveResult(open.intent, shadowOf(market).getResultCode(), null);
        waitFor(() -> "Bargain".equals(title(tools, 0, R.id.txt_assistant_title)));
        // The count stays 2: one plugin in and one out, beside the tile that adds a service.
        assertEquals(2, tools.getAdapter().getItemCount());
        // Ended here, as the test keeps no list of screens for tearDown.
        home.pause().stop().destroy();
    }
}
