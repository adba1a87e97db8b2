/*
 * Bound service that compresses a batch of chosen images on a worker pool, uploads the compressed
 * files as one batch through UploadClient, then registers the uploaded URLs under a parent folder
 * with batchAddFiles. startUpload submits one compression task per image and hands result
 * gathering to a single-thread executor. collectResults sends per-item progress and a final go
 * message to a main-thread Handler, which calls uploadFiles. The files list, the uploading flag
 * and the timing fields are shared across these threads. Progress and errors reach the client
 * through the UploadCallback set by setCallback.
 */
package com.jalnelix.sword.host.business.album;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.url.NetworkUtils;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.UtTracker;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.AddFilesRequest;
import com.jalnelix.sword.common.util.vap.request.CommonFileRequest;
import com.jalnelix.sword.host.business.album.LocalImageManager.ImageItem;
import com.jalnelix.sword.host.business.album.model.ItemImage;
import com.jalnelix.sword.host.util.UploadConfig;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;
import com.qualator.upload.BatchUploadCallback;
import com.qualator.upload.UploadClient;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片后台上传组件
 */
public class ImageBackgroundUploadService extends Service {
    private SwordVapApi api;
    /**
     * Set by setCallback and cleared in onDestroy. Every use checks for null except startUpload,
     * so setCallback must run before the first startUpload.
     */
    private UploadCallback callback;

    /**
     * Runs the compression tasks. Because the LinkedBlockingQueue is unbounded, extra tasks wait
     * in the queue and the pool stays at its 5 core threads.
     */
    private ExecutorService uploadExecutor;
    /**
     * A single thread, so collectResults calls for successive batches run one after another.
     */
    private ExecutorService callbackExecutor;

    /**
     * startTime and uploadEndTime bound the whole batch, while the compress pair bounds only
     * compression. trackUpload reports both differences.
     */
    private long startTime;
    private long uploadEndTime;

    private long compressStartTime;
    private long compressEndTime;

    /**
     * Folder of the current batch. It is read later, in the upload success callback, when the
     * add-file requests are built.
     */
    private Long parentFolderId;
    /**
     * Wraps uploadExecutor so that results are taken in the order the tasks finish.
     */
    private ExecutorCompletionService<UploadItemResult> completionService;
    /**
     * One slot per image, indexed by its position in the batch. collectResults fills the slots and
     * the what-1 branch uploads them.
     */
    private List<File> files = new ArrayList<>();

    /**
     * True from startUpload until add-files success or any error. LocalImageManager checks it
     * before starting the head batch.
     */
    private boolean uploading = false;

    /**
     * Because the Handler runs on the main looper, callback calls made from pool threads are moved
     * onto the UI thread. A what-0 message carries one compressed item, and what 1 means every
     * item compressed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //压缩结果返回
                Bundle data = msg.getData();
                final int position = data.getInt("item_pos");
                final String path = data.getString("path");
                if (callback != null)
                    callback.onItemCompressed(position, "file://" + path);
            } else if (msg.what == 1) {
                compressEndTime = System.currentTimeMillis();
                if (callback != null)
                    callback.onUploadStart();

                // Only this branch calls uploadFiles, so the upload starts on the main thread
                // after collectResults has filled every slot of files.
                uploadFiles(files);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        api = VapCore.getInstance().createService(SwordVapApi.class);
        uploadExecutor = new ThreadPoolExecutor(
                5, 10,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
        callbackExecutor = Executors.newSingleThreadExecutor();

        completionService =
                new ExecutorCompletionService<>(uploadExecutor);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder whose getService returns this instance, so the
        // client calls the service's methods directly.
        return new LocalBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing callback keeps late pool or network results from reaching the client. shutdown
        // lets queued tasks finish but accepts no new ones.
        callback = null;
        uploadExecutor.shutdown();
        callbackExecutor.shutdown();
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Precondition: the callback is set. For 3 images, tasks 0, 1 and 2 are submitted,
     * onItemCompressing is called for each position, and files becomes three null slots.
     */
    public void startUpload(long parentId, final List<ImageItem> images) {
        compressStartTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();

        uploading = true;
        parentFolderId = parentId;
        files.clear();
        List<File> nullFiles = new ArrayList<>();
        for (int i = 0; i < images.size(); ++i) {
            // The index travels with the task, so a result that finishes out of order still lands
            // in its own slot and UI item.
            UploadTask task = new UploadTask(images.get(i).image, i);
            completionService.submit(task);
            callback.onItemCompressing(i);
            nullFiles.add(null);
        }
        // files must hold count slots before collectResults runs, because files.set cannot grow
        // the list.
        files.addAll(nullFiles);

        final int count = images.size();
        // Results are taken on callbackExecutor so the caller's thread does not block on take().
        callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                collectResults(completionService, count);
            }
        });
    }

    /**
     * Takes exactly count results, in completion order rather than submit order. A null or missing
     * file, or an interrupted or failed take, reports an upload error once all count are taken, so
     * the what-1 message is never sent and the upload does not start for that batch.
     */
    public synchronized void collectResults(ExecutorCompletionService<UploadItemResult> completionService, int count) {
        boolean failed = false;
        for (int i = 0; i < count; ++i) {
            try {
                UploadItemResult result = (UploadItemResult) completionService.take().get();
                File file = result.file;
                int position = result.position;
                // A null file is what compressImage returns when its IOException path runs.
                if (file == null || !file.exists()) {
                    failed = true;
                    continue;
                }
                if (files != null && files.size() != 0)
                    files.set(position, file);
                // Each compressed item is handed to the main thread as a what-0 message carrying
                // its position and absolute path.
                Message message = new Message();
                message.what = 0;
                Bundle data = new Bundle();
                data.putInt("item_pos", position);
                data.putString("path", file.getAbsolutePath());
                message.setData(data);
                handler.sendMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
                failed = true;
            } catch (ExecutionException e) {
                e.printStackTrace();
                failed = true;
            }
        }
        if (failed) {
            reportCompressFailure();
            return;
        }
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private void reportCompressFailure() {
        // Posted to the main thread, so the flag and the error callback change on the same thread
        // as the other callback calls.
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploading = false;
                if (callback != null)
                    callback.onUploadError("压缩失败!");
            }
        });
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds up the length of every non-null file for the analytics size, then uploads the list as
     * one batch. Failure of either the upload or batchAddFiles clears uploading and reports
     * onUploadError.
     */
    public void uploadFiles(List<File> files) {
        long tmpSize = 0;
        for (int i = 0; i < files.size(); ++i) {
            if (files.get(i) != null) {
                tmpSize += files.get(i).length();
            }
        }
        final long size = tmpSize;
        UploadClient.getInstance(getApplicationContext()).uploadBatch(files, new BatchUploadCallback<UploadResult>() {
            @Override
            public void onSuccess(List<UploadResult> results) {
                // The temp JPEGs are deleted as soon as the upload succeeds, before the server
                // registration, so they are gone even if batchAddFiles then fails.
                clearCache();
                if (callback != null)
                    callback.onUploadResults(results);
                List<CommonFileRequest> reqs = new ArrayList<>();
                //结果反过来保存
                for (int i = results.size() - 1; i >= 0; --i) {
                    CommonFileRequest req = new CommonFileRequest();
                    req.fileType = 1;

                    String tmpUrl = results.get(i).getSchemeUrl();

                    req.content = tmpUrl;
                    req.parentId = parentFolderId;
                    reqs.add(req);
                }

                //上传完毕后, 同步数据
                AddFilesRequest request = new AddFilesRequest();
                request.data = reqs;
                api.batchAddFiles(request, new VapCallback<Long[]>() {
                    @Override
                    public void onSuccess(Long[] response) {
                        // uploadEndTime includes the batchAddFiles round trip.
                        uploadEndTime = System.currentTimeMillis();
                        uploading = false;
                        if (callback != null)
                            callback.onAddFilesSuccess(response, results);
                        // The count is the number of ids the server returned, not results.size().
                        trackUpload(response.length, size);
                    }

                    @Override
                    public void onFailure(Status status, VapError vapError) {
                        uploading = false;
                        if (callback != null)
                            callback.onUploadError(status.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(File file, com.qualator.upload.model.Status status, Throwable throwable) {
                uploading = false;
                if (callback != null)
                    callback.onUploadError(status.getMessage());
            }
        });
    }

    /**
     * The duration is the time from startUpload to add-files success. For example, a start at 1000
     * ms and an end at 4500 ms sends "3500".
     */
    private void trackUpload(int uploadCount, long size) {
        String network = NetworkUtils.getNetworkType(getApplicationContext());
        UtTracker.trackNumericEvent(uploadCount, String.valueOf(uploadEndTime - startTime), size,
                new String[]{"network", network,
                        "compressTime", String.valueOf(compressEndTime - compressStartTime)});
    }

    private void clearCache() {
        // The same directory that compressImage writes to.
        String dir = AndroidUtils.getCacheDirPath(getApplicationContext()) + "/" + UploadConfig.uploadTmpDir;
        File cacheDir = new File(dir);
        if (cacheDir.exists()) {
            File[] cacheFiles = cacheDir.listFiles();
            // Only direct children are deleted, and the delete results are not checked.
            for (int i = 0; i < cacheFiles.length; ++i) {
                cacheFiles[i].delete();
            }
        }
    }

    /**
     * Called on pool threads through UploadTask. It decodes image.url downsampled, writes a JPEG
     * at quality 90 into the cache temp directory, and returns null on IOException.
     */
    public File compressImage(ItemImage image) {
        // A random UUID plus desc makes the name, so each compressed image gets its own path.
        String uuid = UUID.randomUUID().toString();
        String fileName = "tmp_" + uuid + "_" + image.desc + ".jpg";
        Bitmap bitmap = decodeSampledBitmap(image.url, 1024f, 3000f);
        String filePath = AndroidUtils.getCacheDirPath(getApplicationContext()) + "/" + UploadConfig.uploadTmpDir;
        File file;
        try {
            // mkdir creates only the last directory level. If the directory neither exists nor can
            // be created, control jumps to the null-returning catch.
            if (!new File(filePath).exists() && !new File(filePath).mkdir()) {
                throw new IOException();
            }
            file = AndroidUtils.saveBitmapAsJpeg(bitmap, filePath + "/" + fileName, 90);
        } catch (IOException e) {
            // Runs on a pool thread. A null return makes collectResults report the batch failed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "压缩失败!", Toast.LENGTH_SHORT).show();
                }
            });
            file = null;
        }
        return file;
    }

    /**
     * The first decode fills in only the bounds, and the second decodes pixels with an integer
     * sample ratio. For 4000x3000 the landscape branch gives (int)(4000/1024)=3, and 3000/3=1000
     * is not above 3000, so the ratio stays 3. A square image takes neither branch and keeps a
     * ratio of 1.
     */
    private static Bitmap decodeSampledBitmap(String path, float width, float height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);
        int imageHeight = opts.outHeight, imageWidth = opts.outWidth;
        int ratio = 1;
        if (imageWidth > imageHeight && imageWidth > width) {
            ratio = (int) (imageWidth / width);
            if (imageHeight / ratio > height)
                ratio = (int) (imageHeight / height);
        } else if (imageWidth < imageHeight && imageHeight > height) {
            ratio = (int) (imageHeight / height);
            if (imageWidth / ratio > width)
                ratio = (int) (imageWidth / width);
        }
        // Keeps inSampleSize at 1 or more whatever the casts above produce.
        if (ratio <= 0)
            ratio = 1;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ratio;
        Log.e("inSampleSize", ""+ratio);
        return BitmapFactory.decodeFile(path, opts);
    }


    class LocalBinder extends Binder {
        public ImageBackgroundUploadService getService() {
            return ImageBackgroundUploadService.this;
        }
    }


    /**
     * Callable run by uploadExecutor. It carries its position so that completion order does not
     * matter.
     */
    private class UploadTask implements Callable {
        private ItemImage item;
        private int position;

        @Override
        public Object call() {
            return compress();
        }

        public UploadTask(ItemImage item, int position) {
            this.item = item;
            this.position = position;
        }

        public UploadItemResult compress() {
            File file = compressImage(item);
            UploadItemResult result = new UploadItemResult();
            result.file = file;
            result.position = position;
            return result;
        }
    }

    /**
     * file is null when compression failed.
     */
    class UploadItemResult {
        File file;
        int position;
    }

    /**
     * Calls arrive in this order: onItemCompressing per item, onItemCompressed as each finishes,
     * then onUploadStart, onUploadResults and onAddFilesSuccess. onUploadError can end a batch at
     * compression, at upload or at add-files.
     */
    interface UploadCallback {
        void onUploadStart();

        void onItemCompressing(int position);

        void onItemCompressed(int position, String url);

        void onUploadError(String message);

        void onUploadResults(List<UploadResult> results);

        void onAddFilesSuccess(Long[] ids, List<UploadResult> results);
    }
}
