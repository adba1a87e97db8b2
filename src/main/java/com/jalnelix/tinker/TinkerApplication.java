/*
 * Wraps a real Application class, reads that class's name from the manifest meta-data key
 * "realApplication", builds it by reflection and passes lifecycle calls on to it.
 * attachBaseContext first sets up the hack layer, TinkerManager state and networking, then loads
 * the real application and attaches the same base context to it. onCreate installs the patch
 * against the real application before running its own onCreate and then the real one. A throwable
 * from the install sets installFailed, and the overrides below read that flag to decide whether to
 * forward a call to the real instance.
 */
package com.jalnelix.tinker;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.jalnelix.tinker.hack.HackInitializer;
import com.jalnelix.tinker.hack.HackPlus;
import com.jalnelix.tinker.http.ErrorReporter;
import com.jalnelix.tinker.http.NetworkInitializer;
import com.jalnelix.tinker.loader.ClassLoaders;
import com.jalnelix.tinker.loader.PatchInstaller;
import com.jalnelix.tinker.log.TinkerLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TinkerApplication extends Application {
    /**
     * Instance named by the meta-data; it stays null when the name is missing or empty or when
     * construction fails, and every method here then uses this object's own behaviour.
     */
    private Application realApplication;
    private String realApplicationName;
    /**
     * Set only in onCreate, when PatchInstaller.install throws; nothing here resets it.
     */
    private boolean installFailed;

    /**
     * Returns the string under the "realApplication" meta-data key, or null when the key is
     * absent; a missing meta-data bundle throws inside the try and also ends as null after
     * logging.
     */
    private static String readRealApplicationName(Context base) {
        String realApplicationName;
        try {
            ApplicationInfo applicationInfo = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            realApplicationName = bundle.getString("realApplication");
            TinkerLog.info(TAG, "real application:" + realApplicationName);
        } catch (Exception e) {
            e.printStackTrace();
            TinkerLog.infoError(TAG, e);
            realApplicationName = null;
        }
        return realApplicationName;
    }

    private static final String TAG = "Tinker.TinkerApplication";

    /**
     * On Android N and later the context class loader is checked: when it is already a
     * PatchClassLoader the class is resolved through it; otherwise, and on every older release,
     * the HackPlus reflection path is used.
     */
    private void loadRealApplication(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
            if (currentClassLoader instanceof ClassLoaders.PatchClassLoader) {
                loadRealApplicationWithLoader(base);
            } else {
                loadRealApplicationWithHack(base);
            }
        } else {
            loadRealApplicationWithHack(base);
        }
    }

    /**
     * 通过类加载器加载，7.0以上版本还是当前类加载器的时候
     */
    private void loadRealApplicationWithLoader(Context base) {
        // Guarded so a second call on the same object keeps the instance already built.
        if (null == realApplication) {
            realApplicationName = readRealApplicationName(base);
            if (realApplicationName != null && realApplicationName.length() > 0) {
                ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
                try {
                    // initialize=false leaves static initialisation to the constructor call; a
                    // public no-argument constructor is required, and any reflective failure is
                    // only printed, so realApplication stays null.
                    Class<?> clazz = Class.forName(realApplicationName, false, currentClassLoader);
                    Constructor<?> constructor = clazz.getConstructor();
                    realApplication = (Application) constructor.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过HACK方式反射，7.0以下或者手动HACK的.
     */
    private void loadRealApplicationWithHack(Context base) {
        if (null == realApplication) {
            realApplicationName = readRealApplicationName(base);
            if (realApplicationName != null && realApplicationName.length() > 0) {
                // Resolves the class by name and calls its no-argument constructor through
                // HackPlus rather than the context class loader.
                realApplication = (Application) HackPlus.forName(realApplicationName).constructor().params().args().newInstance();
            }
        }
    }

    private void attachRealBaseContext(Context base) {
        if (null != realApplication) {
            // ContextWrapper.attachBaseContext is protected, so it is invoked reflectively; the
            // real application receives the same base context this object was given.
            HackPlus.of(ContextWrapper.class)
                    .method("attachBaseContext")
                    .params(Context.class)
                    .args(base).invoke(realApplication);
        }
    }

    private void callRealOnCreate() {
        if (null != realApplication) {
            realApplication.onCreate();
        }
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        HackInitializer.init();
        TinkerManager.initContext(base);
        TinkerManager.initConfig(base);
        TinkerManager.initPatchInfo(base);
        TinkerManager.initProcessInfo(base);
        NetworkInitializer.init(base);
        TinkerManager.setApplication(this);
        loadRealApplication(base);
        // 调用真实Application的方法.
        attachRealBaseContext(base);
    }

    @Override
    public final void onCreate() {
        /**
         * 在加载补丁中如果发生异常的处理方式.
         */
        if (null != realApplication) {
            try {
                // Installing before super.onCreate and before the real onCreate lets the real
                // application start after the patch step; any Throwable is caught so startup goes
                // on, with its message stored in TinkerManager, reported and logged.
                PatchInstaller.install(this, realApplication);
            } catch (Throwable throwable) {
                // From here on, the overrides below send their calls to realApplication instead of
                // super.
                installFailed = true;
                TinkerManager.setInstallError(throwable.getMessage());
                ErrorReporter.report(this, throwable);
                TinkerLog.infoError(TAG, throwable);
            }
        }
        super.onCreate();
        // TinkerManager is notified after this object's own onCreate but before the real
        // application's onCreate.
        TinkerManager.onApplicationCreate(this);
        // 调用真实的onCreate方法.
        callRealOnCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each override below, except the activity lifecycle callback pair, follows the same rule:
        // delegate only when install failed and a real application exists, otherwise use this
        // instance's own behaviour.
        if (installFailed && null != realApplication) {
            realApplication.onConfigurationChanged(newConfig);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        if (installFailed && null != realApplication) {
            realApplication.onLowMemory();
        } else {
            super.onLowMemory();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        if (installFailed && null != realApplication) {
            realApplication.onTrimMemory(level);
        } else {
            super.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        if (installFailed && null != realApplication) {
            realApplication.onTerminate();
        } else {
            super.onTerminate();
        }
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (installFailed && null != realApplication) {
            realApplication.registerComponentCallbacks(callback);
        } else {
            super.registerComponentCallbacks(callback);
        }

    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (installFailed && null != realApplication) {
            realApplication.unregisterComponentCallbacks(callback);
        } else {
            super.unregisterComponentCallbacks(callback);
        }

    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (installFailed && null != realApplication) {
            // Both branches register on this object, so activity lifecycle callbacks are never
            // forwarded to the real application.
            super.registerActivityLifecycleCallbacks(callback);
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }

    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (installFailed && null != realApplication) {
            // Same as registration: the callback is always removed from this object.
            super.unregisterActivityLifecycleCallbacks(callback);
        } else {
            super.unregisterActivityLifecycleCallbacks(callback);
        }

    }

    @TargetApi(18)
    @Override
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        if (installFailed && null != realApplication) {
            realApplication.registerOnProvideAssistDataListener(callback);
        } else {
            super.registerOnProvideAssistDataListener(callback);
        }

    }

    @TargetApi(18)
    @Override
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        if (installFailed && null != realApplication) {
            realApplication.unregisterOnProvideAssistDataListener(callback);
        } else {
            super.unregisterOnProvideAssistDataListener(callback);
        }

    }
}
