/*
 * Starts the push SDK with the Getui and Mi channels before each test, recording what its listener
 * and token callback receive, then feeds it broadcasts shaped like each vendor's. Getui deliveries
 * carry an int action plus a clientid or payload extra; Mi deliveries carry mipush_type, content
 * and notified. The tests check that a token is reported once and that a message is stored and
 * passed on once. They also check that unreadable payloads are dropped and that a Mi notification
 * the vendor already showed is passed on only when clicked.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.mipush.MiPushChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push channels' receivers as Android delivers their broadcasts, into the push SDK the app
 * starts (PushRegistry.init does PushSdk.start with its listener and token report).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    private Context context;
    /**
     * Each entry is the push type, then "new" or "open" for isNotified false or true, then the
     * content, e.g. "GETUI new {...}", so one string comparison checks all three.
     */
    private final List<String> arrived = new ArrayList<>();
    private final List<String> clicked = new ArrayList<>();
    private final List<PushFailure> reported = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PushConfig config = new PushConfig.Builder()
                .setMessageListener(new PushMessageListener() {
                    @Override
                    public void onMessageArrived(PushConstants.PushType pushType, String content, boolean isNotified) {
                        arrived.add(pushType + (isNotified ? " open " : " new ") + content);
                    }

                    @Override
                    public void onNotificationClicked(PushConstants.PushType pushType, String content) {
                        clicked.add(pushType + " " + content);
                    }
                })
                .setTokenReportCallback(new TokenReportCallback() {
                    @Override
                    public void onReport(List<PushFailure> tokens, TokenReportInfo reportInfo, Map<String, String> params) {
                        reported.addAll(tokens);
                        // Every report is acknowledged as successful.
                        reportInfo.success();
                    }
                })
                .build();
        PushSdk.getInstance(context).start(Arrays.<IPushChannel>asList(new GetuiPushChannel(), new MiPushChannel()), config);
    }

    /**
     * Puts the action into the caller's own bundle, so a bundle reused for a later call simply has
     * its action replaced. It then broadcasts to this package and idles the main looper so the
     * receiver has run.
     */
    private void getui(int action, Bundle extras) {
        Intent intent = new Intent("com.igexin.sdk.action.sword").setPackage(context.getPackageName());
        extras.putInt("action", action);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean stored(String message) throws Exception {
        return PushMessageHelper.getInstance(context).hasReceived(context, new JSONObject(message));
    }

    @Test
    public void getuiTokenIsReportedAndAMessageIsStoredAndHandedOnOnce() throws Exception {
        Bundle token = new Bundle();
        token.putString("clientid", "gt-client-1");
        getui(10002, token);
        assertEquals(1, reported.size());
        assertEquals(PushConstants.PushType.GETUI, reported.get(0).pushType);
        assertEquals("gt-client-1", reported.get(0).token);
        assertTrue(PushStatusManager.isPushEnabled(context, PushConstants.PushType.GETUI));

        String message = "{\"pushId\":\"gt-42\",\"title\":\"New order\",\"description\":\"Order 88 paid\",\"p\":\"vdsword://kd/order\"}";
        Bundle payload = new Bundle();
        payload.putByteArray("payload", message.getBytes(StandardCharsets.UTF_8));
        // Delivered twice, the same pushId must still reach the listener only once.
        getui(10001, payload);
        getui(10001, payload);

        assertEquals(Arrays.asList("GETUI new " + message), arrived);
        assertTrue(stored(message));
    }

    @Test
    public void sameTokenAgainIsNotReportedAgainAndBadMessagesAreDropped() {
        Bundle token = new Bundle();
        token.putString("clientid", "gt-client-2");
        getui(10002, token);
        // The token bundle is reused, so this broadcast carries action 10005 with the same
        // clientid, and reported must still hold a single entry.
        getui(10005, token);
        assertEquals(1, reported.size());

        Bundle payload = new Bundle();
        payload.putByteArray("payload", "not json".getBytes(StandardCharsets.UTF_8));
        // Neither a payload that is not JSON nor a missing payload (the empty bundle carries only
        // the action) may reach the listener.
        getui(10001, payload);
        getui(10001, new Bundle());
        assertTrue(arrived.isEmpty());
    }

    @Test
    public void miPushClickOpensAMessageTheVendorAlreadyShowed() throws Exception {
        String message = "{\"pushId\":\"mi-7\",\"title\":\"Sale\",\"description\":\"Spring sale\"}";
        // With type notification_arrived and notified true, the message is stored but not passed
        // to the listener. The listener hears of it only at the click, once as clicked and once as
        // arrived marked "open".
        Intent arrivedIntent = new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(context.getPackageName())
                .putExtra("mipush_type", "notification_arrived").putExtra("content", message).putExtra("notified", true);
        context.sendBroadcast(arrivedIntent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored(message));
        assertTrue(arrived.isEmpty());

        Intent click = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("mipush_type", "notification_clicked").putExtra("content", message).putExtra("notified", true);
        context.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("XIAOMI " + message), clicked);
        assertEquals(Arrays.asList("XIAOMI open " + message), arrived);
    }
}
