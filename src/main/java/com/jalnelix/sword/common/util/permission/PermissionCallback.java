/*
 * Implemented by an advised target to hear the outcome of a host permission request.
 */
package com.jalnelix.sword.common.util.permission;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions);

    void onDenied(List<String> permissions);
}
