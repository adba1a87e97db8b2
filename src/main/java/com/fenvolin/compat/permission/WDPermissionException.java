/*
 * Unchecked exception the permission helpers throw, such as on a null argument.
 */
package com.fenvolin.compat.permission;

public class WDPermissionException extends RuntimeException {

    public WDPermissionException(String message) {
        super(message);
    }
}
