package com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.jalnelix.sword.common.util.ClipboardPrefs;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardTipTest {

    @Test
    public void copiedTextIsOfferedAboveTheKeyboardAndTouchingItTypesIt() {
        // a copy as the app records it: kept among the clips, marked new
        DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).addClip("Order 9002 ships today");
        ClipboardPrefs.markUpdated(RuntimeEnvironment.getApplication());

        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.touch(kb.key("Order 9002 ships today"));
        assertEquals("Order 9002 ships today", kb.text());
    }
}
