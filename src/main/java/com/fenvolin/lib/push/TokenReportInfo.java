/*
 * Filled in by the token report callback. success stays null until success() or fail() is called,
 * so isSuccess can return true, false or null.
 */
package com.fenvolin.lib.push;

/**
 * The outcome of one token report, set by whoever uploads the tokens.
 */
public class TokenReportInfo {
    private Boolean success;
    private String message;

    public void success() {
        success = Boolean.TRUE;
    }

    public void fail(String message) {
        success = Boolean.FALSE;
        this.message = message;
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
