/*
 * Builds ParamRecords for crash, delay, page view, action and custom reports. Each record is
 * stamped with common page, app, time and user fields through fillCommon. createReport does this
 * on the calling thread and returns the record. The other report methods return nothing: they fill
 * the record on a static two-thread pool and hand it to the optional callback there. Map
 * parameters become comma-joined key=value text, and stack traces travel as Base64 text. With a
 * null context every report method returns without work, and createReport returns null.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.UTApi;
import com.jalnelix.android.lib.ut.bean.ParamRecord;
import com.jalnelix.android.lib.ut.bean.UserInfo;
import com.jalnelix.android.lib.ut.store.Callback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds ParamRecords for several report kinds; eventId tells them apart: 1 for errors, 1010 for
 * delays, 2001 for events, 2101 for actions, and caller-chosen for custom.
 */
public class ErrorReporter {

    /**
     * Runs fillCommon and the callbacks for the async reports; with two threads, callbacks may
     * arrive out of submit order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Returns null for a null context or error. eventType is the MD5 of the message, so errors
     * with identical messages share a type, and a null message gives an empty type.
     */
    public static ParamRecord createReport(Context context, Throwable error, HashMap<String, String> dynamicCache) {
        if (context == null || error == null) {
            return null;
        }
        ParamRecord record = new ParamRecord();
        record.eventId = 1;
        record.eventType = CodecUtil.md5(error.getMessage());
        record.eventArg1 = error.getClass().getSimpleName();
        if (dynamicCache != null && !dynamicCache.isEmpty()) {
            record.eventArg2 = joinParams(dynamicCache);
            // joinParams puts a comma before every pair, so the first character is dropped.
            // Example: {a=1, b=2} joins to ,a=1,b=2 and becomes a=1,b=2.
            record.eventArg2 = record.eventArg2.substring(1, record.eventArg2.length());
        }
        record.eventArg3 = stackTraceOf(error);
        record.extraKey = "Page_UT";
        return fillCommon(context, record);
    }

    /**
     * fillCommon runs when the task starts, so the timestamp records task time, not call time.
     */
    private static void submit(final Context context, final ParamRecord record, final Callback<ParamRecord> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ParamRecord result = fillCommon(context, record);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Mutates and returns the same record; user fields stay untouched when no UserInfo is found.
     */
    private static ParamRecord fillCommon(Context context,
                                          ParamRecord record) {
        record.pageName = NetworkUtil.getPageName(context);
        record.refererPage = NetworkUtil.getRefererPage(context);
        record.appId = NetworkUtil.getAppId();
        // timestamp holds the fill time in millis; reportDelay later reads it back as the start time.
        record.timestamp = String.valueOf(System.currentTimeMillis());
        UserInfo userInfo = UTApi.getUserInfo(context);
        if (userInfo != null) {
            record.userId = userInfo.userId;
            record.phone = userInfo.phone;
        }
        return record;
    }

    /**
     * A null throwable gives an empty string; otherwise the full printed trace is returned in
     * Base64.
     */
    public static String stackTraceOf(Throwable e) {
        if (e == null) {
            return "";
        }
        // Walks the whole cause chain, so an UnknownHostException wrapped inside another exception
        // also suppresses the trace.
        for (Throwable t = e; t != null; t = t.getCause()) {
            // no need to report UnknownHost error
            if (t instanceof UnknownHostException) {
                return "";
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        String stackTrace = writer.toString();
        return CodecUtil.base64Encode(stackTrace);
    }

    /**
     * now must use the same millis clock as baseParam.timestamp. The session is copied from
     * baseParam, and an empty timestamp leaves eventType unset.
     */
    public static void reportDelay(final Context context,
                                   long now,
                                   ParamRecord baseParam,
                                   String delayKey,
                                   int dep,
                                   final Callback<ParamRecord> callback) {
        if (context == null || baseParam == null) {
            return;
        }
        ParamRecord record = new ParamRecord();
        record.eventId = 1010;
        record.sessionId = baseParam.sessionId;

        if (!TextUtils.isEmpty(baseParam.timestamp)) {
            // Example: timestamp "1000" with now 1500 gives eventType "500". A non-numeric timestamp
            // throws NumberFormatException to the caller.
            long delay = now - Long.parseLong(baseParam.timestamp);
            record.eventType = String.valueOf(delay);
        }
        record.extraKey = delayKey;
        record.eventArg3 = "dep=" + dep;

        submit(context, record, callback);
    }

    /**
     * Returns null for null or empty input. Otherwise each entry adds a leading comma, in the
     * map's iteration order. Example: {k=v} gives ,k=v.
     */
    private static String joinParams(Map<String, String> dynamicParams) {
        if (dynamicParams == null || dynamicParams.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = dynamicParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(",").append(entry.getKey() + "=" + entry.getValue());
        }
        return builder.toString();
    }

    /**
     * 事件上报：浏览
     *
     * @param context  上下文对象
     * @param pageName 页面名
     */
    public static void reportEvent(final Context context,
                                   String referPage,
                                   String pageName,
                                   String sessionId,
                                   int dep,
                                   long time,
                                   Map<String, String> dynamicParams,
                                   String eventArg1,
                                   final Callback<ParamRecord> callback) {
        if (context == null) {
            return;
        }
        ParamRecord record = new ParamRecord();
        record.eventId = 2001;
        record.sessionId = sessionId;
        record.extraKey = pageName;
        record.eventArg2 = String.valueOf(time);
        record.eventType = referPage;
        record.eventArg1 = nullToEmpty(eventArg1);
        // The leading comma from joinParams separates the dynamic pairs from dep. Example: dep 2
        // with {a=1} gives dep=2,a=1.
        StringBuilder builder = new StringBuilder("dep=" + dep);
        String dynamicField = joinParams(dynamicParams);
        if (!TextUtils.isEmpty(dynamicField)) {
            builder.append(dynamicField);
        }
        record.eventArg3 = builder.toString();
        submit(context, record, callback);
    }

    /**
     * Shaped like reportEvent, but the referring page goes in eventArg2 and the action name in
     * eventType. Page parameters are appended to networkType rather than eventArg3.
     */
    public static void reportAction(final Context context,
                                    String pageName,
                                    String actionName,
                                    String sessionId,
                                    int dep,
                                    Map<String, String> dynamicParams,
                                    String eventArg1,
                                    String referPage,
                                    Map<String, String> pageParams,
                                    final Callback<ParamRecord> callback) {
        if (context == null) {
            return;
        }
        ParamRecord record = new ParamRecord();
        record.eventId = 2101;
        record.sessionId = sessionId;
        record.extraKey = pageName;
        record.eventType = actionName;
        record.eventArg2 = referPage;
        record.eventArg1 = nullToEmpty(eventArg1);
        record.eventArg3 = "dep=" + dep;
        if (dynamicParams != null && !dynamicParams.isEmpty()) {
            // Example: dep 1 with {x=y} gives dep=1,x=y.
            record.eventArg3 += joinParams(dynamicParams);
        }
        if (pageParams != null && !pageParams.isEmpty()) {
            record.networkType += joinParams(pageParams);
        }
        submit(context, record, callback);
    }

    /**
     * 自定义事件上报
     *
     * @param context   上下文对象
     * @param sessionId 会话ID
     * @param extraKey  自定义Key
     * @param eventType 自定义事件类型
     * @param eventArg1 自定义字符串类型参数
     * @param eventArg2 自定义字符串类型参数
     * @param args      其他自定义扩展字段
     */
    public static void reportCustom(final Context context,
                                    String sessionId,
                                    int eventId,
                                    String extraKey,
                                    String eventType,
                                    String eventArg1,
                                    String eventArg2,
                                    Map<String, String> args,
                                    String argsJson,
                                    final Callback<ParamRecord> callback) {
        if (context == null) {
            return;
        }
        ParamRecord record = new ParamRecord();
        record.sessionId = sessionId;
        record.extraKey = nullToEmpty(extraKey);
        record.eventType = nullToEmpty(eventType);
        record.eventArg1 = nullToEmpty(eventArg1);
        record.eventArg2 = nullToEmpty(eventArg2);
        record.eventId = eventId;
        // A non-empty argsJson wins. The args map is used only otherwise, with its leading comma
        // removed as in createReport.
        if (!TextUtils.isEmpty(argsJson)) {
            record.eventArg3 = argsJson;
        } else if (args != null && !args.isEmpty()) {
            record.eventArg3 = joinParams(args);
            record.eventArg3 = record.eventArg3.substring(1, record.eventArg3.length());
        }
        submit(context, record, callback);
    }

    /**
     * TextUtils.isEmpty covers both null and the empty string, so either comes back as an empty
     * string.
     */
    private static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
