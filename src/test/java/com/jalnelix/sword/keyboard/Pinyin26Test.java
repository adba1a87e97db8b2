/*
 * Taps 26-key letters into a text field and checks that pinyin composes in the bar, not in the
 * field, until a candidate is chosen by touch or by space.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 26-key pinyin. Letters show the composition and offer candidates in the bar; touching a
 * candidate commits it into the field; space commits the first.
 */
@RunWith(RobolectricTestRunner.class)
public class Pinyin26Test {

    @Test
    public void typingPinyinOffersAndCommitsChinese() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("N", "I");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("ni") && shown.contains("你"));
        assertEquals("", kb.text());

        kb.tap("你");
        assertEquals("你", kb.text());

        // With hao composing, space commits its first candidate right after the earlier pick.
        kb.tap("H", "A", "O", "space");
        assertEquals("你好", kb.text());
    }
}
