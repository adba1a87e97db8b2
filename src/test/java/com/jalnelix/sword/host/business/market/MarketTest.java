package com.jalnelix.sword.host.business.market;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The plugin market against the stand-in gateway: the list it serves, a plugin added to the
 * seller's keyboard tools and removed again.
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

    private JSONObject plugin(long pid) throws Exception {
        return gateway.server.getData().getJSONArray("plugins").getJSONObject((int) pid - 1);
    }

    @Test
    public void thePluginListComesFromTheServerAndAPluginIsAddedAndRemoved() throws Exception {
        Intent open = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("plugin/list"));
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class, open).setup().get();
        final RecyclerView list = market.findViewById(R.id.rec_market_list_content);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("Bargain", ((TextView) list.getChildAt(1).findViewById(R.id.txt_market_title)).getText().toString());

        final Button install = list.getChildAt(1).findViewById(R.id.btn_market_install);
        // taps closer than 500 ms apart count once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        install.performClick();
        waitFor(() -> plugin(2).getBooleanValue("enable"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        install.performClick();
        waitFor(() -> !plugin(2).getBooleanValue("enable"));
        assertTrue(plugin(1).getBooleanValue("enable"));
    }
}
