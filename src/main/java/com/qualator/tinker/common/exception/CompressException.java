/*
 * Checked exception for compression failures, optionally carrying a message.
 */
package com.qualator.tinker.common.exception;

/**
 * 压缩异常
 */
public class CompressException extends Exception {
    public CompressException() {

    }

    public CompressException(String msg) {
        super(msg);
    }


}
