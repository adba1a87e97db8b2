/*
 * Builds and sends the three HTTP requests of an image upload: a direct multipart upload, one raw
 * part, and the finish request that joins the parts, against the host and scope held by
 * UploadClient. Each public sending method checks its arguments, reports a bad one through the
 * callback and returns, otherwise builds a URL and body and passes them to executeRequest.
 * executeRequest runs the call synchronously on the shared OkHttpClient, blocking the calling
 * thread, and handleResponse parses the JSON envelope, maps its code to a Status and calls the
 * callback on that same thread. Success and most failures are also logged and sent as a tracking
 * event by reportMonitor.
 */
package com.qualator.upload.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadClient;
import com.qualator.upload.b.UploadUtils;
import com.qualator.upload.model.Result;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;
import com.qualator.upload.progress.Progress;
import com.qualator.upload.progress.ProgressListener;
import com.qualator.upload.progress.ProgressRequestBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传接口类 <br>
 * 大图片---分段传输 <br>
 * 小图片---直传 <br>
 */
public class UploadApi {

    /**
     * Shared by all callers; every upload id comes from its nextLong.
     */
    public static final Random random = new Random();

    /**
     * random uploadId, also used as request tag
     * <br><br> 方法名:randomUploadId<br>
     * 功能:生成随机数ID<br>
     * 参数:null
     *
     * @return random id
     */
    public static String randomUploadId() {
        // A random long in decimal, which may be negative, e.g. "-42"; it also serves as the
        // request tag.
        return String.valueOf(random.nextLong());
    }

    // ---------------------------------------Image Upload ----------------------------------------------------------------------------------------------------------

    /**
     * 传输文件一般用于 小于2M的图片 <br><br>
     * 方法名:uploadFile<br>
     * 功能:传输文件一般用于 小于2M的图片 (Image Upload) <br>
     * 参数:Context #app上下文#,String #uploadId#,File #文件#,UploadCallback #回调#,TypeReference #反射#
     */
    public static <T> void uploadFile(Context context, String uploadId, File file, UploadCallback<T> callback, TypeReference<T> typeReference) {
        // The size and format checks are repeated here because this method is public and can be
        // reached without UploadClient's checks.
        if (file != null && file.exists()) {//check if file exists
            if (file.length() > 8 * 1024 * 1024 - 1) {
                if (callback != null) {
                    callback.onError(Status.FILE_SIZE_ERROR_STATUS, new IllegalArgumentException("file size is to bigger:" + file));
                }
            } else {
                // isFormatMatch gets a null expected format; a file it rejects ends with
                // PARAM_ERROR and no request.
                if (!UploadUtils.isFormatMatch(file.getAbsolutePath(), null)) {
                    if (callback != null) {
                        callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("file is not a picture"));
                    }
                    return;
                }
                // Host and scope are read from the UploadClient singleton on each call, so a host
                // preference changed since the last upload applies here.
                String host = UploadClient.getInstance(context).getHost();
                //scope file type
                String format = "/upload/v2/direct?scope=%s&fileType=image&unadjust=true";
                format = String.format(format, UploadClient.getInstance(context).getScope());
                String url = host + format;

                RequestBody body;
                // CRC32 of the whole file, sent as the crc32 form field.
                long crc32 = UploadUtils.fileCrc32(file);
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("uploadId", uploadId).addFormDataPart("crc32", String.valueOf(crc32))
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                // Wrapped so bytes written out are reported through callback.onProgress.
                body = wrapProgress(builder.build(), callback);
                // Blocks until the response is handled; by the time this returns, a non-null
                // callback has had onSuccess or onError.
                executeRequest(context, uploadId, url, body, callback, typeReference);
            }
        } else {
            if (callback != null) {
                callback.onError(Status.FILE_NOT_EXIST_ERROR_STATUS, new FileNotFoundException("file is not exit:" + file));
            }
        }
    }


    // ----------------------------------------Part Upload----------------------------------------------------------------------------------------------------------

    /**
     * 分段文件上传  <br><br>
     * 方法名:uploadPartBytes<br>
     * 功能:上传一段文件字节<br>
     * 参数:Context #app上下文#, String #uploadid#, int #part下标#, byte[]#part字节#, UploadCallback #回调#, TypeReference
     */
    public static <T> void uploadPartBytes(Context context, String uploadId, int partId, byte[] partBytes, UploadCallback<T> callback, TypeReference<T> typeReference) {
        // An empty upload id is refused first, since it becomes both a query parameter and the
        // request tag.
        if (UploadUtils.isEmpty(uploadId)) {
            if (callback != null) {
                callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("uploadId is empty"));
            }
        } else {
            // Only negative ids are refused; 0 passes this check.
            if (partId < 0) {//safe value limit
                if (callback != null) {
                    callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("partId must bigger than 0"));
                }
                return;
            }
            if (partBytes == null) {
                if (callback != null) {
                    callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("part byte must not be null"));
                }
                return;
            }
            String host = UploadClient.getInstance(context).getHost();
            String format = "/upload/v2/part?scope=%s&fileType=image&uploadId=%s&partId=%s&crc32=%s";

            // CRC32 of this part's bytes alone, sent in the query string with scope, uploadId and
            // partId, e.g. partId 3 puts partId=3 in the URL.
            long crc32 = UploadUtils.crc32(partBytes);
            format = String.format(format, UploadClient.getInstance(context).getScope(), uploadId, partId, crc32);
            String url = host + format;

            RequestBody body;
            // Raw bytes as application/octet-stream, wrapped for progress so uploadPart can turn
            // them into whole-file progress.
            body = RequestBody.create(MediaType.parse("application/octet-stream"), partBytes);
            body = wrapProgress(body, callback);
            executeRequest(context, uploadId, url, body, callback, typeReference);
        }
    }

    /**
     * 完成文件上传 <br><br>
     * 方法名:finishUpload<br>
     * 功能:完成文件上传<br>
     * 参数:Context #app上下文#, String uploadid#, int #part数量#, long #文件crc32#, UploadCallback #file上传回调#, TypeReference
     */
    public static <T> void finishUpload(Context context, String uploadId, int partCount, long crc32, UploadCallback<T> callback, TypeReference<T> typeReference) {
        if (UploadUtils.isEmpty(uploadId)) {
            if (callback != null) {
                callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("uploadId is empty"));
            }
        } else {
            // Only negative values are refused here and in the crc32 check below, so a part count
            // of 0 or a crc32 of 0 still sends the request.
            if (partCount < 0) {
                if (callback != null) {
                    callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("partId must bigger than 0"));
                }
                return;
            }
            if (crc32 < 0) {
                if (callback != null) {
                    callback.onError(Status.PARAM_ERROR_STATUS, new IllegalAccessException("crc32 must bigger than 0"));
                }
                return;
            }
            String host = UploadClient.getInstance(context).getHost();
            String format = "/upload/v2/part/finish?scope=%s&fileType=image";
            format = String.format(format, UploadClient.getInstance(context).getScope());
            String url = host + format;

            RequestBody body;
            // Form body with the file's crc32, the upload id and the part list that
            // UploadUtils.indexList builds from the part count.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("crc32", String.valueOf(crc32))
                    .add("uploadId", uploadId)
                    .add("parts", UploadUtils.indexList(partCount));
            // Not wrapped with wrapProgress, so the finish request sends no progress events.
            body = builder.build();
            executeRequest(context, uploadId, url, body, callback, typeReference);
        }

    }

    /**
     * 执行请求 <br><br>
     * 方法名:executeRequest<br>
     * 功能:同步执行请求并处理结果, 失败时返回null<br>
     * 参数:Context #app上下文#, String #uuid#, String #url#, RequestBody #body#, UploadCallback #回调#, TypeReference #反射#
     */
    private static <T> Call executeRequest(Context context, String uuid, String url, RequestBody body, UploadCallback<T> callback, TypeReference<T> typeReference) {
        // Sends the request on the calling thread and returns the finished Call, or null when
        // anything threw; the callers here ignore the value.
        Call call = null;
        try {
            OkHttpClient client = UploadClient.getInstance(context).getClient();
            Request.Builder builder = new Request.Builder().url(url);
            // A null body would make a GET; all three callers pass a body, so uploads are POSTs.
            if (body == null) {
                builder.get();
            } else {
                builder.post(body);
            }
            // The upload id becomes the request tag, so calls of one upload can be told apart on
            // the shared client.
            builder.tag(uuid);
            call = client.newCall(builder.build());
            // Blocks until the response arrives or one of the 30-second timeouts set in
            // UploadClient fires, which is why UploadClient calls these methods from worker
            // threads.
            Response response = call.execute();
            // Any exception from parsing the response or from the callback itself also lands in
            // the catch below.
            handleResponse(context, call, url, body != null ? body.contentLength() : 0, response, callback, typeReference);
        } catch (Throwable e) {
            String monitorFailureReason = null;
            // The exception decides the status: a SocketException saying "Socket closed", or an
            // IOException saying "Canceled" or "stream was reset: CANCEL", gives CANCEL_ERROR,
            // which uploadPart passes on without retrying; anything else gives OTHER_ERROR.
            if (callback != null) {
                String throwableMsg = e.getMessage();
                //if user cancel request
                if (e instanceof SocketException && throwableMsg != null && throwableMsg.contains("Socket closed")) {
                    callback.onError(Status.CANCEL_ERROR_STATUS, e);
                    monitorFailureReason = "exception:" + e.getMessage() + " " + Status.CANCEL_ERROR_STATUS.toString();
                } else if (e instanceof IOException && throwableMsg != null && throwableMsg.contains("Canceled")) {
                    callback.onError(Status.CANCEL_ERROR_STATUS, e);
                    monitorFailureReason = "exception:" + e.getMessage() + " " + Status.CANCEL_ERROR_STATUS.toString();
                } else if (e instanceof IOException && throwableMsg != null && throwableMsg.contains("stream was reset: CANCEL")) {
                    callback.onError(Status.CANCEL_ERROR_STATUS, e);
                    monitorFailureReason = "exception:" + e.getMessage() + " " + Status.CANCEL_ERROR_STATUS.toString();
                } else {
                    callback.onError(Status.OTHER_ERROR_STATUS, e);
                    monitorFailureReason = "exception:" + e.getMessage() + " " + Status.OTHER_ERROR_STATUS.toString();
                }
            }
            e.printStackTrace();
            // Own try because body.contentLength() can throw, and a failure there must not escape
            // after the callback already has its error.
            try {
                reportMonitor(false, url, null, null, body.contentLength(), 0, monitorFailureReason);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            call = null;
        }
        return call;
    }

    /**
     * 封装参数 <br><br>
     * 方法名:wrapProgress<br>
     * 功能:为请求体添加进度回调<br>
     * 参数:RequestBody #请求体#, UploadCallback #回调#
     */
    private static <T> ProgressRequestBody wrapProgress(RequestBody requestBody, final UploadCallback<T> callback) {
        // Each Progress from ProgressRequestBody is forwarded as current bytes, total bytes and
        // finish flag; a null progress or a null callback is ignored.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                if (callback != null && progress != null) {
                    callback.onProgress(progress.getCurrentBytes(), progress.getTotalBytes(), progress.isFinish());
                }
            }
        });
        return progressRequestBody;
    }


    /**
     * 处理请求的返回结果封装到UploadCallback <br><br>
     * 方法名:handleResponse<br>
     * 功能:解析返回结果并回调, 同时上报监控<br>
     * 参数:Call #网络请求#, String #api#, long #contentLength#, Response #网络请求的返回结果#, callback, TypeReference
     */
    public static <T> void handleResponse(Context context, Call call, String api, long contentLength, Response response, final UploadCallback<T> callback, TypeReference<T> typeReference) throws IOException {
        // With no callback, nothing is read, parsed or sent to the monitor.
        if (callback != null) {
            String monitorFailureReason = null;
            // Only HTTP 200 reaches the JSON parsing; every other HTTP code falls to the redirect
            // or other-error branch at the end.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                String responseString = response.body().string();
                Log.d("UploadApi", "onResponse:" + responseString);
                // The body is a Result envelope with a Status holding code and message, plus the
                // result value; a body that cannot be parsed, or has no status, throws and reaches
                // executeRequest's catch as OTHER_ERROR.
                Result<T> result = JSON.parseObject(responseString, new TypeReference<Result<T>>() {
                });
                Status status = result.getStatus();
                int responseCode = status.getCode();
                String serverMsg = status.getMessage();
                // Any status code up to 200 in the body counts as success; codes 201 to 399 and
                // above 600 are reported as other errors.
                if (responseCode <= 200) {
                    T t = result.getResult();
                    // T is a type variable inside this anonymous TypeReference, so the inner value
                    // is parsed again from its toString() text with the caller's typeReference,
                    // which names the concrete class; a String target keeps the value as it came.
                    if (!typeReference.getType().equals(String.class)) {
                        t = JSON.parseObject((t != null ? t.toString() : ""), typeReference);
                    }
                    if (t != null && t instanceof UploadResult) {//add scheme
                        UploadResult schemeResult = (UploadResult) t;
                        String uploadResultUrl = schemeResult.getUrl();
                        // A url starting with // gets https: put in front for schemeUrl; any other
                        // url, an empty one included, is copied unchanged.
                        if (!UploadUtils.isEmpty(uploadResultUrl) && uploadResultUrl.startsWith("//")) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("https:").append(uploadResultUrl);
                            schemeResult.setSchemeUrl(builder.toString());
                            result.setResult((T) schemeResult);
                        } else {
                            schemeResult.setSchemeUrl(schemeResult.getUrl());
                            result.setResult((T) schemeResult);
                        }
                    }
                    // The caller hears of success before the monitor event is sent; failures of
                    // that event are only printed.
                    callback.onSuccess(t);
                    try {
                        reportMonitor(true, api, getScheme(response), getProtocol(response), contentLength, getRequestDuration(response), monitorFailureReason);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // Body codes 400 to 500 map to CLIENT_ERROR and 501 to 600 to SERVER_ERROR,
                    // since 500 is taken by the first range: 404 gives CLIENT_ERROR, 503
                    // SERVER_ERROR.
                    if (responseCode >= 400 && responseCode <= 500) {
                        callback.onError(Status.CLIENT_ERROR_STATUS, new ApiException(Status.CLIENT_ERROR_STATUS, "server code:" + responseCode + " server message:" + serverMsg));
                        try {
                            monitorFailureReason = "server code:" + responseCode + " server message:" + serverMsg + " client:" + Status.CLIENT_ERROR_STATUS.toString();
                            reportMonitor(false, api, getScheme(response), getProtocol(response), contentLength, getRequestDuration(response), monitorFailureReason);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (responseCode >= 500 && responseCode <= 600) {
                        callback.onError(Status.SERVER_ERROR_STATUS, new ApiException(Status.SERVER_ERROR_STATUS, "server code:" + responseCode + " server message:" + serverMsg));
                        try {
                            monitorFailureReason = "server code:" + responseCode + " server message:" + serverMsg + " client:" + Status.SERVER_ERROR_STATUS.toString();
                            reportMonitor(false, api, getScheme(response), getProtocol(response), contentLength, getRequestDuration(response), monitorFailureReason);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Unlike every other failure branch, this one sends no monitor event.
                        callback.onError(Status.OTHER_ERROR_STATUS, new ApiException(Status.OTHER_ERROR_STATUS, "server code:" + responseCode + " server message:" + serverMsg));
                    }
                }
            } else {
                // For a non-200 HTTP code, a redirect response gives REDIRECT_ERROR and anything
                // else OTHER_ERROR; both report the HTTP code to the monitor.
                if (response.isRedirect()) {
                    callback.onError(Status.REDIRECT_ERROR_STATUS, new ApiException(Status.REDIRECT_ERROR_STATUS, "redirect error"));
                    try {
                        monitorFailureReason = "http code:" + response.code() + " " + Status.REDIRECT_ERROR_STATUS.toString();
                        reportMonitor(false, api, getScheme(response), getProtocol(response), contentLength, getRequestDuration(response), monitorFailureReason);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onError(Status.OTHER_ERROR_STATUS, new ApiException(Status.OTHER_ERROR_STATUS, "other error"));
                    try {
                        monitorFailureReason = "http code:" + response.code() + " " + Status.OTHER_ERROR_STATUS.toString();
                        reportMonitor(false, api, getScheme(response), getProtocol(response), contentLength, getRequestDuration(response), monitorFailureReason);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取请求的耗时 <br><br>
     * 方法名:getRequestDuration<br>
     * 功能:由okhttp的收发时间头计算耗时, 超出范围时为0<br>
     * 参数:Response #网络请求的返回结果#
     */
    private static long getRequestDuration(Response response) {
        long duration = 0;
        try {
            if (response != null) {
                // OkHttp adds these two headers with the send and receive times in milliseconds;
                // their difference is the request time.
                String received = response.header("okhttp-received-millis");
                String sent = response.header("okhttp-sent-millis");
                if (!UploadUtils.isEmpty(received) && !UploadUtils.isEmpty(sent)) {
                    duration = Long.parseLong(received) - Long.parseLong(sent);
                    // Values below 0 or above 15*6*1000 = 90,000 ms become 0, so 91,000 ms reports
                    // 0; a missing header or an unparsable number also leaves 0.
                    if (duration < 0 || duration > 15 * 6 * 1000) {
                        duration = 0;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * 获取回复的协议类型 <br><br>
     * 方法名:getProtocol<br>
     * 功能:获取回复的协议类型, 默认HTTP_1_1<br>
     * 参数:Response #请求返回结果#
     */
    private static String getProtocol(Response response) {
        String protocol;
        try {
            // Falls back to the name of HTTP_1_1 when there is no response or reading its protocol
            // throws.
            if (response == null) {
                protocol = Protocol.HTTP_1_1.toString();
            } else {
                protocol = response.protocol().toString();
            }
        } catch (Throwable e) {
            protocol = Protocol.HTTP_1_1.toString();
            e.printStackTrace();
        }
        return protocol;
    }

    /**
     * 请求接口的方式 <br><br>
     * 方法名:getScheme<br>
     * 功能:获取请求的scheme, 默认http<br>
     * 参数:Response #网络请求结果#
     */
    private static String getScheme(Response response) {
        String scheme;
        try {
            if (response == null) {
                scheme = "http";
            } else {
                // Scheme of the URL of the request that produced this response, or "http" when it
                // cannot be read.
                scheme = response.request().url().scheme();
            }
        } catch (Throwable e) {
            scheme = "http";
            e.printStackTrace();
        }
        return scheme;
    }

    //monitor
    private static void reportMonitor(boolean isSuccess, String api, String scheme, String protocol, long contentLength, long timeSpend, String failReason) {
        // Every field is logged first, so the values appear in the log even if building or sending
        // the event fails.
        Log.d("monitor", "eventId:" + "3112");
        Log.d("monitor", "pageName:" + "WDImageUpload");
        Log.d("monitor", "isSuccess:" + isSuccess);
        Log.d("monitor", "contentLength:" + contentLength);
        Log.d("monitor", "timeSpend:" + timeSpend);
        Log.d("monitor", "failReason:" + failReason);
        try {
            UtEvent.Builder builder = new UtEvent.Builder();
            // Event 3112 in category WDImageUpload; size, time and success flag are packed as
            // strings into the page, action and label fields.
            builder.setEventId(3112);
            builder.setCategory("WDImageUpload");
            builder.setPage(String.valueOf(contentLength));
            builder.setAction(String.valueOf(timeSpend));
            builder.setLabel(String.valueOf(isSuccess));
            // Only failures ask for immediate reporting.
            builder.setReportNow(!isSuccess);
            HashMap<String, String> map = new HashMap<>();
            map.put("api", api);
            map.put("version", "0.1.9");
            map.put("scheme", scheme);
            map.put("protocol", protocol);
            // Left out of the params for successes, where it is null, and for empty text.
            if (failReason != null && failReason.length() != 0) {
                map.put("failReason", failReason);
            }
            builder.setParams(map);
            // Any exception from the tracking library is caught and printed here, so it cannot
            // reach the upload code that called this.
            WDUT.commitEvent(builder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
