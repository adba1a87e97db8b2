/*
 * Carries one call from preparation to sending: VapRuntime.prepare fills in the url, headers and
 * rawBody, encode adds the wire headers and sets body, and newHttpCall sends body with those
 * headers.
 */
package com.jalnelix.vap.android.http;

import java.util.Map;

/**
 * A call ready to send: url, headers, the JSON envelope (rawBody) and the bytes put on the wire.
 */
public class PreparedRequest {

    private final String url;
    /**
     * Not copied: encode edits this very map, so the map passed to the constructor changes too.
     */
    private final Map<String, String> headers;
    private byte[] rawBody;
    private byte[] body;
    /**
     * In milliseconds; 0 or less keeps the client's own timeouts.
     */
    private final int timeout;

    public PreparedRequest(String url, Map<String, String> headers, byte[] rawBody, byte[] body, int timeout) {
        this.url = url;
        this.headers = headers;
        this.rawBody = rawBody;
        this.body = body;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getRawBody() {
        return rawBody;
    }

    public void setRawBody(byte[] rawBody) {
        this.rawBody = rawBody;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getTimeout() {
        return timeout;
    }
}
