/*
 * Sets the app up for screen tests against a local GatewayServer: it starts the server, saves its
 * base URL and upload host in the default preferences, and sets VapCore up again to read them.
 * Optionally it stores a login response, and it then initialises the login SDK afresh. Tests hold
 * one per run and call stop() in tearDown. The static waitFor and waitForServerImage poll the main
 * looper for answers that arrive later.
 */
package com.jalnelix.sword.host.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.qualator.network.vap.core.VapCore;
import com.qualator.upload.UploadClient;
import com.qualator.network.vap.core.configuration.env.Environments;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The stand-in gateway on this machine, the app pointed at it by its setting, and a seller signed in
 * (or, asked so, no one).
 */
public class SignedInGateway {

    /**
     * data() returns this server's live JSON, so tests both seed it and read it back to see what
     * requests changed.
     */
    public final GatewayServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public SignedInGateway() throws Exception {
        // Signed in unless asked otherwise.
        this(true);
    }

    public SignedInGateway(boolean signedIn) throws Exception {
        server = new GatewayServer(new File("stubs/gateway-data.json"));
        String base = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Environments.KEY_BASE_URL, base)
                .putString(UploadClient.KEY_HOST, base.substring(0, base.lastIndexOf('/'))).commit();
        // the Application's start has run; VapCore takes the setting when it is set up again
        shadowOf(Looper.getMainLooper()).idle();
        // Run after the idle above, so the Application's own start has finished and this setup is
        // the one that takes the saved URL.
        VapCore.getInstance().init(app, VapCore.getInstance().getConfig());
        if (signedIn) {
            LoginResponse stored = new LoginResponse();
            stored.userId = "u1001";
            stored.token = "t";
            stored.refreshToken = "r";
            stored.rawInfo = "{\"shopName\":\"Lin's Tea Shop\"}";
            // Written under login_response before the SDK is initialised below, so that
            // initialisation can find it.
            PrefsUtil.putString(app, "login_response", JSON.toJSONString(stored));
        }
        // Clearing the static instance makes initLoginSdk build a new manager instead of reusing
        // the one from the Application's start.
        LoginManager.instance = null;
        WDIMELoginManager.initLoginSdk(app);
    }

    public JSONObject data() {
        return server.getData();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each an idle then a check then 10 ms of real sleep, about 5 s in all;
        // the condition runs on the test thread right after each idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the main looper, time passing, until the view draws the stand-in server's image (its
     * placeholder.png, one colour) at its middle.
     */
    public static void waitForServerImage(View view) throws Exception {
        // Sized from the view's current layout, so the view has to be laid out before the call.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 300; i++) {
            view.draw(new Canvas(shown));
            // The colour is compared exactly and fully opaque, so a pixel still fading in or
            // blended keeps the loop going.
            if (shown.getPixel(view.getWidth() / 2, view.getHeight() / 2) == Color.rgb(106, 154, 91)) {
                return;
            }
            Thread.sleep(10);
            // Real sleep gives work off the main thread time to progress, and idleFor moves the
            // looper's clock on for posted and animated steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("the server's image is not shown");
    }

    public void stop() {
        server.stop();
    }
}
