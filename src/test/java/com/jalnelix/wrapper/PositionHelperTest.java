/*
 * Checks PositionHelper.getPosition on views inside a RecyclerView whose adapter is a
 * HeaderFooterAdapter wrapping a three-item adapter. Header and footer give the default passed to
 * the constructor. Views inside item rows give their position in the wrapped adapter, and that
 * position follows an insertion into the wrapped list. The list is laid out at a fixed 400 by 2000
 * so every row exists as a child.
 */
package com.jalnelix.wrapper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionHelperTest {

    /**
     * Each row is a FrameLayout holding one TextView, so the test can pass a nested view to
     * getPosition rather than the row itself.
     */
    private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Mutable, so the test can insert an item.
         */
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout item = new FrameLayout(parent.getContext());
            item.addView(new TextView(parent.getContext()));
            // An anonymous subclass, because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(item) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * EXACTLY specs fix the size. Measuring and laying out by hand creates the children; 2000 px
     * is tall enough for the header, every item and the footer.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);
    }

    /** Positions of views inside the wrapped items skip the header; header and footer give the default. */
    @Test
    public void positionsInsideHeaderFooterAdapterAreThoseOfTheWrappedAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        TextAdapter inner = new TextAdapter();
        View header = new View(context);
        View footer = new View(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new HeaderFooterAdapter(inner).addHeaderView(header).addFooterView(footer));
        layout(list);

        // -1 is what getPosition returns for views outside a wrapped item.
        PositionHelper helper = new PositionHelper(-1);
        // Five children: header, a, b, c, footer.
        assertEquals(5, list.getChildCount());
        assertEquals(-1, helper.getPosition(header));
        assertEquals(-1, helper.getPosition(footer));
        // Child 2 is b's row, because child 0 is the header and child 1 is a; b's wrapped position
        // is 1, one less than its adapter position of 2.
        View textOfB = ((ViewGroup) list.getChildAt(2)).getChildAt(0);
        assertEquals("b", ((TextView) textOfB).getText().toString());
        assertEquals(1, helper.getPosition(textOfB));

        inner.items.add(0, "z");
        // The insertion is announced on the inner adapter, and layout runs again so the list
        // applies it; the count becomes 4 items plus header and footer, which is 6.
        inner.notifyItemInserted(0);
        layout(list);
        assertEquals(6, list.getAdapter().getItemCount());
        // z's row is now child 1, right after the header, and its wrapped position is 0.
        View textOfZ = ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        assertEquals("z", ((TextView) textOfZ).getText().toString());
        assertEquals(0, helper.getPosition(textOfZ));
        // A view that is not in the list also gives the default, -1.
        assertEquals(-1, helper.getPosition(new View(context)));
    }
}
