/*
 * Gives static access to the process's Application object and reads the package's version name,
 * debuggable flag and label through it. The Application is found through reflection on the
 * framework's ActivityThread and cached in a static field once a lookup returns non-null. A caller
 * on the main thread loads it directly. Any other thread posts an ApplicationFetcher to the main
 * looper and blocks until that task has run. The helper getters all go through getApplication,
 * catch exceptions and return a fallback value.
 */
package com.fenvolin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppInfo {
	/**
	 * Monitor used both to wait for the main-thread fetch and to signal that it has finished.
	 */
	private static final Object mainThreadLock = new Object();
	// Set by reflection from BaseApplication under the name "c"
	private static String c;

	private static Application application;

	public static Application getApplication() {
		try {
			if (application == null) {
				// Compares thread ids to tell whether the caller is already on the main thread,
				// where posting and then waiting would never return, because the posted task could
				// not run.
				if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
					application = loadApplication();
				} else {
					// The lock is held while posting, and the fetcher must take the same lock to
					// notify, so its notify cannot run before wait() releases the lock and the
					// signal is not lost.
					synchronized (mainThreadLock) {
						new Handler(
								Looper.getMainLooper()).post(new ApplicationFetcher());
						// Blocks until the fetcher on the main thread signals; no class monitor is
						// held, so the main thread can still call this method meanwhile.
						mainThreadLock.wait();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return application;
	}

	/**
	 * Calls the static ActivityThread.currentActivityThread() and reads its private
	 * mInitialApplication field; any reflection failure is printed and null is returned.
	 */
	private static Application loadApplication() {
		Application result = null;
		try {
			Class activityThread = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = null;
			currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
			Field mInitialApplication = activityThread.getDeclaredField("mInitialApplication");
			mInitialApplication.setAccessible(true);
			Object o = currentActivityThread.invoke(null);
			Object app = mInitialApplication.get(o);
			if (app != null) {
				result = (Application) app;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	static class ApplicationFetcher implements Runnable {
		@Override
		public void run() {
			try {
				// Runs on the main thread and writes the shared static field before notifying, so
				// the woken caller reads the loaded value.
				application = loadApplication();
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (mainThreadLock) {
				mainThreadLock.notify();
			}
		}
	}

	/**
	 * App版本号
	 */

	public static String getVersionName() {

		// Stays the text "null" if the lookup throws, but becomes a real null when no Application
		// is available.
		String version = "null";
		try {
			Application app = getApplication();
			if (app != null) {
				PackageInfo info = app.getPackageManager().getPackageInfo(
						AppInfo.getApplication().getPackageName(), 0);
				version = info.versionName;
			} else {
				version = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * AndroidManifest.xml 中是否设置了调试模式（debuggable）
	 */
	public static boolean isDebuggable() {
		boolean debuggable = false;
		try {
			// If getApplication returns null this call throws, and the catch leaves the result
			// false.
			PackageInfo packageInfo = getApplication().getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			// Only the FLAG_DEBUGGABLE bit of the application flags decides the result.
			debuggable = packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return debuggable;
	}

	public static String getAppLabel() {
		try {
			PackageManager pm = getApplication().getPackageManager();
			// Resolves the ApplicationInfo for this app's own package and lets PackageManager
			// choose the label; null is returned if any step throws.
			String appName = pm.getApplicationLabel(pm.getApplicationInfo(getApplication().getPackageName(), 0))
					.toString();

			return appName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
