package com.jalnelix.android.lib.vdexaosp.dex;

/**
 * Thrown for errors encountered while using Dex files.
 */
public class DexException extends RuntimeException {
    static final long serialVersionUID = 1L;

    /**
     * Constructs a new instance with the given detail message.
     *
     * @param detailMessage the detail message
     */
    public DexException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * New a new external exception with an internal cause
     *
     * @param cause The Throwable that caused this exception.
     */
    public DexException(Throwable cause) {
        super(cause);
    }
}
