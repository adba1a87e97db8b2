/*
 * Covers the data report setting screen and DataReportService. Switching on starts the service,
 * which posts a foreground notification built from the gateway's home index, and switching off
 * sends a start that stops it. Service starts are read from the shadow application and replayed
 * into a ServiceController by hand, because Robolectric only records them. The notification_flag
 * extra tells the service what to do: 1 when the screen keeps a running report going, 2 from the
 * refresh tip, and 3 to stop. A GatewayServer is started for each test and stopped after it.
 */
package com.jalnelix.sword.host.business.datareport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.home.HomeTest;
import com.jalnelix.sword.host.business.market.config.AppStoreSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;


/**
 * The notification bar's data report: switched on in its setting screen, kept up to date by the
 * foreground service from the gateway's home index.
 */
@RunWith(RobolectricTestRunner.class)
public class DataReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Only the server is kept, so tearDown can stop it.
        server = new SignedInGateway(false).server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The service as Android creates it for the screen's start and bind. */
    private ServiceController<DataReportService> service() {
        // The service is created once. Binding its own binder under its component name lets the
        // screen's bind reach this instance, which is how the service tells the screen the switch
        // is done.
        ServiceController<DataReportService> service = Robolectric.buildService(DataReportService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataReportService.class),
                service.get().onBind(null));
        return service;
    }

    /** Taps the switch of the setting screen; returns the service start it asked for. */
    private Intent switchReport(DataReportSettingActivity screen) {
        StartTest.press(screen.findViewById(R.id.ime_data_report_setting_btn));
        // getNextStartedService returns the oldest start not yet read. Callers must read or clear
        // any earlier start first.
        return shadowOf(app).getNextStartedService();
    }

    private static String text(Notification notification, int id) {
        // contentView is a RemoteViews; applying it inflates a real view with the values set, and
        // only that view can be read.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchedOnTheReportShowsTheShopsFiguresInTheNotificationBar() throws Exception {
        HomeTest.signIn(app);
        DataReportSettingActivity screen = Robolectric.buildActivity(DataReportSettingActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/data_report"))).setup().get();
        StartTest.screenshot(screen, "data-report-setting");
        ServiceController<DataReportService> service = service();
        Intent start = switchReport(screen);
        // The recorded start is delivered with flags 0 and startId 1.
        service.withIntent(start).startCommand(0, 1);
        // The service fetches the index asynchronously, so the notification is awaited instead of
        // read at once.
        HomeTest.await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // the last three figures of the home index
        assertEquals("To pay", text(shown, R.id.ime_data_report_notification_item_title1));
        assertEquals("Goods on sale", text(shown, R.id.ime_data_report_notification_item_title3));
        assertTrue(text(shown, R.id.ime_data_report_notification_right_tip).startsWith("最后刷新时间"));
        // a figure touched opens its page; the tip touched refreshes
        View bar = shown.contentView.apply(app, new FrameLayout(app));
        StartTest.screenshot(bar, "data-report-notification");
        // Clearing the recorded starts makes the next read return the tip's start and not the
        // switch's.
        shadowOf(app).clearStartedServices();
        bar.findViewById(R.id.ime_data_report_notification_item1).performClick();
        assertEquals("vdsword://kd/setting/order", shadowOf(app).getNextStartedActivity().getDataString());
        bar.findViewById(R.id.ime_data_report_notification_item4).performClick();
        // Touching the tip must ask the service to refresh with flag 2.
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("notification_flag", -1));
        // the service told the screen, which keeps the setting and closes
        assertTrue(AppStoreSettings.getFlag(app, "plugin_data_report"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signedOutTheServiceShowsTheSignInPromptThatOpensHome() throws Exception {
        DataReportSettingActivity screen = Robolectric.buildActivity(DataReportSettingActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/data_report"))).setup().get();
        ServiceController<DataReportService> service = service();
        Intent start = switchReport(screen);
        // signed out the screen takes the switch as done at once
        assertTrue(AppStoreSettings.getFlag(app, "plugin_data_report"));
        assertTrue(screen.isFinishing());

        // Signed out, the foreground notification is a prompt whose content intent opens
        // HomeActivity with the login action.
        service.withIntent(start).startCommand(0, 1);
        Notification prompt = shadowOf(service.get()).getLastForegroundNotification();
        Intent opens = shadowOf(prompt.contentIntent).getSavedIntent();
        assertEquals("com.wdime.notification.login", opens.getAction());
        assertEquals("com.jalnelix.sword.host.business.home.HomeActivity", opens.getComponent().getClassName());
    }

    @Test
    public void switchingOffStopsTheServiceAndClearsTheSetting() {
        // With the setting already on, the screen starts the service with flag 1 as it is created.
        AppStoreSettings.setFlag(app, "plugin_data_report", true);
        DataReportSettingActivity screen = Robolectric.buildActivity(DataReportSettingActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/data_report"))).setup().get();
        // the screen keeps the running report's service going
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("notification_flag", -1));
        // The next tap switches the report off and sends a start with flag 3.
        Intent stop = switchReport(screen);
        assertEquals(3, stop.getIntExtra("notification_flag", -1));

        // Delivering the stop start must clear the setting and make the service stop itself.
        ServiceController<DataReportService> service = Robolectric.buildService(DataReportService.class, stop).create().startCommand(0, 1);
        assertFalse(AppStoreSettings.getFlag(app, "plugin_data_report"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
