/*
 * Serializable holder for a status, either decoded from a gateway answer or built locally for a
 * failure; its fields are public and also reachable through getters and setters.
 */
package com.jalnelix.vap.android;

import java.io.Serializable;

/**
 * The status part of a gateway answer: code 0 is success; subCode refines the code; message is
 * for developers, description for the user.
 */
public class Status implements Serializable {

    /**
     * Locally built failures use negative codes, such as -100000 for I/O and -130000 for a non-200
     * HTTP answer; VapRuntime treats any nonzero code as a failure.
     */
    public int code;
    public int subCode;
    public String message;
    public String description;

    public Status() {
    }

    /**
     * subCode stays 0 with this constructor.
     */
    public Status(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public Status(int code, int subCode, String message, String description) {
        this(code, message, description);
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "'}";
    }
}
