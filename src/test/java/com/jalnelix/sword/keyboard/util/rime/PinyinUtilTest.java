/*
 * Checks PinyinUtil against the Rime engine: key processing under the 9-key and 26-key schemas,
 * the spelling shown for a 9-key composition, the last segment of the pre-edit, and backspace
 * shortening the composition until it ends. Every test starts with a freshly initialized engine
 * and a session.
 */
package com.jalnelix.sword.keyboard.util.rime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnelix.android.lib.ime.Rime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Pinyin rules the keyboard shows its composition with, on the input engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilTest {

    @Before
    public void startEngine() {
        // Runs before each test because select_schema, processKey and the queries need an
        // initialized engine with a session.
        Rime.initialize(new Rime.RimeTraits());
        Rime.startSession();
    }

    @Test
    public void nineKeysSixFourSpellNiAndOfferNi() {
        Rime.select_schema("qualator_9key");
        // On a phone keypad 6 holds m, n and o and 4 holds g, h and i, so the digits 6 then 4 can
        // spell ni.
        PinyinUtil.processKey('6');
        PinyinUtil.processKey('4');
        List<Rime.RimeCandidate> candidates = Rime.getCandidates(0, 20);
        assertEquals("你", candidates.get(0).text);
        // buildCandidateText derives the spelling from the raw digit input and the candidates;
        // here it gives ni for the top candidate 你.
        assertEquals("ni", PinyinUtil.buildCandidateText(Rime.getInput(), candidates).toString());
        // the spelling is shown only for 9 keys
        Rime.select_schema("qualator_26key");
        PinyinUtil.processKey('n');
        PinyinUtil.processKey('i');
        // Under the 26-key schema the same method returns null, because the letters are already
        // the spelling.
        assertEquals(null, PinyinUtil.buildCandidateText(Rime.getInput(), Rime.getCandidates(0, 20)));
    }

    @Test
    public void backspaceClearsTheCompositionLetterByLetter() {
        Rime.select_schema("qualator_26key");
        for (char c : "nihao".toCharArray()) {
            PinyinUtil.processKey(c);
        }
        // The pre-edit splits nihao into two syllables, and lastSegment returns the second, hao.
        assertEquals("hao", PinyinUtil.lastSegment(Rime.getPreEdit()));
        // The argument is not the number of letters removed: 2 takes off hao, and 1 then takes off
        // ni and ends the composition.
        PinyinUtil.backspace(2);
        assertEquals("ni", Rime.getInput());
        assertTrue(Rime.isComposing());
        PinyinUtil.backspace(1);
        assertTrue(!Rime.isComposing());
    }
}
