/*
 * Checks BaseWindow.showWindow and dismissWindow on a bare FrameLayout. The error window calls its
 * RetryListener only while shown. The empty window shows the text from the Pair it is given.
 * Showing the same class at the same level again reuses the window. Windows sit above existing
 * children, ordered by level. JUnit builds a new instance per test, so each test gets a fresh
 * panel and retry counter.
 */
package com.jalnelix.sword.keyboard.view.frame.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.view.WDIMEmptyView;
import com.jalnelix.sword.keyboard.view.WDIMErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The overlays every panel shows over its list: the error view calls back for a retry while it is
 * shown, the empty view shows the panel's hint, and windows stack by level with one window per
 * class and level.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWindowTest {
    /**
     * Fresh for each test, so child counts start at zero.
     */
    private final FrameLayout panel = new FrameLayout(RuntimeEnvironment.getApplication());
    /**
     * Counts onRetry calls; only the listener below changes it.
     */
    private int retries;

    private final WDIMErrorView.RetryListener retry = new WDIMErrorView.RetryListener() {
        @Override
        public void onRetry() {
            retries++;
        }
    };

    @Test
    public void errorViewRetriesOnlyWhileShown() {
        // The last argument goes to the window: a RetryListener for the error view, a Pair for the
        // empty view.
        BaseWindow.showWindow(panel, WDIMErrorView.class, 2, retry);
        // The hint reference is kept across the dismissal, so the second click reaches the removed
        // view.
        View hint = panel.getChildAt(0).findViewById(R.id.view_error_hint);
        hint.performClick();
        assertEquals(1, retries);

        BaseWindow.dismissWindow(panel, WDIMErrorView.class, 2);
        // A click after dismissal does not reach the listener, so the count stays at 1.
        hint.performClick();
        assertEquals(1, retries);
    }

    @Test
    public void emptyViewShowsThePanelsHint() {
        // The Pair's first value is null; its second value is the hint text.
        BaseWindow.showWindow(panel, WDIMEmptyView.class, 1, new Pair<Integer, String>(null, "暂无优惠券"));
        TextView hint = panel.getChildAt(0).findViewById(R.id.view_empty_hint);
        assertEquals("暂无优惠券", hint.getText().toString());

        // Because class and level match, the existing window is updated instead of a new one being
        // added, which is why the old hint reference sees the new text.
        BaseWindow.showWindow(panel, WDIMEmptyView.class, 1, new Pair<Integer, String>(null, null));
        assertEquals("one window per class and level", 1, panel.getChildCount());
        // A null text leaves the hint empty.
        assertEquals("", hint.getText().toString());
    }

    @Test
    public void windowsStackByLevel() {
        View list = new View(RuntimeEnvironment.getApplication());
        // The list is added before any window, so the windows have to go above it.
        panel.addView(list);
        BaseWindow.showWindow(panel, WDIMErrorView.class, 2, retry);
        // The empty window is shown after the error window but at a lower level, so order follows
        // level, not call order: list, empty at level 1, error at level 2.
        BaseWindow.showWindow(panel, WDIMEmptyView.class, 1, new Pair<Integer, String>(null, "empty"));

        assertEquals(3, panel.getChildCount());
        assertSame(list, panel.getChildAt(0));
        assertTrue(panel.getChildAt(1) instanceof WDIMEmptyView);
        assertTrue("the higher level lies on top", panel.getChildAt(2) instanceof WDIMErrorView);
    }
}
