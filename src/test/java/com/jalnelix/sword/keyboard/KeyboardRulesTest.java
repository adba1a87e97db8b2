/*
 * Drives the running keyboard through KeyboardHarness: each test starts it for a field, refocuses
 * on fields of other kinds or taps keys by their shown labels, then checks the layout class, the
 * labels on screen and the field's text. The enter key's label is how these tests read which
 * editor action the service picked from imeOptions.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.android.lib.keyboard.view.input.view.Chinese26View;
import com.jalnelix.android.lib.keyboard.view.input.view.English26View;
import com.jalnelix.android.lib.keyboard.view.input.view.NumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the keyboard tests rest on: EditService's mapping of a field's inputType to the layout and of
 * its imeOptions to the enter key, and enter while composing.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

    @Test
    public void fieldKindPicksLayoutAndEnterKey() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_GO);
        assertTrue(kb.layout() instanceof NumberView);
        assertTrue(kb.labels().contains("开始"));

        kb.focus(InputType.TYPE_CLASS_DATETIME, EditorInfo.IME_ACTION_NEXT);
        assertTrue(kb.layout() instanceof NumberView);
        assertTrue(kb.labels().contains("下一步"));

        kb.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD, EditorInfo.IME_ACTION_SEND);
        assertTrue(kb.layout() instanceof English26View);
        assertTrue(kb.labels().contains("发送"));

        // An email field gets the Chinese layout, unlike the password fields above, and
        // IME_FLAG_NO_ENTER_ACTION outweighs the send action, so enter shows its plain label.
        kb.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        assertTrue(kb.layout() instanceof Chinese26View);
        assertTrue(kb.labels().contains("enter"));
    }

    @Test
    public void enterWhileComposingCommitsTheLetters() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        // A one-slot array so the lambda can write to it; 0 means no editor action has arrived
        // yet.
        final int[] action = {0};
        kb.field.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });
        // The first enter, while n i are still composing, commits the letters as typed and sends
        // no action; only the second tap, with nothing composing, sends the search action.
        kb.tap("N", "I", "搜索");
        assertEquals("ni", kb.text());
        assertEquals(0, action[0]);

        kb.tap("搜索");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void lettersThatSpellNothingStayShownAndEnterTypesThem() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // After 快 is picked from kuai, the two Vs spell no pinyin, so the bar keeps them split as
        // v'v and offers no candidate; enter then types them after the pick.
        kb.tap("K", "U", "A", "I", "快", "V", "V");
        assertTrue(kb.labels().toString(), kb.labels().contains("v'v") && !kb.labels().contains("递"));
        kb.tap("完成");
        assertEquals("快vv", kb.text());
        assertFalse(kb.labels().contains("递"));
    }

    @Test
    public void lettersLeftAfterAPickStayShown() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // Picking 你 uses up the n i and leaves the two Vs, so the bar shows the pick followed by
        // those letters until enter commits both.
        kb.tap("K", "U", "A", "I", "快", "N", "I", "V", "V", "你");
        assertTrue(kb.labels().toString(), kb.labels().contains("你v'v") && !kb.labels().contains("递"));
        kb.tap("完成");
        assertEquals("快你vv", kb.text());
    }
}
