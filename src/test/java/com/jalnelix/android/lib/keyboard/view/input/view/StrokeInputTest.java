/*
 * Drives the keyboard in stroke mode through the harness: stroke keys narrow the candidate row,
 * touching a candidate types it, and the wildcard key matches any single stroke. Because the
 * second search starts on a cleared sequence after 中 is committed, text can only become 中中 if
 * committing resets the strokes entered.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeInputTest {

    @Test
    public void strokesGiveTheCharactersWrittenSoAndTheTouchedOneIsCommitted() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("笔画");
        // 中 is written vertical, turning, horizontal, vertical; 口 is the whole match of the first three
        kb.tap("丨", "\u3125", "一");
        assertEquals("口", kb.labels().get(0));
        kb.tap("丨");
        kb.tap("中");
        assertEquals("中", kb.text());
        // the wildcard stands for any one stroke: 丨 ? 一 丨 finds 中 again
        kb.tap("丨", "通配", "一", "丨");
        kb.tap("中");
        assertEquals("中中", kb.text());
    }
}
