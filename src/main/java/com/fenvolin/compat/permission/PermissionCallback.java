/*
 * Receives the granted permissions and the denied ones after a request.
 */
package com.fenvolin.compat.permission;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions);

    void onDenied(List<String> permissions);
}
