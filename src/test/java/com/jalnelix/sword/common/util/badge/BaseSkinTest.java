/*
 * Reads the skin the Application loads at start through SkinUtil.lookup, turns each value's color
 * query parameter into an int with ValueParser, and compares the result for layouts and keys.
 * Because lookup follows a section's extends chain, sections with no value of their own still
 * answer, while a section that does not exist gives null.
 */
package com.jalnelix.sword.common.util.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.net.Uri;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Application restores the built-in skin (raw/base_skin); the keyboard's keys read their
 * looks from it through the "extends" chains.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSkinTest {

    private static int color(String section, String key) {
        String value = SkinUtil.lookup(section, key);
        // Fails naming the section and key when lookup has nothing, rather than with a bare null
        // further on.
        assertNotNull(section + " " + key, value);
        // 0 is parseColor's fallback, so an unreadable colour shows up as a mismatch with the
        // expected value.
        return ValueParser.parseColor(Uri.parse(value).getQueryParameter("color"), 0);
    }

    @Test
    public void everyLayoutAndKeyGetsItsLookFromTheBuiltInSkin() {
        assertEquals(Color.rgb(210, 213, 219), color("ENGLISH", "background"));
        assertEquals(Color.rgb(210, 213, 219), color("_CHINESE9", "background"));
        // letter keys are white, function keys grey, both with dark labels
        assertEquals(Color.WHITE, color("CHINESE26.BUTTON.UPPER_N", "background"));
        assertEquals(Color.rgb(172, 179, 190), color("ENGLISH.BUTTON.SHIFT_OFF", "background"));
        assertEquals(Color.rgb(20, 20, 20), color("NUMBER.BUTTON.SIX", "content"));
        assertNotNull(SkinUtil.lookup("CANDIDATE.LIST.CANDIDATES", "content"));
        // An unknown section gives null rather than any default look.
        assertNull(SkinUtil.lookup("NO.SUCH.SECTION", "background"));
    }
}
