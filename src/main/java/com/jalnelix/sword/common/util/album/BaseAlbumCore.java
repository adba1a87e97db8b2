/*
 * Defines the download record, a try-only lock and the listener list shared by album
 * implementations. Subclasses implement enqueue, cancel and retry; the single-url helpers wrap one
 * url in a list for them.
 */
package com.jalnelix.sword.common.util.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlbumCore {
    /**
     * One url's download record, stored as JSON; status holds one of the five constants below.
     */
    public static class Cloud implements Serializable {
        public static final int STATUS_UNLOAD = 0;
        public static final int STATUS_WAIT = 1;
        public static final int STATUS_LOAD = 2;
        public static final int STATUS_FAIL = 3;
        public static final int STATUS_SUCCESS = 4;

        public String url;
        public int status;
        public long time;
        public String path;
    }

    /**
     * Non-blocking lock: acquire takes it only if free and says whether it did, so callers loop
     * until true; it is not reentrant.
     */
    public static class AlbumLock {
        private boolean available = true;

        public synchronized boolean acquire() {
            boolean result = false;
            if (available) {
                available = false;
                result = true;
            }

            return result;
        }

        /**
         * Returns false and changes nothing if the lock was already free.
         */
        public synchronized boolean release() {
            boolean result = true;
            if (available) {
                result = false;
            } else {
                available = true;
            }

            return result;
        }
    }

    protected AlbumLock lock = new AlbumLock();
    private List<AlbumListener> listeners = new ArrayList<>();

    public abstract void enqueue(List<String> urls);
    public abstract void cancel(List<String> urls);
    public abstract void retry(List<String> urls);

    public void addUrl(String url) {
        List<String> sigurls = new ArrayList<>();
        sigurls.add(url);
        enqueue(sigurls);
    }

    public void removeUrl(String url) {
        List<String> sigurls = new ArrayList<>();
        sigurls.add(url);
        cancel(sigurls);
    }

    public void retryUrl(String url) {
        List<String> sigurls = new ArrayList<>();
        sigurls.add(url);
        retry(sigurls);
    }

    /**
     * A listener added twice is notified twice.
     */
    public void addListener(AlbumListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Removes every occurrence, matched by identity.
     */
    public void removeListener(AlbumListener listener) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            AlbumListener other = listeners.get(i);
            if (other == listener) {
                listeners.remove(i);
            }
        }
    }

    protected void notifyListeners(boolean changed) {
        // 遍历副本，避免回调中增删监听器时列表结构被修改。
        ArrayList<AlbumListener> tmplisteners = new ArrayList<>();
        tmplisteners.addAll(listeners);

        for (AlbumListener listener : tmplisteners) {
            // true calls onChanged and false calls onUnchanged, on whatever thread calls this.
            if (changed) {
                listener.onChanged();
            } else {
                listener.onUnchanged();
            }
        }
    }

    public interface AlbumListener {
        void onChanged();
        void onUnchanged();
    }
}
