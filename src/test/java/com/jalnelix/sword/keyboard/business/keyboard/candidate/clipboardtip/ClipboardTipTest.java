/*
 * Checks that text copied while the keyboard is hidden is offered as a candidate key once a text
 * field is focused again, that touching the key types the text, and that copying an empty string
 * brings no earlier clip back. copyWhileHidden performs the hide, the surface removal, the
 * clipboard write and the refocus in the order the keyboard meets them.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;

import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardTipTest {

    /** Hides the keyboard as the system does, copies this text, then focuses a new field. */
    private static void copyWhileHidden(KeyboardHarness kb, String text) {
        kb.hide();
        // once the IME is hidden the system has its surface removed: half a second on, the
        // service hides its window
        ((InputMethodService.InputMethodSessionImpl) kb.service.onCreateInputMethodSessionInterface()).removeImeSurface();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        kb.idle();

        ClipboardManager clipboard = (ClipboardManager) kb.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy comes only after the window has been hidden and the loopers idled, so the
        // keyboard first sees the clip when it shows again.
        clipboard.setText(text);

        // Focusing a plain text field shows the keyboard again, and that is when the clip is
        // offered.
        kb.focus(InputType.TYPE_CLASS_TEXT, 0);
    }

    @Test
    public void textCopiedWhileTheKeyboardIsHiddenIsOfferedWhenItShowsAgainAndTouchingItTypesIt() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        copyWhileHidden(kb, "Order 9002 ships today");
        kb.touch(kb.key("Order 9002 ships today"));
        assertEquals("Order 9002 ships today", kb.text());

        // an empty copy is no new clip: the last one is not offered again
        copyWhileHidden(kb, "");
        // findKey is used here instead of key because the key is expected to be absent.
        assertNull(kb.findKey("Order 9002 ships today"));
    }
}
