/*
 * Mutable record of one call. CallFactory creates it with its request, and VapRuntime fills in the
 * rest as the answer is decoded; the same object is passed to onSuccess and onFailure.
 */
package com.jalnelix.vap.android.error;

import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.PreparedRequest;

/**
 * One call and what came back for it: the request sent, the HTTP status code, the answer's
 * status and its text.
 */
public class VapError {

    private PreparedRequest request;
    /**
     * The HTTP status code, 0 until an answer arrives.
     */
    private int statusCode;
    /**
     * Replaced by the failure status when a call fails, so it may be built locally rather than
     * come from the server.
     */
    private Status status;
    private String responseString;
    private byte[] responseBytes;

    public PreparedRequest getRequest() {
        return request;
    }

    public void setRequest(PreparedRequest request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public void setResponseBytes(byte[] responseBytes) {
        this.responseBytes = responseBytes;
    }
}
