/*
 * Kept at runtime on methods so the advice can read the permissions array when the call is
 * intercepted; a refusal reaches the target only through PermissionCallback.
 */
package com.jalnelix.sword.common.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permissions a settings-app method needs; PermissionAspect asks for them before it runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WDIMEHostPermission {
    String[] permissions();
}
