package com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;

import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReplaceTest {

    @Test
    public void typingAUsefulWordsKeywordOffersItsTextsAndATouchedOneReplacesTheTyping() {
        UsefulWordRealmStore store = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class);
        store.saveCategory(1L, "Shipping", 0, new ArrayList<>());
        store.addContent(1L, 11L, "Sent today", 0, "ship");
        store.addContent(1L, 12L, "Sent by SF", 1, "ship");
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);

        kb.tap("S", "H", "I", "P");
        kb.tap("Sent today");
        assertEquals("Sent today", kb.text());
        assertFalse(kb.labels().contains("ship"));

        // "more" lists every text of the keyword
        kb.tap("S", "H", "I", "P", "更多", "Sent by SF");
        assertEquals("Sent todaySent by SF", kb.text());
    }
}
