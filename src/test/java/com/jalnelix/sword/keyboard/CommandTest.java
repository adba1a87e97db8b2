package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.jalnelix.sword.keyboard.util.InputHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What is committed goes into the input history; a typed "ime://" command ended by a space
 * is handed to SpecialCommandManager, which takes it (the history starts over).
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void historyAndTypedCommand() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        kb.tap("i", "m", "e").slide("b").slide("m").slide("m").tap("i", "n", "p", "u", "t").slide("m")
                .tap("u", "p", "l", "o", "a", "d");
        assertEquals("ime://input/upload", kb.text());
        assertTrue(InputHistory.getInstance().getText(), InputHistory.getInstance().getText().endsWith("ime://input/upload"));

        kb.tap("space");
        assertEquals("ime://input/upload ", kb.text());
        // The history is emptied when the command is taken, while the space itself is still
        // committed to the field.
        assertEquals("", InputHistory.getInstance().getText());
    }
}
