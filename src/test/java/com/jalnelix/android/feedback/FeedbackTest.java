/*
 * Tests the feedback screen against a SignedInGateway started for each test. The screen is opened
 * the way FeedbackManager opens it, and its list is polled until the gateway's reply arrives.
 * Sending is checked three ways: a message that is stored, a failure after the gateway stops, and
 * an empty editor.
 */
package com.jalnelix.android.feedback;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen as the keyboard's collection panel opens it: the conversation comes from
 * the gateway, and a message typed and sent is stored there and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
     * Polls until the list has at least count items, for up to 200 rounds. Each round sleeps 25 ms
     * so background work can advance, then runs 100 ms of main-looper time so posted results are
     * delivered. It returns quietly on time-out, leaving the following assertEquals to report the
     * count.
     */
    private static void await(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * FeedbackManager.open starts the activity from the Application. The intent it started is
     * taken from the shadow and the activity is built from it, so the screen gets the same extras.
     */
    private WDFeedbackActivity open() {
        FeedbackManager.getInstance().open(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WDFeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void typedFeedbackIsSentStoredAndListed() throws Exception {
        WDFeedbackActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.wdfeedback_list);
        await(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.wdfeedback_editor)).setText("Pinyin 'zhong' misses 中");
        screen.findViewById(R.id.wdfeedback_send).performClick();
        await(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first stored feedback's content must match the typed text exactly, non-ASCII
        // character included.
        JSONObject stored = (JSONObject) gateway.data().getJSONArray("feedbacks").get(0);
        assertEquals("Pinyin 'zhong' misses 中", stored.getString("content"));

        // opened again, the list holds the welcome, the message and the service's answer
        RecyclerView again = (RecyclerView) open().findViewById(R.id.wdfeedback_list);
        await(again, 3);
        assertEquals(3, again.getAdapter().getItemCount());
    }

    @Test
    public void feedbackThatFailsToSendStaysInTheEditor() throws Exception {
        WDFeedbackActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.wdfeedback_list);
        await(list, 1);

        // the network goes down before the message is sent
        gateway.stop();
        EditText editor = (EditText) screen.findViewById(R.id.wdfeedback_editor);
        editor.setText("Pinyin 'zhong' misses 中");
        screen.findViewById(R.id.wdfeedback_send).performClick();
        // Polls the same way as await, for up to 200 rounds, until any toast has been shown.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(screen.getString(R.string.wdfeedback_tip_fail), ShadowToast.getTextOfLatestToast());
        // The failure tip must be shown, and the typed text must still be in the editor.
        assertEquals("Pinyin 'zhong' misses 中", editor.getText().toString());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        WDFeedbackActivity screen = open();
        ((EditText) screen.findViewById(R.id.wdfeedback_editor)).setText("");
        screen.findViewById(R.id.wdfeedback_send).performClick();
        // Two seconds of looper time give any send a chance to run. The gateway must then hold no
        // feedbacks, either because the key is absent or because the array is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(screen.getString(R.string.wdfeedback_tip_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(gateway.data().getJSONArray("feedbacks") == null
                || gateway.data().getJSONArray("feedbacks").isEmpty());
    }
}
