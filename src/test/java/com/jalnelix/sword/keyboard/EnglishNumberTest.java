/*
 * Checks on a password field's English layout that one shift capitalises a single letter, two
 * shifts lock caps until a third, and that 123 opens the numbers keyboard and 返回 comes back.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.jalnelix.android.lib.keyboard.view.input.view.English26View;
import com.jalnelix.android.lib.keyboard.view.input.view.NumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * English 26 keys with shift (one capital) and caps lock (shift twice), and the numbers
 * keyboard opened from the 123 key.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishNumberTest {

    @Test
    public void shiftCapsLockAndNumbers() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertTrue(kb.layout() instanceof English26View);
        // One shift capitalises only H: the next key is found by its lowercase label i again.
        kb.tap("shift", "H", "i");
        assertEquals("Hi", kb.text());

        // Two shifts lock caps for O and K; a third releases it, so a stays lowercase.
        kb.tap("shift", "shift", "O", "K", "shift", "a");
        assertEquals("HiOKa", kb.text());

        kb.tap("123");
        assertTrue(kb.layout() instanceof NumberView);
        // The numbers keyboard types digits into the same field.
        kb.tap("4", "2");
        assertEquals("HiOKa42", kb.text());

        // 返回 leaves the numbers keyboard for the English layout it came from.
        kb.tap("返回");
        assertTrue(kb.layout() instanceof English26View);
    }
}
