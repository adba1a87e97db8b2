/*
 * Starts an optional debug tool through reflection, so this code compiles and runs whether or not
 * that class is on the classpath. The call order is `getInstance`, then `init` with the
 * application context, then `startDebugActivity`. Any failure along the way, including a missing
 * class, is caught and only printed.
 */
package com.jalnelix.sword.host.util;

import android.content.Context;

import java.lang.reflect.Method;

public class DebugToolLauncher {
    public static void startDebugTools(Context context) {
        try {
            Class clz = Class.forName("com.jalnelix.debug.util.DebugCore");
            if (clz != null) {
                Method getInstance = clz.getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                // Invoked with a null receiver, which suits a static `getInstance`.
                Object debugCore = getInstance.invoke(null);

                Method init = clz.getDeclaredMethod("init", Context.class);
                init.setAccessible(true);
                // The return value of `init` replaces `debugCore`, so `init` must return the
                // instance. If it returns null, invoking the instance method `startDebugActivity`
                // throws, and the catch below handles it.
                debugCore = init.invoke(debugCore, context.getApplicationContext());

                Method start = clz.getDeclaredMethod("startDebugActivity");
                start.setAccessible(true);
                start.invoke(debugCore);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
