/*
 * Unchecked exception that carries a gateway status code, a sub-code and a user-facing
 * description; VapRuntime turns it back into a Status for the failure callback.
 */
package com.jalnelix.vap.android;

/**
 * A failed call, carrying the status fields that reach the callback.
 */
public class ApiException extends RuntimeException {

    private final int code;
    private final int subCode;
    private final String description;

    /**
     * Short form: the sub-code is 0 and the message is reused as the description.
     */
    public ApiException(int code, String message) {
        this(code, 0, message, message);
    }

    public ApiException(int code, int subCode, String message, String description) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getDescription() {
        return description;
    }
}
