/*
 * Around advice that runs a method only once the permissions named in its annotation are granted.
 * Each advice looks for a Context in the call's arguments, in its target object or in the target
 * view's context. If the permissions are already granted, or if the around advices find no Context
 * at all, the method proceeds at once. Otherwise the host advice asks through PermissionRequest on
 * a WDPermissionActivity and proceeds from the grant callback. Any other Context, and every
 * keyboard call, starts PermissionDelegateActivity instead. checkPermission never asks and simply
 * skips the call.
 */
package com.jalnelix.sword.common.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.compat.permission.PermissionChecker;
import com.fenvolin.compat.permission.PermissionDelegateActivity;
import com.fenvolin.compat.permission.PermissionRequest;
import com.fenvolin.compat.permission.WDPermissionActivity;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.List;

/**
 * Runs a method marked with WDIMEHostPermission or WDIMEKeyboardPermission once its permissions
 * are granted.
 */
public class PermissionAspect {

    /**
     * Single shared instance, which aspectOf() hands out.
     */
    private static final PermissionAspect instance = new PermissionAspect();

    public static PermissionAspect aspectOf() {
        return instance;
    }

    /** Asks the user from the calling screen, then runs the method; a refusal goes to the screen's PermissionCallback. */
    public void aroundHostPermission(final ProceedingJoinPoint joinPoint, WDIMEHostPermission permission) throws Throwable {
        Context context = findContext(joinPoint);
        if (context == null || PermissionChecker.checkPermissions(context, permission.permissions())) {
            joinPoint.proceed();
            return;
        }
        // Only a WDPermissionActivity hosts PermissionRequest here; any other Context falls back
        // to the delegate screen, and the method does not run in this call.
        if (!(context instanceof WDPermissionActivity)) {
            requestByDelegate(context, permission.permissions());
            return;
        }
        // Captured before the request so that the later callback can report the outcome to the
        // target when it implements this package's PermissionCallback.
        final Object target = joinPoint.getThis();
        PermissionRequest.of((Activity) context).addPermissions(permission.permissions())
                .setListener(new com.fenvolin.compat.permission.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        // The method runs first and the target's onGranted runs after it; an
                        // exception from the method is printed and swallowed, so onGranted still
                        // runs.
                        try {
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        if (target instanceof PermissionCallback) {
                            ((PermissionCallback) target).onGranted(permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (target instanceof PermissionCallback) {
                            ((PermissionCallback) target).onDenied(permissions);
                        }
                    }
                }).request();
    }

    /** Runs the method when granted; otherwise asks the user on a screen of its own. */
    public void aroundKeyboardPermission(ProceedingJoinPoint joinPoint, WDIMEKeyboardPermission permission) throws Throwable {
        Context context = findContext(joinPoint);
        if (context == null || PermissionChecker.checkPermissions(context, permission.permissions())) {
            joinPoint.proceed();
        } else {
            requestByDelegate(context, permission.permissions());
        }
    }

    /** Runs the method only when its permissions are already granted. */
    public void checkPermission(ProceedingJoinPoint joinPoint, WDIMEKeyboardPermission permission) throws Throwable {
        Context context = findContext(joinPoint);
        // Unlike the around advices, a missing Context here skips the method, and so does any
        // permission not yet granted; nothing is requested.
        if (context != null && PermissionChecker.checkPermissions(context, permission.permissions())) {
            joinPoint.proceed();
        }
    }

    private static void requestByDelegate(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionDelegateActivity.class);
        // The full permission array goes to the delegate under this extra key.
        intent.putExtra("auto_request_permission", permissions);
        // FLAG_ACTIVITY_NEW_TASK is required because the Context may be a service or application
        // context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Context findContext(ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        if (args != null) {
            // The first argument that is a Context wins over the target itself; View arguments are
            // not examined, only a View target is.
            for (Object arg : args) {
                if (arg instanceof Context) {
                    return (Context) arg;
                }
            }
        }
        Object target = joinPoint.getThis();
        if (target instanceof Context) {
            return (Context) target;
        }
        if (target instanceof android.view.View) {
            return ((android.view.View) target).getContext();
        }
        // A static method has no target, so when it also has no Context argument it ends here.
        return null;
    }
}
