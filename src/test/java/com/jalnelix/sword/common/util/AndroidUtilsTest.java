/*
 * Checks AndroidUtils' two keyboard checks against Robolectric's InputMethodManager shadow and
 * Settings.Secure. Each check is tried first with a value naming only another package, then with
 * one naming this package's WDIMEService; every setting replaces the one before it on the same
 * context.
 */
package com.jalnelix.sword.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The guide screen's two checks: our keyboard enabled in the system, and picked as default. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void keyboardCountsAsEnabledAndDefaultOnlyForThisPackage() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.other.ime", "com.other.ime.Service", "Other", null)));
        // Another package's keyboard alone does not count as ours.
        assertFalse(AndroidUtils.isInputMethodEnabled(context));
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("com.other.ime", "com.other.ime.Service", "Other", null),
                new InputMethodInfo(pkg, pkg + ".keyboard.WDIMEService", "Sword", null)));
        // This package's entry counts even in second place, so the check scans the whole list
        // rather than its first entry.
        assertTrue(AndroidUtils.isInputMethodEnabled(context));

        // DEFAULT_INPUT_METHOD holds package/class, here with the class in the short form that
        // begins with '.' and is relative to the package.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.other.ime/.Service");
        assertFalse(AndroidUtils.isDefaultInputMethod(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, pkg + "/.keyboard.WDIMEService");
        // The short form ".keyboard.WDIMEService" under this package is accepted as the app's own
        // keyboard.
        assertTrue(AndroidUtils.isDefaultInputMethod(context));
    }
}
