/*
 * Singleton that queues batches of picked images per parent folder, drives
 * ImageBackgroundUploadService one batch at a time, and turns the service's in-batch positions
 * into positions in the parent's shown list for a LocalImageListener. Callers enqueue with
 * startUpload, then start and bind the service. onServiceConnected starts the head batch if the
 * service is idle, and onAddFilesSuccess dequeues it and then starts the next batch or stops the
 * service. The static queue is shared by every callback: its head is the batch the service works
 * on, and each item's status is changed as callbacks arrive. The listener and the context are held
 * weakly.
 */
package com.jalnelix.sword.host.business.album;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.util.Pair;

import com.jalnelix.sword.host.business.album.model.RemoteItemImage;
import com.qualator.upload.model.UploadResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地图片管理器
 */
public class LocalImageManager implements ImageBackgroundUploadService.UploadCallback {
    //上传的task queue
    private static PendingQueue queue = new LinkedPendingQueue();
    private static volatile LocalImageManager instance = null;
    //上传结果的监听器
    private WeakReference<LocalImageListener> listenerRef;
    //上传组件
    private ImageBackgroundUploadService uploadService;
    //Context
    private WeakReference<Context> contextRef;


    /**
     * clear also creates the queue's backing list, so the static queue can be used only after a
     * LocalImageManager has been constructed. Constructing another instance discards all pending
     * batches.
     */
    public LocalImageManager() {
        queue.clear();
    }

    public static LocalImageManager getInstance() {
        if (instance == null) {
            instance = new LocalImageManager();
        }
        return instance;
    }

    /**
     * Moving to a new screen first unbinds from the previous context if it is still alive.
     */
    public void setContext(Activity context) {
        if (contextRef != null && contextRef.get() != null) {
            unbindUploadService();
        }
        contextRef = new WeakReference<Context>(context);
    }

    //加入上传队列, 可多次调用
    public void startUpload(Long parentId, List<RemoteItemImage> remoteItems) {
        // 不通知监听者, 显示数据以队列为准

        List<ImageItem> items = new ArrayList<>();

        // Each item starts at status 1. The service callbacks later set it to 2, 3 and 4, or to 5
        // on error.
        for (RemoteItemImage remoteItem : remoteItems) {
            ImageItem item = new ImageItem();
            item.image = remoteItem;
            item.status = 1;
            items.add(item);
        }

        // The batch only waits here. It starts when the service connects idle, or when the batches
        // ahead of it finish.
        queue.enqueue(parentId, items);
    }

    public void setListener(LocalImageListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void startUploadService() {
        //启动Service
        Intent intent = new Intent(contextRef.get(), ImageBackgroundUploadService.class);
        contextRef.get().startService(intent);
    }

    public void bindUploadService() {
        Intent intent = new Intent(contextRef.get(), ImageBackgroundUploadService.class);
        // Flag 0 means binding does not create the service, so startUploadService must have run
        // for the connection to arrive.
        contextRef.get().bindService(intent, connection, 0);
    }

    public void release() {
        unbindUploadService();
    }

    public List<ImageItem> getItemsForParent(Long parentId) {
        return queue.getItemsForParent(parentId);
    }

    private void unbindUploadService() {
        if (contextRef == null || contextRef.get() == null)
            return;
        Intent intent = new Intent(contextRef.get(), ImageBackgroundUploadService.class);
        // bindService with BIND_AUTO_CREATE is called first, and unbindService runs only when that
        // call returns true.
        if (contextRef.get().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            contextRef.get().unbindService(connection);
        }
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //服务启动后, 在这里拿到service
            if (service instanceof ImageBackgroundUploadService.LocalBinder) {
                ImageBackgroundUploadService uploadService = ((ImageBackgroundUploadService.LocalBinder) service).getService();
                // Replacing the callback sends any batch already running to this manager as well.
                uploadService.setCallback(LocalImageManager.this);
                LocalImageManager.this.uploadService = uploadService;
                //此时开始上传队列中的一个
                if (!LocalImageManager.this.uploadService.isUploading() && queue.size() > 0) {
                    uploadService.startUpload(queue.peekParentId(), queue.peekItems());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The screen stays the listener: the service reconnects to the same batches.
        }
    };

    @Override
    public void onItemCompressing(int position) {
        // position counts within the head batch, which is the batch the service was given.
        ImageItem item = queue.peekItems().get(position);
        item.status = 2;
        // The head batch is the first one queued for its parent, and later batches are listed in
        // front of it. Subtracting its size from that parent's total gives its offset. For
        // example, with 3 of 5 items in the head batch the start is 2.
        int startIndex = queue.countItems(queue.peekParentId()) - queue.peekItems().size();
        int listPosition = startIndex + position;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemCompressing(listPosition);
        }
    }

    @Override
    public void onItemCompressed(int position, String url) {
        List<ImageItem> items = queue.peekItems();
        ImageItem item = items.get(position);
        item.status = 3;
        item.image.url = url;
        items.set(position, item);
        int startIndex = queue.countItems(queue.peekParentId()) - queue.peekItems().size();
        int listPosition = startIndex + position;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemCompressed(listPosition, url);
        }
    }

    @Override
    public void onUploadStart() {
        for (ImageItem item : queue.peekItems()) {
            item.status = 4;
        }
        int startIndex = queue.countItems(queue.peekParentId()) - queue.peekItems().size();
        // With 3 of 5 items in the head batch, the range reported is 2 to 4.
        int endIndex = queue.countItems(queue.peekParentId()) - 1;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onUploadStart(startIndex, endIndex);
        }
    }

    @Override
    public void onUploadResults(List<UploadResult> results) {
        if (listenerRef != null && listenerRef.get() != null) {
            int startIndex = queue.countItems(queue.peekParentId()) - queue.peekItems().size();
            listenerRef.get().onUploadResults(startIndex, results);
        }
    }

    @Override
    public void onAddFilesSuccess(Long[] ids, List<UploadResult> results) {
        if (listenerRef != null && listenerRef.get() != null) {
            int startIndex = queue.countItems(queue.peekParentId()) - queue.peekItems().size();
            listenerRef.get().onAddFilesSuccess(startIndex, ids, results);
        }

        // Dequeued only after the listener is notified, so startIndex above still measures the
        // batch that just finished.
        queue.dequeue();
        if (queue.size() == 0) {
            // uploading is already false at this point, so the next startUpload begins a fresh
            // batch at once.
            uploadService.stopSelf();
        } else {
            uploadService.startUpload(queue.peekParentId(), queue.peekItems());
        }
    }

    @Override
    public void onUploadError(String message) {
        // The failed batch stays at the head and the next one is not started. The batch runs again
        // only when onServiceConnected finds the service idle.
        for (ImageItem item : queue.peekItems()) {
            item.status = 5;
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onUploadError(message);
        }
    }

    /**
     * FIFO of (parentId, items) batches. Its head is the batch in progress.
     */
    interface PendingQueue {
        void clear();

        Long peekParentId();

        List<ImageItem> peekItems();

        int countItems(Long parentId);

        List<ImageItem> getItemsForParent(Long parentId);

        void enqueue(Long parentId, List<ImageItem> item);

        void dequeue();

        int size();
    }

    public interface LocalImageListener {
        void onUploadStart(int startIndex, int endIndex);

        void onItemCompressing(int position);

        void onItemCompressed(int position, String path);

        void onUploadResults(int startIndex, List<UploadResult> results);

        void onAddFilesSuccess(int startedIndex, Long[] ids, List<UploadResult> results);

        void onUploadError(String message);
    }

    /**
     * status is a number set by the manager's callbacks; startUpload sets it to 1.
     */
    public static class ImageItem {
        public RemoteItemImage image;
        public int status;
    }

    private static class LinkedPendingQueue implements PendingQueue {
        /**
         * null until clear() runs.
         */
        private LinkedList<Pair<Long, List<ImageItem>>> entries;

        @Override
        public void clear() {
            entries = new LinkedList<>();
        }

        @Override
        public Long peekParentId() {
            // Returns null on an empty queue. The service callbacks call peek methods on the
            // assumption that a head batch exists.
            return entries.size() > 0 ? entries.peek().first : null;
        }

        @Override
        public List<ImageItem> peekItems() {
            return entries.size() > 0 ? entries.peek().second : null;
        }

        @Override
        public int countItems(Long parentId) {
            int count = 0;
            for (int i = 0; i < entries.size(); ++i) {
                // Long values are compared with equals, so ids match by value rather than by boxed
                // identity.
                if (entries.get(i).first.equals(parentId)) {
                    count += entries.get(i).second.size();
                }
            }
            return count;
        }

        @Override
        public List<ImageItem> getItemsForParent(Long parentId) {
            List<ImageItem> items = new ArrayList<>();
            // Latest batch first, as the grid puts each new batch in front of the earlier ones.
            for (int i = entries.size() - 1; i >= 0; --i) {
                if (entries.get(i).first.equals(parentId)) {
                    items.addAll(entries.get(i).second);
                }
            }
            return items;
        }

        @Override
        public void enqueue(Long parentId, List<ImageItem> item) {
            Pair<Long, List<ImageItem>> pair = new Pair<>(parentId, item);
            entries.add(pair);
        }

        @Override
        public void dequeue() {
            // poll removes the head and does nothing on an empty list.
            entries.poll();
        }

        @Override
        public int size() {
            return entries.size();
        }
    }
}
