/*
 * Drives the editing keys and layout switches through KeyboardHarness and checks the field text,
 * the candidates and the layout view shown. The tests cover deleting within a composition, space
 * and enter with the field's search action, and 中/英 switching. They also cover a layout choice
 * surviving a new field or a hide, a cursor swipe on the space bar, and the delete guide shown
 * once.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.android.lib.keyboard.view.input.view.Chinese26View;
import com.jalnelix.android.lib.keyboard.view.input.view.Chinese9View;
import com.jalnelix.android.lib.keyboard.view.input.view.English26View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Delete, space (a swipe along it moves the cursor while composing) and enter (the field's
 * search action), Chinese/English switching, and the layout picked once (in the first-run guide or
 * the tools grid's keyboard switches) being remembered for the next field.
 */
@RunWith(RobolectricTestRunner.class)
public class EditKeysTest {

    @Test
    public void deleteSpaceEnterAndSwitching() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        // A one-element array so the lambda can store the action id it receives.
        final int[] action = {0};
        kb.field.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });

        // Backspace first shortens the composing pinyin: ni becomes n, and the candidates for ni
        // go away.
        kb.tap("N", "I", "backspace");
        List<String> shown = kb.labels();
        assertTrue(shown.toString(), shown.contains("n") && !shown.contains("ni"));
        // A second delete empties the composition without touching the field.
        kb.tap("backspace");
        shown = kb.labels();
        assertFalse(shown.toString(), shown.contains("n") || shown.contains("你"));
        assertEquals("", kb.text());

        // The 中 key switches to the English 26-key layout.
        kb.tap("中");
        assertTrue(kb.layout() instanceof English26View);
        // Two spaces and a delete leave one space after ok.
        kb.tap("o", "k", "space", "space", "backspace");
        assertEquals("ok ", kb.text());
        // The enter key draws the field's search label; tapping it sends IME_ACTION_SEARCH to the
        // listener.
        kb.tap("搜索");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);

        kb.tap("英");
        assertTrue(kb.layout() instanceof Chinese26View);
        // The 9-key layout chosen here must survive the move to a new field.
        kb.tap("九键");
        kb.focus(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_NULL);
        assertTrue(kb.layout() instanceof Chinese9View);
    }

    @Test
    public void layoutPickedInTheToolsGridIsKept() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // Starts from the full 26 keys so the pick of 9 keys is a real change.
        kb.tap("全键盘");
        // the grid's second tab "键盘设置", then its keyboard icon of that name
        kb.tap("bar_logo", "键盘设置", "键盘设置", "九键");
        kb.tap("bar_logo", "bar_logo");
        assertTrue(kb.layout() instanceof Chinese9View);
        // MNO is a 9-key label, so the layout shown is the 9-key one.
        assertTrue(kb.labels().toString(), kb.labels().contains("MNO"));

        // Hide and then refocus, as when the user leaves a field and enters another.
        kb.hide();
        kb.focus(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_NULL);
        assertTrue(kb.layout() instanceof Chinese9View);
    }

    @Test
    public void swipeOnTheSpaceBarMovesTheCursorWhileComposing() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // Commits ok in English, returns to Chinese and composes ni, so the cursor sits after ok
        // at offset 2.
        kb.tap("全键盘", "中", "o", "k", "英", "N", "I");
        // one cursor step is 30 dp of travel
        float step = 30 * kb.activity.getResources().getDisplayMetrics().density;
        // -1.5 steps is 90 px to the left; only the whole step counts, moving the cursor from 2 to
        // 1.
        kb.drag("space", -1.5f * step, 0);
        assertEquals(1, kb.field.getSelectionStart());
        kb.tap("你");
        // The candidate goes in at the moved cursor, between o and k.
        assertEquals("o你k", kb.text());
    }

    @Test
    public void sixDeletesInARowShowTheDeleteGuideOnce() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // Five pinyin letters, so the first five deletes only empty the composition.
        kb.tap("全键盘", "N", "I", "H", "A", "O");
        kb.tap("backspace", "backspace", "backspace", "backspace", "backspace");
        assertFalse(kb.labels().toString(), kb.labels().contains("知道了"));
        // The sixth delete in a row shows the guide with 知道了, and tapping it dismisses the guide.
        kb.tap("backspace", "知道了");
        assertFalse(kb.labels().toString(), kb.labels().contains("知道了"));

        // Another run of six deletes does not show the guide again.
        kb.tap("N", "I", "backspace", "backspace", "backspace", "backspace", "backspace", "backspace");
        assertFalse(kb.labels().contains("知道了"));
    }
}
