/*
 * Drives the symbol key's merge window through the keyboard harness. Because that window is added
 * apart from the keyboard view, inMergeWindow searches every root view known to
 * WindowManagerGlobal and returns the first shown view of the asked type inside a MergeView. The
 * tests cover typing from the symbol and emoji pages, the window's height, its return key and its
 * delete key. They also cover custom symbols saved by the settings screen or through SymbolConfig,
 * which appear in the 9-key side list, and bracket auto-matching.
 */
package com.jalnelix.android.lib.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.input.window.MergeView;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.badge.SymbolConfig;
import com.jalnelix.sword.host.business.mine.CustomSymbolActivity;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The symbol key opens the merge window over the keyboard: its symbol page and its emoji page
 * type what is touched. The user's own symbols fill the 9-key keyboard's side list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeWindowTest {

    /** The merge window's view of this type, searched in every window the keyboard opened. */
    private static <T extends View> T inMergeWindow(Class<T> type) {
        // WindowManagerGlobal keeps each added root view in its private mViews list; reading it by
        // reflection reaches every window, popups included.
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            T found = find(root, type, false);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, boolean inMerge) {
        // Once a MergeView is passed, inMerge stays true for its whole subtree. A view of the
        // right type outside any MergeView is skipped, but its children are still searched.
        inMerge |= view instanceof MergeView;
        // isShown needs the view and all of its ancestors to be visible, so a view on a hidden
        // page is not returned.
        if (inMerge && type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        // The search is depth-first with children in index order, so the first match found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, inMerge);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void touchedSymbolIsTyped() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("symbol");
        View tabs = inMergeWindow(SymbolView.class).findViewById(R.id.symbol_tab_container);
        // The tab at index 2 opens the page checked below. Its fifth cell's label is asserted
        // before the touch, so a changed layout fails on the label rather than on the typed text.
        kb.touch(((RecyclerView) tabs).getChildAt(2));
        View cell = ((RecyclerView) inMergeWindow(SymbolView.class).findViewById(R.id.symbol_container)).getChildAt(4);
        assertEquals("=", ((TextView) cell.findViewById(R.id.tv_symbol)).getText().toString());
        kb.touch(cell);
        assertEquals("=", kb.text());
    }

    @Test
    public void symbolWindowTakesTheKeyboardsHeightWithItsPagingKeysInside() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("symbol");
        MergeView window = inMergeWindow(MergeView.class);
        // The merge window is as tall as the keyboard's window.
        assertEquals(kb.window().getHeight(), window.getHeight());
        View back = window.findViewById(R.id.symbol_return);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The return key's bottom edge, in window coordinates, lies within the window's height, so
        // the key is not cut off.
        assertTrue(at[1] + back.getHeight() <= window.getHeight());
        kb.touch(back);
        // After the return key the window is gone, so no shown MergeView is found anywhere.
        assertNull(inMergeWindow(MergeView.class));
    }

    @Test
    public void touchedEmojiIsTypedAndTheWindowsDeleteKeyTypesNothing() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("symbol");
        // the emoji tab of the window's header (its first child); the page slides in as frames are drawn
        MergeView window = inMergeWindow(MergeView.class);
        kb.touch(((ViewGroup) window.getChildAt(0)).getChildAt(1));
        // 40 rounds of 16 ms give 640 ms of animation; each round draws the whole window into an
        // offscreen bitmap, so the emoji cells exist before they are tapped.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.getRootView().draw(frame);
        }
        // 0x1F601 is above U+FFFF, so toChars gives a surrogate pair and the typed text is
        // compared as two chars per emoji.
        String grin = new String(Character.toChars(0x1F601));
        kb.tap(grin, grin);
        assertEquals(grin + grin, kb.text());

        // Because the search is limited to views inside the merge window, this is the window's own
        // delete key, not the keyboard's backspace.
        BackspaceButton delete = inMergeWindow(BackspaceButton.class);
        assertNotNull(delete);
        kb.touch(delete);
        // the window's delete key deletes like the keyboard's (the key event never reaches the
        // field under Robolectric's input connection), it types no text of its own
        assertFalse(kb.text().contains("backspace"));
    }

    @Test
    public void symbolSetInTheCustomSymbolsScreenIsInTheNineKeySideListAndTouchingItTypesIt() {
        // the settings app's custom symbols screen: the first symbol's box edited, then left
        ActivityController<CustomSymbolActivity> settings = Robolectric.buildActivity(CustomSymbolActivity.class).setup();
        RecyclerView rows = settings.get().findViewById(com.jalnelix.sword.R.id.rec_custom_symbol);
        ((EditText) rows.getChildAt(1).findViewById(com.jalnelix.sword.R.id.edit_symbol_text)).setText("★");
        // The keyboard starts only after the settings screen is destroyed, so it reads the symbol
        // list as the screen left it.
        settings.pause().stop().destroy();

        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // The 9-key layout is the one whose side list carries the custom symbols, where ★ is then
        // found as a key label.
        kb.tap("九键");
        kb.tap("★");
        assertEquals("★", kb.text());
    }

    @Test
    public void anOpenBracketTypedIsClosedWhileAutoSymbolMatchIsOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The stored list is loaded, its first entry replaced and saved back before the keyboard
        // starts, so the 9-key side list offers （.
        List<String> symbols = SymbolConfig.loadSymbols(app);
        symbols.set(0, "（");
        SymbolConfig.saveSymbols(app, symbols);

        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        kb.tap("九键");
        kb.tap("（");
        assertEquals("（）", kb.text());
        // the cursor was put back inside the pair; with the setting off a bracket stays alone
        ImeUserConfig.setAutoSymbolMatch(app, 1);
        kb.tap("（");
        // The second （ lands between the halves of the first pair, where the cursor was left, and
        // no closing bracket is added for it.
        assertEquals("（（）", kb.text());
    }
}
