/*
 * Checks that choosing the night skin in the skin-switch popup sets a packaged skin path and
 * redraws keys in the night colour, and that choosing the default skin clears the path and
 * restores the day colour. The test reads a key's colour by drawing the key into a bitmap. It
 * opens the popup through the menu grid. After each click it polls until SkinUtil's path matches
 * the chosen skin, and only then compares colours.
 */
package com.jalnelix.sword.keyboard.business.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinSwitchTest {

    /** The colour a key paints near its lower left corner, inside its rounded edge. */
    private static int keyColour(View key) {
        // The key is drawn at its own size in ARGB_8888, so getPixel returns a packed colour that
        // can be compared with Color.rgb.
        Bitmap bitmap = Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(bitmap));
        // For a key 100 wide and 60 high the sample is at (20, 48): one fifth in and four fifths
        // down.
        return bitmap.getPixel(key.getWidth() / 5, key.getHeight() * 4 / 5);
    }

    /**
     * Polls at most 200 times with 10 ms sleeps, about 2 s, while the skin path's nullness still
     * disagrees with packaged; a packaged skin has a non-null path and the default skin a null
     * one. It does not fail on timeout; the assertions after it do.
     */
    private static void awaitSkin(KeyboardHarness kb, boolean packaged) throws InterruptedException {
        // With packaged true and the path still null, both sides of == are true, so the loop keeps
        // waiting.
        for (int i = 0; i < 200 && (SkinUtil.getSkinPath() == null) == packaged; i++) {
            Thread.sleep(10);
            kb.idle();
        }
        // A last idle of the main looper runs whatever redraw was posted after the path changed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skinSwitchPopupRedrawsTheKeyboardInTheNightSkinAndBack() throws Exception {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // The day colour is captured before any switch, so it can be compared after switching
        // back.
        int day = keyColour(kb.key("Q"));
        // Selects the menu entry at the index of 1 in the second list that loadIcons returns.
        kb.service.selectMenu(IconConfigStore.loadIcons().second.indexOf(1));
        kb.idle();
        // a banner of unread messages that slid over the grid's tabs hides itself after 5 s
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        kb.idle();
        // The grid from findInputView(1) is the parent the popup is later added to.
        WDIMECollectionView grid = (WDIMECollectionView) kb.service.findInputView(1);
        // 皮肤设置 in the second row of the grid's keyboard-settings page
        kb.tap("键盘设置", "皮肤设置");
        // the grid and then the popup slide in
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The popup is taken as the grid's last child because it was added last.
        View popup = grid.getChildAt(grid.getChildCount() - 1);

        popup.findViewById(R.id.ime_switch_skin_night).performClick();
        awaitSkin(kb, true);
        assertNotNull(SkinUtil.getSkinPath());
        // Color.rgb(58, 62, 70) is the night colour expected at the sample point.
        assertEquals(Color.rgb(58, 62, 70), keyColour(kb.key("Q")));

        popup.findViewById(R.id.ime_switch_skin_default).performClick();
        awaitSkin(kb, false);
        assertNull(SkinUtil.getSkinPath());
        assertEquals(day, keyColour(kb.key("Q")));
    }
}
