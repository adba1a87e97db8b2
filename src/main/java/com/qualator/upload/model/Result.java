/*
 * Generic envelope for upload replies. T is the type the result field is read as.
 */
package com.qualator.upload.model;

/**
 * The upload server's reply: {"status": {"code", "message"}, "result": ...}.
 */
public class Result<T> {

    private Status status;
    private T result;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
