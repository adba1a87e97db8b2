package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 6: the full candidate list opened from the bar, picking in it, and the association
 * candidates offered after a commit.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionTest {

    @Test
    public void fullListAndAssociations() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("N", "I");
        kb.tap("bar_diction");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("泥") && shown.contains("返回"));
        kb.tap("泥");
        assertEquals("泥", kb.text());
        assertTrue(!kb.labels().contains("返回"));

        kb.tap("N", "I", "你");
        shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("好"));
        kb.tap("好");
        assertEquals("泥你好", kb.text());
    }
}
