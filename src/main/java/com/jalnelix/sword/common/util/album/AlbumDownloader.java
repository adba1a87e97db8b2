/*
 * Keeps a persisted list of URL download records and fetches waiting ones into app storage on a
 * background thread. The list is stored as JSON in shared preferences; enqueue, cancel, retry and
 * getCloud spin on the inherited lock, edit the in-memory list, save it, and notify listeners
 * after releasing the lock. enqueue and retry submit this object to a one-thread executor whose
 * run loop claims the newest waiting record, downloads it with the lock released, and stores the
 * result. The constructor marks records left mid-download as failed and trims successes to the
 * newest hundred; getInstance returns null until init runs.
 */
package com.jalnelix.sword.common.util.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AlbumDownloader extends BaseAlbumCore implements Runnable {
    private Context context;
    private ExecutorService executor;
    /**
     * Shared record list, read or changed only while the lock is held, because run edits it from
     * the executor thread while the other methods run on the caller's thread.
     */
    private List<Cloud> clouds;
    /**
     * Built with no Looper argument, so it binds to the thread that calls init, which therefore
     * needs a Looper; run posts its listener notifications through it so they reach that thread
     * instead of the executor thread.
     */
    private Handler handler;
    private OkHttpClient httpClient;

    /**
     * Null until init runs; a second init replaces it with a fresh instance that reloads the
     * stored list.
     */
    private static AlbumDownloader instance;

    public static AlbumDownloader getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new AlbumDownloader(context);
    }

    private AlbumDownloader(Context context) {
        super();

        // A single worker thread means downloads run one at a time, and extra submissions of this
        // runnable queue up behind the running one.
        this.executor = Executors.newFixedThreadPool(1);
        this.handler = new Handler();
        this.httpClient = new OkHttpClient();

        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();

        List<Cloud> okClouds = new ArrayList<>();
        final ArrayList<String> pathsToDelete = new ArrayList<>();

        // 加锁读取本地存储的云相册
        while (!lock.acquire()) {}
        {
            // Set whenever the loaded list is altered, so it is written back only if something
            // changed.
            boolean clean = false;

            clouds = loadClouds();
            if (clouds == null) {
                clouds = new ArrayList<>();
            }

            for (Cloud cloud : clouds) {
                if (cloud == null) {
                    continue;
                }

                switch (cloud.status) {
                    case Cloud.STATUS_SUCCESS: okClouds.add(cloud); break;
                    // A waiting or loading record has no live download after the list is reloaded,
                    // so it is marked failed and only retry can queue it again.
                    case Cloud.STATUS_WAIT:
                    case Cloud.STATUS_LOAD:
                        cloud.status = Cloud.STATUS_FAIL;
                        cloud.path = "";
                        clean = true;
                        break;
                }
            }

            // Only the newest hundred successful records keep their files: sorting by time
            // descending puts the newest first, removing the first hundred from this local list
            // leaves the older ones, and those are reset to unloaded with their files queued for
            // deletion; for example 130 successes leaves 30 reset.
            if (okClouds.size() > 100) {
                Collections.sort(okClouds, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Cloud cloud1 = (Cloud) o1;
                        Cloud cloud2 = (Cloud) o2;

                        if (cloud1.time < cloud2.time) {
                            return 1;
                        } else if (cloud1.time > cloud2.time) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (int i = 0; i < 100; ++i) {
                    okClouds.remove(0);
                }

                for (Cloud okCloud : okClouds) {
                    if (okCloud.path != null) {
                        pathsToDelete.add(okCloud.path);
                    }
                    okCloud.status = Cloud.STATUS_UNLOAD;
                    okCloud.time = 0;
                    okCloud.path = "";
                }

                clean = true;
            }

            if (clean) {
                saveClouds(clouds);
            }
        }
        lock.release();

        // Files are removed on another thread after the lock is released so construction does not
        // wait on disk work.
        if (pathsToDelete.size() != 0) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    deleteFiles(pathsToDelete);
                }
            });
        }
    }

    /**
     * Returns a detached copy of the record for url, or an unloaded placeholder if none matches,
     * so callers can read it without holding the lock; null or empty url gives null.
     */
    public Cloud getCloud(String url) {
        if (url == null || url.equals("")) {
            return null;
        }

        Cloud tempcloud = new Cloud();
        tempcloud.url = url;
        tempcloud.status = Cloud.STATUS_UNLOAD;
        tempcloud.time = 0;
        tempcloud.path = "";

        boolean clean = false;

        // 获取临时云相册对象主要用于避免对云相册对象本身的修改导致竞争。
        while (!lock.acquire()) {}
        {
            for (Cloud cloud : clouds) {
                if (cloud == null) {
                    continue;
                }

                if (tempcloud.url.equals(cloud.url)) {
                    if (cloud.status == Cloud.STATUS_SUCCESS) {
                        // A success whose file is gone is reset to unloaded, so the copy reports
                        // unloaded and the url can be enqueued again.
                        if (cloud.path == null || cloud.path.equals("") || !new File(cloud.path).exists()) {
                            cloud.status = Cloud.STATUS_UNLOAD;
                            cloud.time = 0;
                            cloud.path = "";
                            clean = true;
                        }
                    }

                    tempcloud.status = cloud.status;
                    tempcloud.time = cloud.time;
                    tempcloud.path = cloud.path;

                    break;
                }
            }

            // Once one missing file is found, every other success is checked the same way so all
            // stale entries are fixed in one save.
            if (clean) {
                for (Cloud cloud : clouds) {
                    if (cloud == null) {
                        continue;
                    }

                    if (cloud.status == Cloud.STATUS_SUCCESS) {
                        if (cloud.path == null || cloud.path.equals("") || !new File(cloud.path).exists()) {
                            cloud.status = Cloud.STATUS_UNLOAD;
                            cloud.time = 0;
                            cloud.path = "";
                        }
                    }
                }
            }

            if (clean) {
                saveClouds(clouds);
            }
        }
        lock.release();

        // Listeners run on the caller's thread after the lock is released; the lock is not
        // reentrant, so a listener calling back into this object while it was held would spin
        // forever.
        if (clean) {
            notifyListeners(true);
        }

        return tempcloud;
    }

    /**
     * Adds a waiting record for each non-empty url that has no record or only an unloaded one;
     * urls already waiting, loading, failed or succeeded are left alone, and only the last
     * matching record in the list is checked.
     */
    @Override
    public void enqueue(List<String> urls) {
        boolean changed = false;

        while (!lock.acquire()) {}
        {
            for (String url : urls) {
                if (url == null || url.equals("")) {
                    continue;
                }

                boolean ok = true;

                for (int i = clouds.size() - 1; i >= 0; --i) {
                    Cloud cloud = clouds.get(i);
                    if (cloud == null) {
                        continue;
                    }

                    if (url.equals(cloud.url)) {
                        if (cloud.status == Cloud.STATUS_UNLOAD) {
                            // The unloaded record is removed so the new waiting one goes to the
                            // end of the list with a fresh time.
                            clouds.remove(i);
                            ok = true;
                        } else {
                            ok = false;
                        }
                        break;
                    }
                }

                if (ok) {
                    Cloud cloud = new Cloud();
                    cloud.url = url;
                    cloud.status = Cloud.STATUS_WAIT;
                    // run picks the waiting record with the largest of these times, and the
                    // constructor sorts successes by it when trimming.
                    cloud.time = System.currentTimeMillis();
                    cloud.path = "";

                    clouds.add(cloud);
                    changed = true;
                }
            }

            if (changed) {
                saveClouds(clouds);
            }
        }
        lock.release();

        if (changed) {
            // Submits this runnable once; if a run is already draining the list it picks up the
            // new records too, and the queued run then finds nothing and ends.
            for (int i = 0; i < 1; ++i) {
                executor.execute(this);
            }
        }

        // Listeners hear even when nothing changed, through onUnchanged.
        notifyListeners(changed);
    }

    /**
     * Removes only records still waiting; a loading record keeps downloading and records in other
     * states stay.
     */
    @Override
    public void cancel(List<String> urls) {
        boolean changed = false;

        while (!lock.acquire()) {}
        {
            for (String url : urls) {
                if (url == null || url.equals("")) {
                    continue;
                }

                for (int i = clouds.size() - 1; i >= 0; --i) {
                    Cloud cloud = clouds.get(i);
                    if (cloud == null) {
                        continue;
                    }

                    if (url.equals(cloud.url)) {
                        if (cloud.status == Cloud.STATUS_WAIT) {
                            clouds.remove(i);
                            changed = true;
                        }
                        break;
                    }
                }
            }

            if (changed) {
                saveClouds(clouds);
            }
        }
        lock.release();

        notifyListeners(changed);
    }

    /**
     * Moves failed records back to waiting with a new time and wakes the worker; records in other
     * states are ignored.
     */
    @Override
    public void retry(List<String> urls) {
        boolean changed = false;

        while (!lock.acquire()) {}
        {
            for (String url : urls) {
                if (url == null || url.equals("")) {
                    continue;
                }

                for (int i = clouds.size() - 1; i >= 0; --i) {
                    Cloud cloud = clouds.get(i);
                    if (cloud == null) {
                        continue;
                    }

                    if (url.equals(cloud.url)) {
                        if (cloud.status == Cloud.STATUS_FAIL) {
                            cloud.status = Cloud.STATUS_WAIT;
                            cloud.time = System.currentTimeMillis();
                            cloud.path = "";
                            changed = true;
                        }
                        break;
                    }
                }
            }

            if (changed) {
                saveClouds(clouds);
            }
        }
        lock.release();

        if (changed) {
            for (int i = 0; i < 1; ++i) {
                executor.execute(this);
            }
        }

        notifyListeners(changed);
    }

    /**
     * Executor loop that repeats claim, download and record until no waiting record remains; the
     * lock is dropped during the download so other methods can edit the list meanwhile.
     */
    @Override
    public void run() {
        boolean finish = false;
        while (!finish) {
            String targeturl = null;

            while (!lock.acquire()) {}
            {
                int targetindex = -1;
                long targettime = -1;

                for (int i = 0; i < clouds.size(); ++i) {
                    Cloud cloud = clouds.get(i);
                    if (cloud == null) {
                        continue;
                    }

                    String url = cloud.url;
                    if (url == null) {
                        continue;
                    }

                    if (cloud.status == Cloud.STATUS_WAIT) {
                        // The most recently queued url downloads first; on equal times the
                        // earliest in the list wins because the comparison is strict.
                        if (targettime == -1 || cloud.time > targettime) {
                            targettime = cloud.time;
                            targetindex = i;
                        }
                    }
                }

                if (targetindex != -1) {
                    Cloud cloud = clouds.get(targetindex);

                    targeturl = cloud.url;
                    // Marking it loading before releasing the lock stops cancel from removing it
                    // and enqueue from adding a duplicate while it downloads.
                    cloud.status = Cloud.STATUS_LOAD;
                    cloud.path = "";

                    saveClouds(clouds);
                }
            }
            lock.release();

            // Nothing is waiting, so the loop ends and the thread goes back to the executor.
            if (targeturl == null) {
                finish = true;
                break;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(true);
                }
            });

            String newpath = downloadFile(targeturl);

            while (!lock.acquire()) {}
            {
                for (Cloud cloud : clouds) {
                    if (cloud == null) {
                        continue;
                    }

                    if (targeturl.equals(cloud.url)) {
                        // The result goes to the first record with this url; a null or empty path
                        // means the download failed.
                        if (newpath == null || newpath.equals("")) {
                            cloud.status = Cloud.STATUS_FAIL;
                            cloud.path = "";
                        } else {
                            cloud.status = Cloud.STATUS_SUCCESS;
                            cloud.path = newpath;
                        }
                        break;
                    }
                }

                saveClouds(clouds);
            }
            lock.release();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(true);
                }
            });
        }
    }

    /**
     * Shared-preferences file and key holding the JSON array of records.
     */
    private static String LOADER_NAME = "ALBUM_CORE";
    private static String DATA_NAME = "json";

    /**
     * Returns the stored records, or an empty list when nothing is stored, the stored value is
     * empty, or parsing throws.
     */
    private List<Cloud> loadClouds() {
        List<Cloud> list = null;
        try {
            SharedPreferences loader = context.getSharedPreferences(LOADER_NAME, Context.MODE_PRIVATE);

            String json = loader.getString(DATA_NAME, null);
            if (json != null) {
                if (json.equals("")) {
                    json = null;
                }
            }

            if (json != null) {
                list = JSON.parseArray(json, Cloud.class);
            }
        } catch (Exception e) {
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    private void saveClouds(List<Cloud> clouds) {
        try {
            SharedPreferences loader = context.getSharedPreferences(LOADER_NAME, Context.MODE_PRIVATE);

            String json;

            // An empty list is stored as an empty string, which loadClouds reads back as an empty
            // list.
            if (clouds == null || clouds.size() == 0) {
                json = "";
            } else {
                json = JSON.toJSONString(clouds);
            }

            // commit writes synchronously, so the save finishes before callers release the lock;
            // failures are ignored and the in-memory list then stays ahead of storage.
            loader.edit().putString(DATA_NAME, json).commit();
        } catch (Exception e) {}
    }

    /**
     * Returns the album folder under the app's external files directory, or null when that storage
     * is unavailable.
     */
    public String getCacheDir() {
        File dir = context.getExternalFilesDir("album");
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Downloads url into a new uniquely named file in the cache directory and returns its absolute
     * path, or null on failure.
     */
    private String downloadFile(String url) {
        boolean ok = true;
        BufferedSource source = null;
        BufferedSink sink = null;

        File path = null;
        try {
            String rawdir = getCacheDir();
            if (rawdir != null) {
                // Up to five names are tried; each failed check clears path and moves to the next
                // name, and the loop stops once a file is created.
                for (int i = 5; i > 0 && path == null; --i) {
                    // Current time plus a random integer makes a clash with an existing file
                    // unlikely.
                    File temppath = new File(rawdir, "t" + System.currentTimeMillis() + "r" + ((int) (Integer.MAX_VALUE * Math.random())));
                    path = temppath;
                    if (temppath.exists()) {
                        path = null;
                        continue;
                    }

                    File dir = temppath.getParentFile();
                    if (dir == null) {
                        path = null;
                        continue;
                    }

                    if (!dir.exists() && !dir.mkdirs()) {
                        path = null;
                        continue;
                    }

                    if (!temppath.createNewFile()) {
                        path = null;
                        continue;
                    }
                }
            }
        } catch (Exception e) {}

        // 下载路径生成失败
        if (path == null) {
            // Reached when there is no cache directory or all five names failed the checks.
            ok = false;
        }

        if (ok) {
            try {
                // The do-while(false) block lets each failing step break straight to the cleanup
                // below.
                do {
                    try {
                        Request request = new Request.Builder().url(url).build();
                        Response response = httpClient.newCall(request).execute();
                        // A non-success response has its body closed here because no source is
                        // opened for it.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            ok = false;
                            break;
                        }
                        source = Okio.buffer(Okio.source(response.body().byteStream()));
                        sink = Okio.buffer(Okio.sink(path));
                    } catch (Exception e) {
                        ok = false;
                        break;
                    }

                    try {
                        sink.writeAll(source);
                        sink.flush();
                    } catch (Exception e) {
                        ok = false;
                        break;
                    }
                } while (false);

                // A failed download removes the empty or partly written file so it does not stay
                // in the cache.
                if (!ok) {
                    path.delete();
                }
            } finally {
                // Both streams are closed whatever happened, and close errors are ignored.
                if (sink != null) {
                    try { sink.close(); } catch (Exception e) {}
                }
                if (source != null) {
                    try { source.close(); } catch (Exception e) {}
                }
            }
        }

        return ok ? path.getAbsolutePath() : null;
    }

    /**
     * Best-effort removal: null or empty paths are skipped and an error on one file does not stop
     * the rest.
     */
    public void deleteFiles(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }

        for (String path : paths) {
            if (path == null || path.equals("")) {
                continue;
            }

            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {}
        }
    }
}
