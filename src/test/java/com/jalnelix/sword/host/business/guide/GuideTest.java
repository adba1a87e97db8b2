package com.jalnelix.sword.host.business.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.util.AutoBackIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<GuideActivity> controller;

    private GuideActivity startGuide() {
        Intent intent = JumpNavigator.getJumpIntent(app,
                JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_config", "allow_pass", "guide_path", "home"));
        controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        return controller.get();
    }

    /** What the system's input method settings do when the user ticks the keyboard. */
    private void enableKeyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), "com.jalnelix.sword.keyboard.WDIMEService", "Sword", null)));
    }

    @Test
    public void guideEnablesAndPicksTheKeyboardThenOpensHome() throws Exception {
        GuideActivity guide = startGuide();
        Button enable = guide.findViewById(R.id.ime_enable);
        Button pick = guide.findViewById(R.id.ime_switch);
        assertEquals("去勾选", enable.getText().toString());

        enable.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        Intent autoBack = shadowOf(app).getNextStartedService();
        assertEquals(AutoBackIntentService.class.getName(), autoBack.getComponent().getClassName());

        // the keyboard is ticked in the settings; the service brings the guide back
        enableKeyboard();
        Robolectric.buildIntentService(AutoBackIntentService.class, autoBack).create().startCommand(0, 1);
        Intent back = null;
        for (int i = 0; i < 100 && back == null; i++) {
            Thread.sleep(20);
            back = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(back);
        assertEquals(GuideActivity.class.getName(), back.getComponent().getClassName());

        controller.pause().resume();
        assertEquals("已勾选", enable.getText().toString());
        assertEquals("去切换", pick.getText().toString());

        pick.performClick();
        // the user picks it in the system's picker
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.jalnelix.sword.keyboard.WDIMEService");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已切换", pick.getText().toString());

        guide.findViewById(R.id.ime_finish).performClick();
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(Uri.parse("vdsword://kd/home"), home.getData());
        assertEquals("com.jalnelix.sword.host.business.home.HomeActivity", home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aKeyboardAlreadySetUpSkipsTheGuide() {
        enableKeyboard();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.jalnelix.sword.keyboard.WDIMEService");
        // finished in onCreate: Android goes on to onDestroy, not onResume
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, JumpNavigator.getJumpIntent(app,
                JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_path", "home"))).create().get();
        assertTrue(guide.isFinishing());
        assertEquals(Uri.parse("vdsword://kd/home"), shadowOf(guide).getNextStartedActivity().getData());
    }

    @Test
    public void notSetYetIsOfferedOnlyWhenTheRouteAllowsPassing() {
        GuideActivity guide = startGuide();
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.view_ime_guide_not_set_yet).getVisibility());
        GuideActivity strict = Robolectric.buildActivity(GuideActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("keyboard/home"))).setup().get();
        assertEquals(android.view.View.GONE, strict.findViewById(R.id.view_ime_guide_not_set_yet).getVisibility());
    }
}
