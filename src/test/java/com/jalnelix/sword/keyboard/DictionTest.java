/*
 * Drives the Chinese keyboards through KeyboardHarness. It checks the full candidate list opened
 * with bar_diction and closed by a pick, and the association candidates a commit brings. It also
 * checks that a new field clears them and that closing them holds until the next commit.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The full candidate list opened from the bar (26-key and 9-key), picking in it, and the
 * association candidates offered after a commit.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionTest {

    @Test
    public void fullListAndAssociations() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // Composing n i gives the candidates that the full list then shows, with the list's own 返回
        // key.
        kb.tap("N", "I");
        kb.tap("bar_diction");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("妮") && shown.contains("返回"));
        kb.tap("妮");
        assertEquals("妮", kb.text());
        // Picking commits the candidate and closes the list, so its 返回 key is gone.
        assertTrue(!kb.labels().contains("返回"));

        // The third tap picks the candidate 你, committing it; associations for it follow, among
        // them 好.
        kb.tap("N", "I", "你");
        shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("好"));
        kb.tap("好");
        // Both commits append after the earlier 妮.
        assertEquals("妮你好", kb.text());
    }

    @Test
    public void nineKeyFullList() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // MNO then GHI on the 9-key layout spell mi.
        kb.tap("九键", "MNO", "GHI", "bar_diction");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("咪") && shown.contains("返回"));
        // the pinyin the keys spell, beside the keyboard and beside the full list
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "mi"));
        kb.tap("咪");
        assertEquals("咪", kb.text());
        assertTrue(!kb.labels().contains("返回"));
    }

    @Test
    public void aNewFieldStartsWithoutTheLastFieldsAssociations() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("N", "I", "你");
        // bar_close is on the bar while associations are offered.
        assertTrue(kb.labels().contains("bar_close"));
        // Focusing a new field restarts input; the bar shows bar_logo, not the old associations.
        kb.focus(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_NULL);
        assertFalse(kb.labels().toString(), kb.labels().contains("bar_close"));
        assertTrue(kb.labels().contains("bar_logo"));
    }

    @Test
    public void closedAssociationsStayClosed() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // After closing, N and backspace compose and empty a pinyin with no commit, and the
        // associations must not come back.
        kb.tap("N", "I", "你", "bar_close", "N", "backspace");
        assertFalse(kb.labels().toString(), kb.labels().contains("bar_close"));
        // A new commit offers associations again.
        kb.tap("N", "I", "你");
        assertTrue(kb.labels().contains("bar_close"));
    }
}
