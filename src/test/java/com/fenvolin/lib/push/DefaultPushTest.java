/*
 * Runs push end to end against a SignedInGateway that is started for each test and stopped after
 * it. A broadcast shaped like Getui's delivers first a client id and then a payload. The token
 * must reach the gateway, and the payload must be stored, shown as exactly one notification and,
 * on click, open the screen its "p" route names.
 */
package com.fenvolin.lib.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.feedback.WDFeedbackActivity;
import com.jalnelix.android.lib.push.impl.DefaultPushActivity;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push as the Application starts it (DefaultPush.init on PushRegistry): the Getui token goes to
 * the gateway's vpush.pushTokenUpload, a message is stored and shown as a notification, and its
 * click opens the message's route.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultPushTest {
    private Application app;
    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Sends the Getui-style broadcast with the action number and one extra, then idles the main
     * looper so the receiver has run. A String value is put as a String extra and anything else is
     * cast to byte[]; a null value takes the byte[] branch.
     */
    private void getui(int action, String key, Object value) {
        Intent intent = new Intent("com.igexin.sdk.action.sword").setPackage(app.getPackageName())
                .putExtra("action", action);
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else {
            intent.putExtra(key, (byte[]) value);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenIsUploadedAndAMessageIsShownStoredAndOpensItsRoute() throws Exception {
        // The token, and the pushId below, are made unique with nanoTime, so neither matches a
        // token or message the push code has already seen and would not pass on again.
        String token = "gt-" + System.nanoTime();
        getui(10002, "clientid", token);
        // The upload is not finished when the broadcast returns, so the test polls the gateway's
        // data until pushTypes appears.
        SignedInGateway.waitFor(() -> gateway.data().get("pushTypes") != null);
        JSONObject uploaded = ((JSONArray) gateway.data().get("pushTypes")).getJSONObject(0);
        assertEquals(token, uploaded.getString("token"));
        assertEquals(1, uploaded.getIntValue("pushType"));

        String message = "{\"pushId\":\"gt-" + System.nanoTime() + "\",\"title\":\"New feedback answer\","
                + "\"description\":\"The service answered you\",\"p\":\"vdsword://kd/feedback\"}";
        getui(10001, "payload", message.getBytes(StandardCharsets.UTF_8));
        assertTrue(PushMessageHelper.getInstance(app).hasReceived(app, new org.json.JSONObject(message)));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New feedback answer", shadowOf(shown.get(0)).getContentTitle().toString());

        Intent click = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DefaultPushActivity.class.getName(), click.getComponent().getClassName());
        DefaultPushActivity opened = Robolectric.buildActivity(DefaultPushActivity.class, click).setup().get();
        Intent route = shadowOf(opened).getNextStartedActivity();
        assertNotNull(route);
        assertEquals(WDFeedbackActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(opened.isFinishing());
    }
}
