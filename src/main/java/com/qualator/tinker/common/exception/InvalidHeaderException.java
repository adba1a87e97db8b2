/*
 * Checked exception for malformed headers, with an optional message or one built from a field name
 * and its value.
 */
package com.qualator.tinker.common.exception;

public class InvalidHeaderException extends Exception {
    public InvalidHeaderException() {
        super();
    }

    public InvalidHeaderException(String message) {
        super(message);
    }

    /**
     * For example, ("size", 7) yields "Invalid header field; size = 7".
     */
    public InvalidHeaderException(String headerToken, int value) {
        super("Invalid header field; " + headerToken + " = " + value);
    }
}
