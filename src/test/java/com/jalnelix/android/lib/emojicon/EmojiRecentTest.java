/*
 * Checks EmojiView's picking and its recents. The view is measured and laid out at 1080 by 800 so
 * its pager builds pages, and the expression grid is found by its item count. Three taps on cells
 * 2, 0 and 2 must reach the click listener three times, while EmojiRecentManager keeps each emoji
 * once with the latest first.
 */
package com.jalnelix.android.lib.emojicon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelix.android.lib.emojicon.emoji.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiRecentTest {

    @Test
    public void touchedEmojiIsCommittedAndKeptFirstAmongRecentsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiView view = new EmojiView(activity);
        activity.setContentView(view);
        final List<String> picked = new ArrayList<>();
        view.setOnEmojiClickedListener(new EmojiView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                picked.add(emoji.getEmoji());
            }
        });
        view.setPages(view.getDefaultPage());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);

        // page 1 (type 2) opens first: its cells are the expression emojis
        EmojiGridView grid = findExpressionGrid(view);
        // The grid is measured and laid out on its own as well, so its cells exist as children for
        // getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 700);
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();

        // The expected values are the code points of cells 2 and 0 as strings. Tapping cell 2
        // again moves it ahead of cell 0 without adding an entry, which gives a size of 2.
        String third = new String(Character.toChars(0x1F917));
        String first = new String(Character.toChars(0x1F911));
        assertEquals(3, picked.size());
        assertEquals(third, picked.get(0));
        EmojiRecentManager recents = EmojiRecentManager.getInstance(activity);
        assertEquals(third, recents.get(0).getEmoji());
        assertEquals(first, recents.get(1).getEmoji());
        assertEquals(2, recents.size());
    }

    /**
     * Returns the first pager page whose adapter has 63 items, and fails the test with an
     * AssertionError when no page has that count.
     */
    private static EmojiGridView findExpressionGrid(EmojiView view) {
        android.support.v4.view.ViewPager pager = view.findViewById(R.id.emoji_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            EmojiGridView grid = (EmojiGridView) pager.getChildAt(i);
            RecyclerView.Adapter adapter = grid.getAdapter();
            if (adapter.getItemCount() == 63) {
                return grid;
            }
        }
        throw new AssertionError("no expression page");
    }
}
