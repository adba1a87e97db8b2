/*
 * Wraps an OkHttp RequestBody so that, while the body is written, each chunk passing through a
 * ForwardingSink is counted and reported to the listener. Content type and length come straight
 * from the wrapped body; writeTo sends the wrapped body's output through the counting sink and
 * flushes it at the end.
 */
package com.qualator.upload.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 用于上传文件时，监听文件上传进度
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapping sink is built on each call, around the sink this call writes to.
        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // These counters belong to one wrapper, so a second writeTo call reports from zero
            // again.
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                if (contentLength == 0) { // 首次写入时获取总长度
                    contentLength = ProgressRequestBody.this.contentLength();
                }
                bytesWritten += byteCount;
                if (listener != null) {
                    // finish turns true once the count reaches the length; if the wrapped body
                    // reports an unknown length of -1, it is true from the first write, and the
                    // length is never fetched again since -1 is not 0.
                    listener.onProgress(new Progress(bytesWritten, contentLength, bytesWritten >= contentLength));
                }
            }
        };
    }
}
