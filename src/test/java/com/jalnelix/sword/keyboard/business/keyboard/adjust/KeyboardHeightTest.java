/*
 * Drags the keyboard's height handle up and checks that the new height is kept. The tools grid
 * opens the adjuster, which may live in a window of its own, so every window root is searched for
 * it. After a 100 px drag and finish, the stored portrait factor must exceed 1.1, and the
 * keyboard's height must match the old height times that factor.
 */
package com.jalnelix.sword.keyboard.business.keyboard.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardHeightTest {

    /** The height adjuster the tools grid puts over the keyboard, in whichever window holds it. */
    private static WDIMEKeyboardAdjustHeightView find(View view) {
        // Depth-first search that returns the first adjuster found, or null when the tree has
        // none.
        if (view instanceof WDIMEKeyboardAdjustHeightView) {
            return (WDIMEKeyboardAdjustHeightView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WDIMEKeyboardAdjustHeightView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void keyboardDraggedTallerKeepsItsNewHeight() {
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        int before = kb.layout().getHeight();
        kb.service.selectMenu(IconConfigStore.loadIcons().second.indexOf(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((WDIMECollectionView) kb.service.findInputView(1)).onIconClick(-2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WDIMEKeyboardAdjustHeightView adjust = null;
        // Searches every window root in WindowManagerGlobal's mViews and keeps the first adjuster
        // found.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            adjust = adjust != null ? adjust : find(root);
        }

        // the handle on top of the keyboard dragged up by 100 px
        View handle = adjust.findViewById(R.id.top_img);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Centre of the handle, in window coordinates.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events: down at i = 0, moves for 1 to 9, up at 10, each 10 px higher, so the
        // finger ends 100 px above where it started. Idling 16 ms after each lets the view redraw
        // between moves.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y - 10 * i, 0);
            adjust.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // The finish button must remove the adjuster from its window.
        adjust.findViewById(R.id.ime_finish).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("完成 leaves the adjuster over the keyboard", adjust.isAttachedToWindow());

        // The stored portrait factor, read as 1 when unset, is the new height's ratio to the old.
        float kept = kb.service.getSharedPreferences("IME_LAYOUT", Context.MODE_PRIVATE).getFloat("portrait_layout", 1f);
        assertTrue(String.valueOf(kept), kept > 1.1f);
        // Allows 5 % of the old height. For example, 600 px with a factor of 1.2 expects 720 ± 30
        // px.
        assertEquals(before * kept, kb.layout().getHeight(), before * 0.05f);
    }
}
