/*
 * Process-wide entry point that checks files, chooses between a direct upload and a part-by-part
 * upload, and hands the network work to UploadApi on ThreadHelper worker threads. One instance,
 * built from the first context passed in, owns the OkHttpClient, the scope and the built-in host,
 * and every UploadApi request reads them back through getInstance. Single uploads return an id at
 * once and report through a callback that wrapCallback routes through MainThreadCallback. A batch
 * starts one direct upload per file and waits on a latch for all of them. uploadPart chains parts
 * one after another from inside each part's success callback and ends with a finish request.
 */
package com.qualator.upload;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.qualator.upload.interceptor.RequestInterceptor;
import com.qualator.upload.api.ApiException;
import com.qualator.upload.api.UploadApi;
import com.qualator.upload.b.MainThreadCallback;
import com.qualator.upload.b.NetworkStateMonitor;
import com.qualator.upload.b.ThreadHelper;
import com.qualator.upload.b.UploadUtils;
import com.qualator.upload.model.Part;
import com.qualator.upload.model.PartResult;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 图片上传入口类（单例）
 */
public class UploadClient {
    //single instance
    private static volatile UploadClient instance = null;
    /**
     * application context
     */
    private Context appContext;
    /**
     * each client has one scope and it cannot be changed.
     */
    private String scope;
    /**
     * upload host
     */
    private String host;

    /**
     * When this key is stored in the default shared preferences, its value replaces the host from
     * resources for every request built afterwards, with no need to recreate the client.
     */
    public static final String KEY_HOST = "upload_host";
    /**
     * shared network client
     */
    private OkHttpClient client;

    /**
     * get upload client for file upload
     * <br><br>  方法名:getInstance<br>
     * 功能:实例UploadClient<br>
     * 参数:Context #上下文#
     *
     * @return the upload client
     */
    public static UploadClient getInstance(Context context) {
        // Double-checked locking: the unlocked test skips synchronization once the instance
        // exists, and the volatile field makes the fully built client visible to other threads.
        if (instance == null) {
            synchronized (UploadClient.class) {
                // Tested again under the lock because two threads can pass the first test
                // together; only the first of them constructs.
                if (instance == null) {
                    instance = new UploadClient(context);
                }
            }
        }
        // The context passed on later calls is ignored; scope, host resource and client all come
        // from the first one.
        return instance;
    }

    private UploadClient(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whatever
        // activity or service was passed in.
        this.appContext = context.getApplicationContext();
        // Set once here and never reassigned; all three UploadApi endpoints put it in their query
        // string.
        this.scope = UploadUtils.getChannelName(context);
        // Built-in host from resources, used only when getHost finds no stored preference.
        this.host = context.getString(R.string.upload_host);
        // One shared client for every request, so cancelAll can reach all calls through its
        // dispatcher; connect, read and write each time out after 30 seconds.
        client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
        // Started here because upload() reads the network type from this monitor before choosing a
        // path.
        NetworkStateMonitor.getInstance().init(context);
    }

    /**
     * get scope <br><br>
     * 方法名:getScope<br>
     * 功能:获取scope<br>
     * 参数:null
     *
     * @return scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * get host <br><br>
     * 方法名:getHost<br>
     * 功能:获取HOST<br>
     * 参数:null
     *
     * @return host: the preference "upload_host" when set (it points uploads at another
     * server, e.g. the stand-in on this machine), else the built-in one
     */
    public String getHost() {
        // Read on each call rather than cached, so changing the preference takes effect on the
        // next request; when the key is absent the resource host is returned.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(KEY_HOST, host);
    }

    /**
     * get client <br><br>
     * 方法名:getClient<br>
     * 功能:获取okHttpClient<br>
     * 参数:null
     *
     * @return okHttpClient
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * wrap callback for user's callback work in ui thread. <br><br>
     * 方法名:wrapCallback<br>
     * 功能:把多线程的转换成主线程<br>
     * 参数:UploadCallback #上传回调#
     *
     * @return new callback, or null when the given callback is null
     */
    public <T> UploadCallback<T> wrapCallback(UploadCallback<T> toWrap) {
        UploadCallback<T> callback;
        // A null callback stays null; UploadApi tests for null before each callback call.
        if (toWrap == null) {
            callback = null;
        } else {
            // An already-wrapped callback is returned as is, so passing a wrapped callback in
            // again does not add a second layer.
            if (toWrap instanceof MainThreadCallback) {
                callback = toWrap;
            } else {
                callback = new MainThreadCallback<>(toWrap);
            }
        }
        return callback;
    }

    /**
     * auto select upload way by network type
     * <br><br> 方法名:upload<br>
     * 功能:内部自动选择网络将图片上传<br>
     * 参数:File #图片#,UploadCallback #回调#
     *
     * @return upload id
     */
    public String upload(File file, UploadCallback<UploadResult> callback) {
        String result = null;
        // A null or missing file falls to the final else branch and gets FILE_NOT_EXIST with a
        // null id.
        if (file != null && file.exists()) {
            long length = file.length();
            // The limit is 8*1024*1024-1 = 8,388,607 bytes, so a file of exactly 8,388,608 bytes
            // gets FILE_SIZE_ERROR and nothing is queued.
            if (length > (8 * 1024 * 1024 - 1)) {
                // Errors found here are reported on the caller's thread through the unwrapped
                // callback, before any work is queued.
                if (callback != null) {
                    callback.onError(Status.FILE_SIZE_ERROR_STATUS, new IllegalArgumentException("file size is to bigger:" + file));
                }
            } else {
                // Codes -1, 0 and any code not listed end the upload with NETWORK_ERROR and a null
                // id.
                int networkType = NetworkStateMonitor.getInstance().getNetworkType();
                switch (networkType) {
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onError(Status.NETWORK_ERROR_STATUS, new ApiException(Status.NETWORK_ERROR_STATUS, "network is not connect or unknown"));
                        }
                        break;
                    case 1:
                        // For types 1 and 4, files up to 2 MiB (2,097,152 bytes) go out in one
                        // direct request and larger ones in parts; e.g. 3,000,000 bytes exceeds
                        // 2,097,152 and goes to uploadImage.
                        result = length <= 2 * 1024 * 1024 ? uploadAsync(file, callback) : uploadImage(file, callback);
                        break;
                    case 2:
                        // Types 2 and 3 always use the part upload, whatever the size.
                        result = uploadImage(file, callback);
                        break;
                    case 3:
                        result = uploadImage(file, callback);
                        break;
                    case 4:
                        result = length <= 2 * 1024 * 1024 ? uploadAsync(file, callback) : uploadImage(file, callback);
                        break;
                    default:
                        if (callback != null) {
                            callback.onError(Status.NETWORK_ERROR_STATUS, new ApiException(Status.NETWORK_ERROR_STATUS, "network is not connect or unknown"));
                        }
                        break;
                }
            }
        } else {
            if (callback != null) {
                callback.onError(Status.FILE_NOT_EXIST_ERROR_STATUS, new FileNotFoundException("file is not exit:" + file));
            }
        }
        // Null whenever an error was reported above; otherwise the id of the started upload, which
        // is also the tag on its HTTP requests.
        return result;
    }

    /**
     * 直传
     * <br><br> 方法名:uploadAsync<br>
     * 功能:整个文件一次上传<br>
     * 参数:File #文件#,UploadCallback #上传回调#
     *
     * @return upload id
     */
    public String uploadAsync(final File file, final UploadCallback<UploadResult> callback) {
        // Created before the work is queued so it can be returned at once.
        final String uploadId = UploadApi.randomUploadId();
        // UploadApi.uploadFile sends its request synchronously, so it runs on a worker; the size
        // and format checks happen inside uploadFile, not here.
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Only this inner call gets the wrapped callback, so every outcome, including
                // uploadFile's own check failures, goes through MainThreadCallback.
                UploadApi.uploadFile(appContext, uploadId, file, wrapCallback(callback), new TypeReference<UploadResult>() {
                });
            }
        });
        return uploadId;
    }

    /**
     * batch upload
     * <br><br> 方法名:uploadBatch<br>
     * 功能:批量upload<br>
     * 参数:List #file#,BatchUploadCallback #批量上传回调#
     */
    public List<String> uploadBatch(final List<File> files, final BatchUploadCallback<UploadResult> callback) {
        // A null or empty list goes to the final else branch: BATCH_ERROR with a null file, and a
        // null return.
        if (files != null && files.size() != 0) {
            List<String> result = null;

            // One random base id per batch; each file's id is that base plus its list index, e.g.
            // base 42 gives 42-0, 42-1 and 42-2 for three files.
            String randomId = UploadApi.randomUploadId();
            final List<String> uploadIds = new ArrayList<>();
            // Every file is checked before any upload starts: the first missing or oversized file
            // reports onFailure on the caller's thread and returns null, so nothing is sent.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file != null && file.exists()) {
                    if (file.length() > 8 * 1024 * 1024 - 1) {
                        if (callback != null) {
                            callback.onFailure(file, Status.FILE_SIZE_ERROR_STATUS, new IllegalArgumentException("file size is to bigger:" + file));
                        }
                        return result;
                    }
                    uploadIds.add(String.format("%s-%d", randomId, i));
                } else {
                    if (callback != null) {
                        callback.onFailure(file, Status.FILE_NOT_EXIST_ERROR_STATUS, new FileNotFoundException("file is not exit:" + file));
                    }
                    return result;
                }
            }
            result = uploadIds;
            final BatchUploadCallback<UploadResult> batchCallback;
            // Wraps the caller's callback so the success list and each failure are posted to the
            // main thread through ThreadHelper.executeOnMain.
            batchCallback = new BatchUploadCallback<UploadResult>() {
                @Override
                public void onSuccess(final List<UploadResult> t) {
                    if (callback != null) {
                        ThreadHelper.executeOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(t);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final File file, final Status status, final Throwable throwable) {
                    if (callback != null) {
                        ThreadHelper.executeOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(file, status, throwable);
                            }
                        });
                    }
                }
            };
            // The coordinating task runs on a worker because it blocks on the latch until every
            // file has finished or one has failed.
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    // A TreeMap keyed by list index keeps results in file order whatever order the
                    // uploads finish in; it is synchronized because the per-file callbacks write
                    // to it from separate worker threads.
                    final Map<Integer, UploadResult> results = Collections.synchronizedMap(new TreeMap<Integer, UploadResult>());
                    final AtomicBoolean failed = new AtomicBoolean(false);
                    // Starts at the file count; each success counts down once, and an error drains
                    // the rest so the waiting task is released at once.
                    final CountDownLatch latch = new CountDownLatch(files.size());
                    for (int i = 0; i < files.size(); i++) {
                        // Once a failure is seen, no further files are dispatched; uploads already
                        // started run until cancelAll stops their calls.
                        if (!failed.get()) {
                            final String uploadId = uploadIds.get(i);
                            final File file = files.get(i);
                            // Each file gets its own worker, so the direct uploads run in
                            // parallel.
                            ThreadHelper.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // This callback is not wrapped; it runs on the upload's worker
                                    // and only records state, leaving the switch to the main
                                    // thread to batchCallback.
                                    UploadApi.uploadFile(appContext, uploadId, file, new UploadCallback<UploadResult>() {
                                        @Override
                                        public void onSuccess(UploadResult uploadResult) {
                                            // The index comes from the id's position in uploadIds,
                                            // e.g. id 42-2 gives index 2.
                                            int index = uploadIds.indexOf(uploadId);
                                            Log.e("WDUpload", "index of:" + index);
                                            results.put(index, uploadResult);
                                            latch.countDown();
                                        }

                                        @Override
                                        public void onError(Status status, Throwable throwable) {
                                            // Set before the latch is drained, so the waiting task
                                            // sees it when await returns and skips onSuccess.
                                            failed.set(true);
                                            // Stops every queued and running call on the shared
                                            // client, which ends the other uploads of this batch.
                                            cancelAll();
                                            while (latch.getCount() > 0) {
                                                latch.countDown();
                                            }
                                            if (batchCallback != null) {
                                                batchCallback.onFailure(file, status, throwable);
                                            }
                                        }

                                        @Override
                                        public void onProgress(long currentBytes, long totalBytes, boolean finish) {

                                        }
                                    }, new TypeReference<UploadResult>() {
                                    });
                                }
                            });
                        }
                    }
                    try {
                        // An interrupt is only printed; the checks below then decide whether
                        // success is reported.
                        latch.await();
                        Log.e("WDUpload", "await");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Success needs no failure and one result per file; results.values() comes out
                    // in index order from the TreeMap.
                    if (!failed.get() && files.size() == results.size() && batchCallback != null) {
                        Log.e("WDUpload", "keys:" + results.keySet());
                        Log.e("WDUpload", "values:" + results.values());
                        List<UploadResult> uploadResults = new ArrayList<>();
                        uploadResults.addAll(results.values());
                        batchCallback.onSuccess(uploadResults);
                    }
                }
            });
            return result;
        } else {
            if (callback != null) {
                callback.onFailure(null, Status.BATCH_ERROR_STATUS, new IllegalArgumentException("files is empty"));
            }
            return null;
        }
    }

    /**
     * upload image part by part, returns immediately <br><br>
     * 方法名:uploadImage<br>
     * 功能:multi接口上传图片 <br>
     * 参数:File #文件#,UploadCallback #上传回调#
     *
     * @return upload id
     */
    public String uploadImage(final File file, final UploadCallback<UploadResult> callback) {
        // Wrapped first, yet the size and format errors below go to the raw callback on the
        // caller's thread; only the missing-file error and the upload itself use the wrapper.
        final UploadCallback<UploadResult> wrapCallback = wrapCallback(callback);
        String uploadId = null;
        if (file != null && file.exists()) {
            // Same 8,388,607-byte limit as upload(), checked again because this method is public
            // and can be called on its own.
            if (file.length() > 8 * 1024 * 1024 - 1) {
                if (callback != null) {
                    callback.onError(Status.FILE_SIZE_ERROR_STATUS, new IllegalArgumentException("file size is to bigger:" + file));
                }
            } else {
                // isFormatMatch gets no expected format; a file it rejects ends with PARAM_ERROR
                // and a null id.
                if (!UploadUtils.isFormatMatch(file.getAbsolutePath(), null)) {
                    if (callback != null) {
                        callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("file is not a picture"));
                    }
                } else {
                    // Returned before any part is sent; it becomes the Part's upload id and the
                    // tag on each part request.
                    uploadId = UploadApi.randomUploadId();
                    final String partUploadId = uploadId;
                    ThreadHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The Part is built on the worker, and prepareNext true makes
                            // uploadPart call prepareNextPart before the first send.
                            Part part = new Part(file, partUploadId);
                            uploadPart(part, wrapCallback, true);
                        }
                    });
                }
            }
        } else {
            if (wrapCallback != null) {
                wrapCallback.onError(Status.FILE_NOT_EXIST_ERROR_STATUS, new FileNotFoundException("file is not exit:" + file));
            }
        }
        return uploadId;
    }

    /**
     * upload part file one by one
     * <br><br> 方法名:uploadPart<br>
     * 功能:multi接口上传图片<br>
     * 参数:Part #part#,UploadCallback #callback#,boolean #是否先准备下一段#
     */
    private void uploadPart(final Part part, final UploadCallback<UploadResult> callback, final boolean prepareNext) {
        // prepareNext true moves to the next part first; false resends the current part. If
        // preparing the next part fails, OTHER_ERROR is reported.
        if (!prepareNext || part.prepareNextPart()) {//prepareNext false retries the current part without preparing the next one
            // Sends the current part; its success callback starts either the next part or, after
            // the last one, the finish request, so parts go one at a time in index order. Since
            // each request is synchronous, the whole chain runs nested on the worker that started
            // it.
            UploadApi.uploadPartBytes(appContext, part.getUploadId(), part.getCurrentPartIndex(), part.getCurrentPartBytes(), new UploadCallback<PartResult>() {
                @Override//PartResult unused
                public void onSuccess(PartResult partResult) {
                    if (part.isLastPart()) {//when upload part success,start finish operation
                        // Carries the part count and the whole-file CRC32 from the Part; the
                        // result of this call, not of the parts, is what the caller receives.
                        UploadApi.finishUpload(appContext, part.getUploadId(), part.getPartCount(), part.getCrc32(), new UploadCallback<UploadResult>() {
                            @Override
                            public void onSuccess(UploadResult uploadResult) {
                                if (callback != null) {
                                    // A last progress event with current equal to total and finish
                                    // true comes before onSuccess; part progress below always
                                    // passes finish false.
                                    callback.onProgress(part.getTotalSize(), part.getTotalSize(), true);
                                    callback.onSuccess(uploadResult);
                                }
                            }

                            @Override
                            public void onError(Status status, Throwable throwable) {
                                if (callback != null) {
                                    callback.onError(status, throwable);
                                }
                            }

                            @Override
                            public void onProgress(long currentBytes, long totalBytes, boolean finish) {
                            }
                        }, new TypeReference<UploadResult>() {
                        });
                    } else {
                        uploadPart(part, callback, true);
                    }
                }

                @Override
                public void onError(Status status, Throwable throwable) {
                    // Cancellation is passed on unchanged and never retried.
                    if (status == Status.CANCEL_ERROR_STATUS && callback != null) {
                        callback.onError(Status.CANCEL_ERROR_STATUS, throwable);
                    } else {
                        // While the Part's current error count is below 1, it is raised and the
                        // same part is sent again with prepareNext false; a failure after that
                        // reports PART_UPLOAD_ERROR with the last cause.
                        if (part.getCurrentPartError() < 1) {//error when upload part,retry
                            part.increasePartError();
                            Log.e("Part", "retry:" + part.getCurrentPartIndex());
                            uploadPart(part, callback, false);
                        } else {
                            if (callback != null) {
                                callback.onError(Status.PART_UPLOAD_ERROR_STATUS, throwable);
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes, boolean finish) {
                    if (callback != null) {
                        // Turns progress within a part into progress over the file by counting
                        // (index - 1) full parts as done: with a part size of 100, index 3 and 40
                        // bytes sent, 240 of the total is reported.
                        long newCurrentBytes = (part.getCurrentPartIndex() - 1) * part.getPartSize();
                        newCurrentBytes += currentBytes;
                        callback.onProgress(newCurrentBytes, part.getTotalSize(), false);
                    }
                }
            }, new TypeReference<PartResult>() {
            });
        } else {
            if (callback != null) {
                callback.onError(Status.OTHER_ERROR_STATUS, new ApiException(Status.OTHER_ERROR_STATUS, "prepareNextPart error"));
            }
        }
    }

    /**
     * cancel all request <br><br>
     * 方法名:cancelAll<br>
     * 功能:请求全部取消<br>
     * 参数:null
     */
    public void cancelAll() {
        // Cancels every call on the shared client, from every upload in progress, not only one id;
        // each cancelled request ends in executeRequest's catch block, where its exception message
        // picks CANCEL_ERROR or OTHER_ERROR.
        try {
            // queuedCalls lists calls waiting in the dispatcher; runningCalls also includes
            // synchronous calls made with execute(), which is how UploadApi sends every request.
            for (Call call : client.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                call.cancel();
            }
        } catch (Throwable e) {
            // Failures while cancelling are only printed, so a batch error handler calling this
            // goes on to drain its latch.
            e.printStackTrace();
        }
    }
}
