/*
 * Checks that key vibration set in the feedback settings reaches the device vibrator. The settings
 * are reached through the tools grid. Vibration is switched on, its bar set to 50 and confirmed,
 * and one key tap must then vibrate for 25 ms.
 */
package com.jalnelix.sword.keyboard.business.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.widget.SeekBar;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyPressFeedbackTest {

    /** The key sound and vibration settings, opened from the keyboard's tools grid. */
    private static View feedbackSettings(KeyboardHarness kb) {
        // Selects the menu at the position of icon id 1 in the second saved icon list, so the
        // lookup follows whatever toolbar layout is stored.
        kb.service.selectMenu(IconConfigStore.loadIcons().second.indexOf(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WDIMECollectionView grid = (WDIMECollectionView) kb.service.findInputView(1);
        // Icon -3 adds the feedback settings as the grid's last child.
        grid.onIconClick(-3);
        // the grid and then the settings slide in
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return grid.getChildAt(grid.getChildCount() - 1);
    }

    private static Vibrator vibrator(KeyboardHarness kb) {
        return (Vibrator) kb.service.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void vibrationSetToHalfStrengthShakesTheKeyPress() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        View settings = feedbackSettings(kb);
        settings.findViewById(R.id.checkBox_feedback_key_vib).performClick();
        ((SeekBar) settings.findViewById(R.id.seekbar_feedback_key_vib)).setProgress(50);
        settings.findViewById(R.id.txt_feedback_ok).performClick();
        kb.idle();

        kb.tap("，");
        // The bar at 50 gives a 25 ms vibration for the tapped key.
        assertEquals(25, shadowOf(vibrator(kb)).getMilliseconds());
    }
}
