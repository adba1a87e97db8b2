/*
 * Runtime-retained method annotation read by aroundKeyboardPermission, which requests missing
 * permissions, and by checkPermission, which runs the method only when they are already held.
 */
package com.jalnelix.sword.common.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permissions a keyboard method needs; the keyboard has no activity, so PermissionAspect asks
 * through PermissionDelegateActivity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WDIMEKeyboardPermission {
    String[] permissions();
}
