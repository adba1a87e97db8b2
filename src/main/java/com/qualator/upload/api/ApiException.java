/*
 * Checked exception that carries the upload Status with its message, so callers can branch on the
 * status code.
 */
package com.qualator.upload.api;

import com.qualator.upload.model.Status;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status, String message) {
        super(message);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
