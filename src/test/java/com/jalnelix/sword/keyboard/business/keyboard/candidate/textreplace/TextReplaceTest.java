/*
 * Checks useful-word replacement: texts saved under a keyword in UsefulWordRealmStore are offered
 * as candidates when the keyword's letters are typed, and tapping one puts the whole stored text
 * in place of the typing. Each test writes its own category and contents with fixed ids before it
 * starts the keyboard, and deletes them at the end.
 */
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
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReplaceTest {

    @Test
    public void typingAUsefulWordsKeywordOffersItsTextsAndATouchedOneReplacesTheTyping() {
        UsefulWordRealmStore store = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class);
        store.saveCategory(9L, "Express", 0, new ArrayList<>());
        // Both contents share the keyword kuaidi, so typing those six letters brings up both
        // texts.
        store.addContent(9L, 91L, "Sent today", 0, "kuaidi");
        store.addContent(9L, 92L, "Sent by SF", 1, "kuaidi");
        // The keyboard starts only after the store is filled.
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);

        kb.tap("K", "U", "A", "I", "D", "I");
        kb.tap("Sent today");
        assertEquals("Sent today", kb.text());
        // Once the text has been chosen, the composition kuai'di is no longer among the labels, so
        // the typed letters were replaced and not left behind.
        assertFalse(kb.labels().contains("kuai'di"));

        // "more" lists every text of the keyword
        kb.tap("K", "U", "A", "I", "D", "I", "更多", "Sent by SF");
        // The second text is appended after the first one already in the field, so the two texts
        // run together.
        assertEquals("Sent todaySent by SF", kb.text());
        // the store outlives the test in this JVM
        store.deleteCategory(9L);
        store.deleteContents(new HashSet<>(Arrays.asList(91L, 92L)));
    }

    @Test
    public void aLongTextShownCutShortIsPutInWhole() {
        UsefulWordRealmStore store = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class);
        store.saveCategory(8L, "Replies", 0, new ArrayList<>());
        // This text is longer than a candidate label shows, unlike the second one.
        store.addContent(8L, 81L, "Thanks for your order, we ship today", 0, "xiexie");
        store.addContent(8L, 82L, "Thanks a lot", 1, "xiexie");
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);

        kb.tap("X", "I", "E", "X", "I", "E");
        // The label is the text cut after its first 13 characters with "..." added: "Thanks for
        // yo" is six letters, a space, three letters, a space and two letters.
        kb.tap("Thanks for yo...");
        // Tapping the shortened label still commits the whole stored text.
        assertEquals("Thanks for your order, we ship today", kb.text());
        // Removes category 8 and contents 81 and 82 so that later tests in the same JVM do not see
        // them.
        store.deleteCategory(8L);
        store.deleteContents(new HashSet<>(Arrays.asList(81L, 82L)));
    }
}
