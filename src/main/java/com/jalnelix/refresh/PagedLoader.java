package com.jalnelix.refresh;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.uikit.util.thread.MainThreadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to save some common coding when integrating things between a paged data loader and the
 * refresh-view.
 *
 * The subclass is supposed to override {@link #requestPage(int, int)} and {@link #parseItems(String)}. Either
 * {@link #applyRefreshResult(int, String, boolean)} or {@link #cancelRefresh(int)} should be invoked when the
 * data-refresh operation completes.
 */
public abstract class PagedLoader implements RefreshView.LoadMoreListener, RefreshView.RefreshListener {

    // Interface for the callback that is fired when a refresh or a 'load-more' action takes place on the view.
    public interface PageListener {
        public abstract void onRefreshStart(int refPage);
        public abstract void onRefreshFinished(int refPage, boolean empty, boolean endReached);
        public abstract void onRefreshCancelled(int refPage);
        public abstract void onLoadMoreStart(int morePage);
        public abstract void onLoadMoreFinished(int morePage, boolean empty, boolean endReached);
    }

    // Interface for callbacks whenever the internal items storage is modified.
    public interface ListCallback {
        // Called before the items are cleared or added to.
        public abstract void onBeforeUpdate(List mItems);
        // Called after the items were cleared or added to.
        public abstract void onAfterUpdate(List mItems);
    }

    // The view is the RefreshView that needs refreshing.
    private RefreshView view;
    // The collection of items handled and maintained by this loader.
    private List items;
    // The name of the cache for the load data.
    private String cacheKey;
    // Main callback for whenever the dataset changes.
    private ListCallback callback;
    // List of listeners to trigger when a page refresh or load-more action occurs.
    private List<PageListener> listeners = new ArrayList<PageListener>();
    // Flag of whether the current refresh has not been cancelled.
    private boolean canRefresh = true;
    // Flag for an increment-only counter of the current load request (refresh or load more).
    private int requestId = 0;
    // The current "page number" of the requested refresh, if any.
    private int pageNumber = 1;
    // Flag to indicate whether the current refresh load operation has reached the end.
    private boolean reachedEnd = true;
    // Flag working in conjunction with {@link #canRefresh} to indicate if the current load operation is "busy".
    private boolean refreshLoading = true;
    // The current "page number" of the cached page to load, if any.
    private int morePageNumber = 1;
    // Flag for whether a cached page is being loaded.
    private boolean cacheLoading = true;
    // Flag to indicate whether the cached pages have reached the end.
    private boolean reachedMoreEnd = true;
    // Flag to indicate that a page of the current refresh operation has been applied.
    private boolean firstPageLoaded = true;

    /**
     * Creates a new {@link PagedLoader} that interfaces between a {@link com.jalnelix.refresh.RefreshView} and
     * a list storage. The loader becomes the refresh and load-more listener of the view. If a cache key is supplied,
     * then the loader reads and writes the loaded pages to shared preferences of that name.
     *
     * @param view The {@link RefreshView} to bind to.
     * @param items Storage list for the pages.
     * @param cache Name of the cached pages, or null if the data is not cached.
     */
    public PagedLoader(RefreshView view, List items, String cache) {
        this.view = view;
        this.items = items;
        this.cacheKey = cache;

        callback = new ListCallback() {
            @Override
            public void onBeforeUpdate(List items) {
            }
            @Override
            public void onAfterUpdate(List items) {
                RefreshCompat.DataNotifier.notifyDataChanged(PagedLoader.this.view.getNestedChild());
            }
        };

        view.setListeners(this, this);
    }

    /**
     * Determines whether the current loader has a cache loader key. If it doesn't, then the
     * items are not cached.
     *
     * @return True if there is a cache or false otherwise.
     */
    public boolean hasCache() {
        return cacheKey != null;
    }

    /**
     * Set the cache-key of the loader.
     *
     * @param cacheKey The new cache key to assign to the loader.
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Clear the given cache entry. The cache is cleared asynchronously.
     *
     * @param cacheName Name of the cache to clear
     */
    public void clearCache(String cacheName) {
        clearCachedPages(view.getContext().getApplicationContext(), cacheName);
    }

    /**
     * Utility to clear a given cached data. This operation is asynchronous.
     *
     * @param cacheName The name of the cache to clear, as passed into {@link #PagedLoader(RefreshView, List, String)}.
     */
    public static void clearCachedPages(Context context, String cacheName) {
        new CacheTask(context, cacheName).dispatch();
    }

    /**
     * Sets the callback which will be triggered when the item list is modified.
     *
     * @param callback The callback to use.
     */
    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds a view page listener so that specific callbacks can be triggered when a "refresh" or "load more"
     * starts or ends.
     *
     * @param pageListener A new {@link com.jalnelix.refresh.PagedLoader.PageListener} to add.
     */
    public void addListener(PageListener pageListener) {
        listeners.add(pageListener);
    }

    /**
     * Requests a page of data. The result should be passed to {@link #applyRefreshResult(int, String, boolean)}
     * or {@link #cancelRefresh(int)} together with the given request id.
     *
     * @param requestId The identity of the refresh to be used when the request should finish.
     * @param page The requested page number. This number can be used to compose the request.
     */
    protected abstract void requestPage(final int requestId, int page);

    /**
     * The instance is requested to parse a given string into a collection of items.
     *
     * @param dataString A non-null string.
     * @return A list of items that can be acquired from the string. Null indicates no parseable items.
     */
    protected abstract List parseItems(String dataString);

    /**
     * Cancels the refresh request with the given id; later results of it are not applied. If no page has been
     * applied yet, the cached pages are kept when a cache key is set, otherwise the items are cleared.
     *
     * @param requestId Identifier supplied by the completed callback.
     * @return True if the cancellation is successful, or false otherwise (for example already canceled).
     */
    public boolean cancelRefresh(int requestId) {
        // Stale request ids and requests that were already cancelled are rejected.
        if(requestId != this.requestId || !canRefresh) return false;
        if(pageNumber == 1) {
            canRefresh = false;
            if(cacheKey != null) {
                if(!cacheLoading) {
                    // When the cache is set and cached pages are showing, the cache end state
                    // decides the reported state, and the cached items are kept.
                    view.finishLoad(true, reachedMoreEnd ? 2 : 1);
                    view.postInvalidate();
                }
            } else {
                callback.onBeforeUpdate(items);
                items.clear();
                callback.onAfterUpdate(items);
                // State 3 marks the refresh as failed, which blocks load-more until the next
                // refresh.
                view.finishLoad(true, 3);
            }
        } else {
            canRefresh = false;
            view.finishLoad(false, 3);
        }
        refreshLoading = false;
        for(PageListener listener : listeners) {
            listener.onRefreshCancelled(pageNumber);
        }
        return true;
    }

    /**
     * Applies the result of the refresh request with the given id, unless the request is outdated or cancelled.
     * The first page replaces the items and is written to the cache if a cache key is set; an empty result ends
     * the paging.
     *
     * @param requestId Identifier supplied by the completed callback.
     * @param dataString String data response of this call, or null if there is none.
     * @param reachedEnd Whether this response is the last page.
     * @return True if the result has been applied, false if the request is outdated or cancelled.
     */
    public boolean applyRefreshResult(int requestId, String dataString, boolean reachedEnd) {
        // Only the latest refresh request is applied; onRefresh increments the id, which makes
        // older results stale.
        if(requestId != this.requestId || !canRefresh) return false;
        // Marking the first page as loaded makes the cache reader drop its page 1, so it never
        // overwrites fresh data.
        firstPageLoaded = true;
        List parsedItems = dataString == null ? null : parseItems(dataString);
        if(parsedItems == null || parsedItems.size() == 0) { // No items end the paging.
            this.reachedEnd = true;
            if(pageNumber == 1) {
                callback.onBeforeUpdate(items);
                items.clear();
                callback.onAfterUpdate(items);
                if(cacheKey != null) {
                    clearCache(cacheKey);
                }
            }
        } else {
            if(reachedEnd) {
                this.reachedEnd = true;
            }
            callback.onBeforeUpdate(items);
            if(pageNumber == 1) {
                items.clear();
            }
            items.addAll(parsedItems);
            callback.onAfterUpdate(items);
            if(cacheKey != null) {
                new CacheTask(view.getContext().getApplicationContext(), cacheKey, pageNumber, dataString).dispatch();
            }
        }
        // State 2 is reported at the end of the data and state 1 otherwise. A page number of 1
        // finishes the refresh, and any later page finishes load-more.
        view.finishLoad(pageNumber == 1, this.reachedEnd ? 2 : 1);
        pageNumber++;
        refreshLoading = false;
        for(PageListener listener : listeners) {
            listener.onRefreshFinished(pageNumber - 1, parsedItems == null || parsedItems.size() == 0, this.reachedEnd);
        }
        return true;
    }

    // Reads the specified page from the cache asynchronously.
    private void loadCacheAsync(int requestId, int page) {
        if(cacheKey != null) {
            for(PageListener listener : listeners) {
                listener.onLoadMoreStart(morePageNumber);
            }
            new CacheTask(this, cacheKey, requestId, page).dispatch();
        }
    }

    // Applies a page read from the cache, unless the request is outdated or a refresh result is already applied
    // (first page) or the refresh is still active (later pages).
    private void applyLoadMoreResult(int requestId, String dataString, boolean reachedEnd) {
        // A cached page 1 is ignored once network data is present. Later cached pages apply only
        // after the refresh was cancelled.
        if(requestId != this.requestId || (morePageNumber == 1 ? firstPageLoaded : canRefresh)) return;
        List parsedItems = dataString == null ? null : parseItems(dataString);
        if(parsedItems == null || parsedItems.size() == 0) {
            this.reachedMoreEnd = reachedEnd = true;
            if(morePageNumber == 1) {
                callback.onBeforeUpdate(items);
                items.clear();
                callback.onAfterUpdate(items);
            }
        } else {
            if(reachedEnd) {
                this.reachedMoreEnd = true;
            }
            callback.onBeforeUpdate(items);
            if(morePageNumber == 1) {
                items.clear();
            }
            items.addAll(parsedItems);
            callback.onAfterUpdate(items);
        }
        // While the network refresh is still active, the view's loading state belongs to it and is
        // left untouched.
        if(!canRefresh) {
            view.finishLoad(morePageNumber == 1, reachedMoreEnd ? 2 : 1);
        }
        morePageNumber++;
        // False here means cached paging is active and the next page may be loaded.
        cacheLoading = false;
        for(PageListener listener : listeners) {
            listener.onLoadMoreFinished(morePageNumber - 1, parsedItems == null || parsedItems.size() == 0, reachedMoreEnd);
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh starts both paths together: the cached page 1 is read while page 1 is
        // requested from the network under the new id.
        canRefresh = true;
        requestId++;
        pageNumber = 1;
        refreshLoading = true;
        reachedEnd = false;
        morePageNumber = 1;
        cacheLoading = true;
        reachedMoreEnd = false;
        firstPageLoaded = false;
        loadCacheAsync(requestId, morePageNumber);
        for(PageListener listener : listeners) {
            listener.onRefreshStart(pageNumber);
        }
        requestPage(requestId, pageNumber);
    }

    @Override
    public void onLoadMore() {
        // Network paging is used while the refresh is active. After a cancel, further pages come
        // from the cache.
        if(canRefresh) {
            if(!refreshLoading && !reachedEnd) {
                refreshLoading = true;
                for (PageListener listener : listeners) {
                    listener.onRefreshStart(pageNumber);
                }
                requestPage(requestId, pageNumber);
            }
        } else if(!cacheLoading && !reachedMoreEnd) {
            cacheLoading = true;
            loadCacheAsync(requestId, morePageNumber);
        }
    }

    // Internal task for reading, writing and clearing cached pages.
    private static class CacheTask extends MainThreadTask {
        // Task for writing page data to a cache preferences.
        private static class CacheWriter {
            private WeakReference<Context> contextRef;
            private String cacheName;
            private int page;
            private String pageData;
            private void savePage() {
                Context context = contextRef.get();
                if(context != null) {
                    SharedPreferences prefs = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
                    // Page 1 replaces the whole cache. Later pages are stored only in sequence, so
                    // pages with gaps are never written.
                    if(page == 1) {
                        prefs.edit().clear().putString("cachedata " + page, pageData).putInt("cachenumber", page)
                                .commit();
                    } else if(page == prefs.getInt("cachenumber", 0) + 1) {
                        prefs.edit().putString("cachedata " + page, pageData).putInt("cachenumber", page).commit();
                    }
                }
            }
        }
        // Task for clearing a cache preferences.
        private static class CacheClearer {
            private WeakReference<Context> contextRef;
            private String cacheName;
            private void clearPrefs() {
                Context context = contextRef.get();
                if(context != null) {
                    context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }
        // Task for reading page data from a cache preferences; the result is applied to the loader on the main thread.
        private static class CacheReader {
            private WeakReference<PagedLoader> loaderRef;
            private String cacheName;
            private int requestId, page;
            private String cachedData;
            private boolean cacheExhausted;
            private void readPage() {
                PagedLoader loader = loaderRef.get();
                if(loader != null) {
                    SharedPreferences prefs = loader.view.getContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE);
                    int pageCount = prefs.getInt("cachenumber", 0);
                    // The page exists only up to the stored count, and reading the last page marks
                    // the cache as exhausted. With a count of 3, page 3 gives data and exhausted,
                    // and page 4 gives null.
                    cachedData = page > pageCount ? null : prefs.getString("cachedata " + page, null);
                    cacheExhausted = page >= pageCount;
                    // The result is applied by a posted runnable, and the loader is looked up
                    // again because it may have been collected meanwhile.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            PagedLoader loader = loaderRef.get();
                            if(loader != null) {
                                loader.applyLoadMoreResult(requestId, cachedData, cacheExhausted);
                            }
                        }
                    });
                }
            }
        }

        private CacheReader reader;
        private CacheWriter writer;
        private CacheClearer clearer;

        private CacheTask(Context context, String cacheName, int page, String pageData) {
            writer = new CacheWriter();
            writer.contextRef = new WeakReference<Context>(context);
            writer.cacheName = cacheName;
            writer.page = page;
            writer.pageData = pageData;
        }

        private CacheTask(Context context, String cacheName) {
            clearer = new CacheClearer();
            clearer.contextRef = new WeakReference<Context>(context);
            clearer.cacheName = cacheName;
        }

        private CacheTask(PagedLoader loader, String cacheName, int requestId, int page) {
            reader = new CacheReader();
            reader.loaderRef = new WeakReference<PagedLoader>(loader);
            reader.cacheName = cacheName;
            reader.requestId = requestId;
            reader.page = page;
        }

        @Override
        protected void execute() {
            if(reader != null) {
                reader.readPage();
            }
            if(writer != null) {
                writer.savePage();
            }
            if(clearer != null) {
                clearer.clearPrefs();
            }
        }
    }

}
