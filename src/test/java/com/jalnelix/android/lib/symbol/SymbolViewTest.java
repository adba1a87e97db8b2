/*
 * Tests SymbolView alone, hosted in a plain Activity and laid out by hand at 1080x800. The
 * listener records each picked symbol, records "return" for onReturn and records "lock" for
 * onDelete. One cell is touched before and after the lock key is toggled, which checks that a pick
 * closes the view only while it is unlocked.
 */
package com.jalnelix.android.lib.symbol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SymbolViewTest {

    @Test
    public void touchedSymbolIsPickedAndReturnsUnlessLocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SymbolView view = new SymbolView(activity);
        activity.setContentView(view);
        final List<String> events = new ArrayList<>();
        view.setOnSymbolPickedListener(new SymbolView.OnSymbolPickedListener() {
            @Override
            public void onSymbolPicked(String str) {
                events.add(str);
            }

            @Override
            public void onDelete() {
                events.add("lock");
            }

            @Override
            public void onReturn() {
                events.add("return");
            }
        });
        layout(view);
        RecyclerView tabs = view.findViewById(R.id.symbol_tab_container);
        tabs.getChildAt(2).performClick();
        // Laying out again after the tab click lets the RecyclerView make the chosen page's cells,
        // so that getChildAt(4) reads that page.
        layout(view);
        RecyclerView symbols = view.findViewById(R.id.symbol_container);
        View cell = symbols.getChildAt(4);
        assertEquals("=", ((TextView) cell.findViewById(R.id.tv_symbol)).getText().toString());

        cell.performClick();
        view.findViewById(R.id.symbol_lock).performClick();
        cell.performClick();
        cell.performClick();
        view.findViewById(R.id.symbol_lock).performClick();

        // The trace is: first touch → "=" then "return"; lock on → nothing; two touches → "=", "="
        // with no return; lock off → onDelete, recorded as "lock".
        assertEquals("[=, return, =, =, lock]", events.toString());
    }

    /**
     * Measures exactly 1080x800 and lays out at once, so the RecyclerViews have children without
     * waiting for a layout pass on the looper.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);
    }
}
