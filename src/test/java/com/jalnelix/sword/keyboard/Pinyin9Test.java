/*
 * Switches the keyboard to its 9-key layout by tapping the guide's label, spells ni on the
 * letter-group keys and commits the offered character by touch.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.jalnelix.android.lib.keyboard.view.input.view.Chinese9View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 9-key (T9) pinyin, picked in the keyboard's first-run layout guide. Digit keys offer the
 * pinyin they spell in the left list and Chinese candidates in the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class Pinyin9Test {

    @Test
    public void digitKeysOfferPinyinAndChinese() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("九键");
        assertTrue(kb.layout() instanceof Chinese9View);
        // MNO then GHI can spell ni, since n is on the first key and i on the second; the test
        // needs both the pinyin and its character to be shown.
        kb.tap("MNO", "GHI");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("ni") && shown.contains("你"));

        kb.tap("你");
        assertEquals("你", kb.text());
    }
}
