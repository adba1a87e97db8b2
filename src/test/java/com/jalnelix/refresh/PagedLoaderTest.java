/*
 * Drives PagedLoader through a subclass that records each (request id, page) pair instead of
 * fetching, and splits comma-separated answers into items, with an empty answer giving null. Tests
 * call onRefresh or onLoadMore, send answers back through applyRefreshResult using the recorded
 * id, and check the items list the loader writes into.
 */
package com.jalnelix.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The paging rules the panel lists rest on: a refresh asks for page 1 and replaces the list, a
 * load-more appends the next page until the end, a newer refresh makes older answers stale, and a
 * failed first page empties an uncached list.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedLoaderTest {
    /**
     * Given to the loader, which changes this same list.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Each entry is {requestId, page}, in the order requested.
     */
    private final List<int[]> requests = new ArrayList<>();
    private PagedLoader loader;

    @Before
    public void setUp() {
        RefreshView view = new RefreshView(RuntimeEnvironment.getApplication());
        view.addView(new RecyclerView(RuntimeEnvironment.getApplication()));
        loader = new PagedLoader(view, items, null) {
            @Override
            protected void requestPage(int requestId, int page) {
                requests.add(new int[]{requestId, page});
            }

            @Override
            protected List parseItems(String data) {
                // "a,b" gives [a, b].
                return data.isEmpty() ? null : Arrays.asList(data.split(","));
            }
        };
    }

    private int[] lastRequest() {
        return requests.get(requests.size() - 1);
    }

    @Test
    public void refreshReplacesAndLoadMoreAppendsUntilTheEnd() {
        items.add("old");
        loader.onRefresh();
        assertEquals(1, lastRequest()[1]);
        // Page 1 replaces the existing "old" item instead of adding to it.
        assertTrue(loader.applyRefreshResult(lastRequest()[0], "a,b", false));
        assertEquals(Arrays.asList("a", "b"), items);

        loader.onLoadMore();
        assertEquals(2, lastRequest()[1]);
        // true marks this page as the last one, so the next onLoadMore sends no request.
        assertTrue(loader.applyRefreshResult(lastRequest()[0], "c", true));
        assertEquals(Arrays.asList("a", "b", "c"), items);

        int asked = requests.size();
        loader.onLoadMore();
        assertEquals("no page is asked for after the last one", asked, requests.size());
    }

    @Test
    public void answersOfAnOlderRefreshAreDropped() {
        loader.onRefresh();
        int first = lastRequest()[0];
        loader.onRefresh();
        // Answers for the first refresh's id are rejected once a newer refresh exists, and the
        // list is left unchanged.
        assertFalse(loader.applyRefreshResult(first, "stale", false));
        assertTrue(items.isEmpty());
        assertTrue(loader.applyRefreshResult(lastRequest()[0], "fresh", true));
        assertEquals(Arrays.asList("fresh"), items);
    }

    @Test
    public void failedFirstPageEmptiesAnUncachedListOnce() {
        loader.onRefresh();
        loader.applyRefreshResult(lastRequest()[0], "a", false);
        loader.onRefresh();
        int id = lastRequest()[0];
        // Cancelling a failed page-1 request clears the list that had held "a".
        assertTrue(loader.cancelRefresh(id));
        assertTrue(items.isEmpty());
        assertFalse("a request is cancelled only once", loader.cancelRefresh(id));
    }

    @Test
    public void aFailedLaterPageDropsItsLateAnswer() {
        loader.onRefresh();
        loader.applyRefreshResult(lastRequest()[0], "a", false);
        loader.onLoadMore();
        int id = lastRequest()[0];
        assertTrue(loader.cancelRefresh(id));
        // An answer for a cancelled request is rejected, so "a" stays.
        assertFalse(loader.applyRefreshResult(id, "late", false));
        assertEquals(Arrays.asList("a"), items);
        assertFalse("a request is cancelled only once", loader.cancelRefresh(id));
    }
}
