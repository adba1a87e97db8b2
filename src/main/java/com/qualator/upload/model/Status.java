/*
 * Status code and message for an upload. The client's own failures are predefined here with
 * negative codes from -1 to -11.
 */
package com.qualator.upload.model;

/**
 * An upload's status: the server's code and message, or one of the client's own errors.
 */
public class Status {

    /**
     * These are shared instances with public setters, so a change made through one reaches every
     * holder.
     */
    public static final Status NETWORK_ERROR_STATUS = new Status(-1, "network error");
    public static final Status FILE_NOT_EXIST_ERROR_STATUS = new Status(-2, "file not exist");
    public static final Status FILE_SIZE_ERROR_STATUS = new Status(-3, "file too big");
    public static final Status PARAM_ERROR_STATUS = new Status(-4, "param error");
    public static final Status CANCEL_ERROR_STATUS = new Status(-5, "canceled");
    public static final Status PART_UPLOAD_ERROR_STATUS = new Status(-6, "part upload error");
    public static final Status BATCH_ERROR_STATUS = new Status(-7, "batch error");
    public static final Status CLIENT_ERROR_STATUS = new Status(-8, "client error");
    public static final Status SERVER_ERROR_STATUS = new Status(-9, "server error");
    public static final Status REDIRECT_ERROR_STATUS = new Status(-10, "redirect error");
    public static final Status OTHER_ERROR_STATUS = new Status(-11, "other error");

    private int code;
    private String message;

    /**
     * Leaves code 0 and message null. The setters fill it in afterwards.
     */
    public Status() {
    }

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", message=" + message + "}";
    }
}
