/*
 * One no-argument callback, onAllowed, for a permission outcome.
 */
package com.fenvolin.compat.permission;

public interface PermissionResultCallback {

    void onAllowed();
}
