/*
 * Fresco network fetcher on OkHttp that sends each image request with noStore cache control and
 * the library's User-Agent. fetch builds the request, registers a cancellation hook on the
 * producer context and enqueues the call. The asynchronous callback either hands the body stream
 * to Fresco or reports failure. Outcomes go to ImageUtils together with the pre-rewrite URL,
 * looked up in the shared string cache by the requested URI, and the URL OkHttp actually used.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.util.ImageUtils;

public class OkHttpFetcher extends OkHttpNetworkFetcher {

    private final OkHttpClient client;
    private Executor callbackExecutor;


    public OkHttpFetcher(OkHttpClient client) {
        super(client);
        this.client = client;

        // Cancellation from the main thread is handed to OkHttp's dispatcher executor, so
        // call.cancel does not run on the UI thread.
        Executor backgroundExecutor = client.dispatcher().executorService();
        this.callbackExecutor = backgroundExecutor;
    }

    @Override
    public void fetch(final OkHttpNetworkFetchState state, final Callback callback) {
        // Start time for the cost that reportFetchTime reports.
        state.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = state.getUri();

        // noStore asks that neither the request nor the response be written to an HTTP cache.
        CacheControl cacheControl = new CacheControl.Builder().noStore().build();
        Request request = new Request.Builder()
                .cacheControl(cacheControl)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", ImageUtils.getUserAgent())
                .url(uri.toString())
                .get()
                .build();

        final Call call = client.newCall(request);

        // Fresco calls this when the consumer cancels. Cancelling makes OkHttp fail the call, and
        // reportFailure then turns that failure into onCancellation because call.isCanceled is
        // true.
        state.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.cancel();
                        } else {
                            callbackExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    call.cancel();
                                }
                            });
                        }
                    }
                });

        call.enqueue(
                new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // The final URL after any redirects, which may differ from uri. Both are
                        // passed to the reports.
                        String responseUrl = response.request().url().toString();
                        state.responseTime = SystemClock.elapsedRealtime();
                        // A non-2xx code fails with the status code as the error string; for
                        // example, a 404 reports "404".
                        if (!response.isSuccessful()) {
                            reportFailure(
                                    call,
                                    new IOException(
                                            "Unexpected HTTP code and message is :" + response.message()),
                                    String.valueOf(response.code()),
                                    callback,
                                    uri.toString(),
                                    responseUrl);
                            // The body is never read on this path, so the response is closed here
                            // to release the connection.
                            response.close();
                            return;
                        }

                        ResponseBody body = response.body();
                        try {
                            long contentLength = body.contentLength();
                            // An unknown length of -1 becomes 0, so Fresco and the size report
                            // both receive 0.
                            if (contentLength < 0) {
                                contentLength = 0;
                            }
                            // Fresco reads the stream during this call, and the finally block
                            // closes the body only after it returns.
                            callback.onResponse(body.byteStream(), (int) contentLength);
                            reportFetchTime(state, (int) contentLength, uri.toString(), responseUrl);
                        } catch (Exception e) {
                            reportFailure(call, e, "", callback, uri.toString(), responseUrl);
                        } finally {
                            try {
                                body.close();
                            } catch (Exception e) {
                                FLog.w("WdOkHttpNetworkFetch", "Exception when closing response body", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        String requestUrl = call.request().url().toString();
                        // Network errors and cancelled calls both arrive here, and reportFailure
                        // tells them apart.
                        reportFailure(call, e, "", callback, uri.toString(), requestUrl);
                    }
                });
    }

    /**
     * oldUrl is the URI the pipeline requested, which is the rewritten URL the fetchers cached, so
     * the string cache lookup yields the pre-rewrite address. newUrl is the URL OkHttp used.
     */
    private void reportFailure(
            final Call call, final Exception exception, final String errorCodeStr, Callback callback, String oldUrl, String newUrl) {
        // A cancelled call reports cancellation rather than the IOException OkHttp raises for it.
        if (call.isCanceled()) {
            callback.onCancellation();
            ImageUtils.reportCancel(ImageComponent.getInstance().getStringCache().get(oldUrl), newUrl);
        } else {
            callback.onFailure(exception);
            ImageUtils.reportFailure(ImageComponent.getInstance().getStringCache().get(oldUrl), newUrl, errorCodeStr, exception.getMessage());
        }
    }

    private void reportFetchTime(OkHttpNetworkFetchState state, int contentLength, String oldUrl, String newUrl) {
        state.fetchCompleteTime = SystemClock.elapsedRealtime();
        String size = String.valueOf(contentLength);
        // For example, a submitTime of 1000 ms and a completion time of 1250 ms report a cost of
        // "250".
        String costMs = String.valueOf(state.fetchCompleteTime - state.submitTime);
        // Always "0", since this fetcher issues each call once.
        String retries = "0";
        ImageUtils.reportSuccess(size, costMs, ImageComponent.getInstance().getStringCache().get(oldUrl) , newUrl,retries);
    }
}
