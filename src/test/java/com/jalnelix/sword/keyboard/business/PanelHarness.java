/*
 * Sets up the panel tests' world in a fixed order: the gateway server is loaded from its JSON data
 * and started, its base URL is committed to the default preferences and the network core is
 * initialised. The seller is then signed in through a password login task, and the keyboard is
 * started for a text field. The static helpers pump the main looper between short real sleeps so
 * the server's answers arrive, search view trees by text or by class, and tap or draw views. Tests
 * hold one instance each and must call stop to shut the server down.
 */
package com.jalnelix.sword.keyboard.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jalnelix.login.LoginManager;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.request.impl.PasswordLoginTask;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.RequestConfig;
import com.qualator.network.vap.core.configuration.env.Environments;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The panels' test bench: the stand-in gateway with its data file, the seller signed in through
 * the login's password task, and the keyboard started for a text field; panels open from the
 * toolbar (or the tools grid for the ids the toolbar does not carry).
 */
class PanelHarness {
    /**
     * Answers the app's gateway calls from the data file; tests edit its data or register handlers
     * before opening a panel.
     */
    final GatewayServer server;
    /** The gateway's base URL (http://127.0.0.1:port/vap); the data's images are under its /img/. */
    final String base;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startKeyboard runs; open and fieldText depend on it.
     */
    KeyboardHarness keyboard;
    WDIMEService service;

    PanelHarness() throws Exception {
        server = new GatewayServer(new File("stubs/gateway-data.json"));
        // the Application's own set-up broadcast is handled before VapCore is pointed elsewhere
        shadowOf(Looper.getMainLooper()).idle();
        // The server's base URL is both kept in base and committed synchronously to the default
        // preferences before the network core is initialised.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Environments.KEY_BASE_URL, base = server.start(0)).commit();
        VapCore.getInstance().init(app, RequestConfig.builder().build());
    }

    PanelHarness signIn() throws Exception {
        new PasswordLoginTask(app, "86", "13900000001", "tea-2026", null, false, null, null, null).execute(new TaskCallback() {
            @Override
            public void onFailure(Status status) {
                throw new AssertionError(status.getDescription());
            }

            @Override
            public void onSuccess(Object result) {
                // as the login screen hands a signed-in result on
                for (int i = 0; i < LoginManager.getInstance().loginListeners.size(); i++) {
                    LoginManager.getInstance().loginListeners.get(i).onLoginSuccess((LoginResponse) result);
                }
            }
        });
        // Polls until the login manager reports signed in, or until about three seconds of real
        // time have passed.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WDIMELoginManager.isLoggedIn();
            }
        });
        return this;
    }

    PanelHarness startKeyboard() {
        keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        service = keyboard.service;
        return this;
    }

    void stop() {
        server.stop();
    }

    /**
     * Taps the toolbar item of the panel, or for a panel the toolbar does not carry, the tools
     * grid's item and then the panel's icon in it; returns the panel, laid out.
     */
    View open(int id) {
        // The toolbar's item ids; an id's index in this list is the menu position that selectMenu
        // takes.
        List<Integer> toolbar = IconConfigStore.loadIcons().second;
        View panel;
        if (toolbar.contains(id)) {
            service.selectMenu(toolbar.indexOf(id));
            panel = service.findInputView(id);
        } else {
            // Id 1 opens the tools grid; the grid adds the requested panel as its last child,
            // which is why that child is returned.
            service.selectMenu(toolbar.indexOf(1));
            WDIMECollectionView grid = (WDIMECollectionView) service.findInputView(1);
            grid.onIconClick(id);
            panel = grid.getChildAt(grid.getChildCount() - 1);
        }
        settle(panel);
        return panel;
    }

    /**
     * Lets the gateway's answers arrive and the keyboard window lay out what changed.
     */
    static void settle(View view) {
        // Three idle rounds come to about 0.7 s of real time and 7.2 s of looper time; view is not
        // read.
        for (int i = 0; i < 3; i++) {
            idle();
        }
    }

    /**
     * Starts the screen that the app's started intent was resolved to, as Android does.
     */
    static Activity launch(Intent started) throws ClassNotFoundException {
        // The intent must name its component; that class is loaded, must be an Activity, and setup
        // takes it through to resumed and visible.
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Draws the screen under root frame by frame for half a second, so its own animations run as
     * on a display, and writes the last frame to target/screens/NAME.png (name given); returns
     * that frame.
     */
    static Bitmap snapshot(View root, String name) throws IOException {
        // root must already be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each of the 30 frames of 16 ms starts from transparent, so nothing of the frame
            // before stays under it.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
        }
        // With no name the frame is only returned, for comparing within the test.
        if (name == null) {
            return bitmap;
        }
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    static void idle() {
        // Twelve rounds, each a real 20 ms sleep for other threads followed by 200 ms of looper
        // time: 0.24 s real and 2.4 s of posted tasks in all.
        for (int i = 0; i < 12; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round; after 100 rounds (about 3 s real, 10 s
        // looper) await returns without failing and leaves the outcome to the test's own
        // assertions.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    String fieldText() {
        return keyboard.text();
    }

    /**
     * The first visible text view under root whose text holds the given text, or null.
     */
    static TextView findText(View root, String text) {
        // Invisible and gone views hide their whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A substring match, so a short label finds a view that shows a longer text; children are
        // searched depth-first in order.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the visible text under root: the view itself or its nearest ancestor that listens for
     * clicks.
     */
    static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        // Climbs to the first view with a click listener, or stops at the hierarchy's root and
        // clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(root);
    }

    /**
     * The first view of the class in any window shown (the keyboard's, its layers' and pop-ups'),
     * or null.
     */
    static <T extends View> T findShown(Class<T> type) {
        // The window manager's private list of root views, read by reflection; it holds the
        // keyboard window and any pop-ups.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Walked from the last added window, so a pop-up over the keyboard is searched before the
        // keyboard.
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = find(roots.get(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first view of the class under root, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        // root itself counts; its children are searched depth-first in order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
