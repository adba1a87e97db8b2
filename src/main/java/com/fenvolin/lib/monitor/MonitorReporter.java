/*
 * Forwards monitoring events to a single static listener and does nothing else with them.
 */
package com.fenvolin.lib.monitor;

import java.util.Map;

/**
 * 简单监控通用组件
 * 提供一个明确的report接口来上报一些重要信息
 * 此组件只提供透传
 */
public class MonitorReporter {
	
	/**
	 * While this is null, every report call is dropped without error.
	 */
	private static MonitorListener listener = null;


	/**
	 * The two-argument form passes showLog as false.
	 */
	public static void report(String action,Map<String,String> params){
        report(action,params,false);
	}

    public static void report(String action,Map<String,String> params,boolean showLog){
        if(listener != null){
            listener.report(action,params,showLog);
        }
    }
}
