package com.fenvolin.lib.log;

import android.content.Context;

/**
 * 日志全局配置
 */
public class LogConfig {

    /**
     * Nothing in this class assigns this field. While it stays null, getAppName returns the
     * fallback name.
     */
    private static Context context;
    //默认开启日志输出
    private static boolean enabled = true;

    /**
     * 获取当前全局日志状态
     */
	public static boolean isEnabled(){
		// Logger reads this on every call. It starts as true.
		return enabled;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Returns the last dot-separated segment of the package name, e.g. "com.example.shop" gives
	 * "shop".
	 */
	public static String getAppName(){
		if(context == null){
			return "sampleapp";
		}else{
			String packageName = context.getPackageName();
			return packageName.substring(packageName.lastIndexOf(".") + 1,packageName.length());
		}
	}
}
