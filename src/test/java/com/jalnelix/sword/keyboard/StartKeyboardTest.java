/*
 * Starts the keyboard for a plain text field and checks that it is shown with its candidate bar
 * and the 26-key Chinese layout. It saves a picture of that state, then refocuses on a password
 * field and a number field to see the layout follow the field's class.
 */
package com.jalnelix.sword.keyboard;

import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.jalnelix.android.lib.keyboard.view.input.view.Chinese26View;
import com.jalnelix.android.lib.keyboard.view.input.view.English26View;
import com.jalnelix.android.lib.keyboard.view.input.view.NumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard opens for a text field (the candidate bar and the keys show), a password
 * field gets English and a number field numbers. A PNG of the keyboard goes to
 * target/screens/keyboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboardTest {

    @Test
    public void keyboardOpensForTheFieldsKind() throws Exception {
        KeyboardHarness text = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        assertTrue(text.service.isInputViewShown());
        assertTrue(text.service.getBarView().isShown());
        assertTrue(text.layout() instanceof Chinese26View);
        List<String> keys = text.labels();
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("Q", "M", "123", "space", "backspace")));
        // The class's native graphics mode is what lets this drawing hold real pixels.
        text.snapshot(new File("target/screens/keyboard.png"));

        // imeOptions are 0 in both refocus steps, so only the input type decides the layout.
        text.focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        assertTrue(text.layout() instanceof English26View);

        text.focus(InputType.TYPE_CLASS_NUMBER, 0);
        assertTrue(text.layout() instanceof NumberView);
    }
}
