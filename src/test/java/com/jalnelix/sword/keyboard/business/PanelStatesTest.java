/*
 * Each test builds its own PanelHarness and shapes the gateway's data or handlers before or after
 * sign-in. It then opens the diaries panel or the search and checks which state view appears, by
 * class, and that a known list text is absent. tearDown stops the server of whichever bench the
 * test made.
 */
package com.jalnelix.sword.keyboard.business;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchOutputView;
import com.jalnelix.sword.keyboard.business.shopdiaries.WDIMEShopDiariesEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The views a panel shows instead of its list (on the shop diaries panel): the login view while
 * signed out, the empty view when the server has none, the error view when the call fails, and a
 * retry from the error view that loads the list; a search that matches nothing shows its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelStatesTest {
    private PanelHarness bench;

    @After
    public void tearDown() {
        bench.stop();
    }

    @Test
    public void signedOutShowsTheLoginView() throws Exception {
        // The login manager is signed in and then logged out, and the wait makes sure the
        // signed-out state holds before the keyboard starts.
        bench = new PanelHarness().signIn();
        WDIMELoginManager.logout();
        PanelHarness.await(() -> !WDIMELoginManager.isLoggedIn());
        View panel = bench.startKeyboard().open(13);
        PanelHarness.await(() -> PanelHarness.find(panel, WDIMELoginView.class) != null);

        assertNotNull(PanelHarness.find(panel, WDIMELoginView.class));
        // The first diary's title stands for the list; it must not show under the login view.
        assertNull(PanelHarness.findText(panel, "Picking the spring Longjing"));
    }

    @Test
    public void noDiariesShowsTheEmptyView() throws Exception {
        bench = new PanelHarness();
        // The diaries are cleared before sign-in and keyboard start, so the panel's first call
        // gets an empty list.
        bench.server.getData().getJSONArray("diaries").clear();
        bench.signIn().startKeyboard();
        View panel = bench.open(13);

        assertNotNull(PanelHarness.find(panel, WDIMEShopDiariesEmptyView.class));
    }

    @Test
    public void searchWithoutAMatchShowsTheEmptyView() throws Exception {
        bench = new PanelHarness().signIn().startKeyboard();
        bench.open(6);
        WDIMESearchInputView input = PanelHarness.findShown(WDIMESearchInputView.class);
        // Types straight into the search input view and submits, without keys; the results view is
        // then looked for across all windows.
        input.onCommitText("puer");
        input.onEnter();
        PanelHarness.settle(input);
        WDIMESearchOutputView output = PanelHarness.findShown(WDIMESearchOutputView.class);

        assertNotNull(PanelHarness.find(output, WDIMEmptyView.class));
        // No text holding tea appears, so no goods were listed.
        assertNull(PanelHarness.findText(output, "tea"));
    }

    @Test
    public void failedCallShowsTheErrorViewAndItsRetryLoads() throws Exception {
        bench = new PanelHarness();
        bench.signIn().startKeyboard();
        // Registered after the keyboard starts and before the panel opens, so the panel's first
        // diary call fails.
        bench.server.register("ares", "shop.getShopDiary", call -> {
            throw new GatewayServer.Fail(-3, "down");
        });
        View panel = bench.open(13);
        WDIMErrorView error = PanelHarness.find(panel, WDIMErrorView.class);
        assertNotNull(error);
        assertNull(PanelHarness.findText(panel, "Picking the spring Longjing"));

        // The handler now answers with the data's diaries, so the retry from the error view's hint
        // succeeds.
        bench.server.register("ares", "shop.getShopDiary", call -> call.list("diaries"));
        error.findViewById(R.id.view_error_hint).performClick();
        // Settled so the reloaded list is drawn before the title is looked for.
        PanelHarness.settle(panel);

        assertNotNull(PanelHarness.findText(panel, "Picking the spring Longjing"));
    }
}
