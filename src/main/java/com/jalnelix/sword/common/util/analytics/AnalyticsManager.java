/*
 * Puts tracking calls into WDUT's form. Clicks and custom events turn flat key/value arrays into
 * ordered maps before reporting. Page resume and pause are only logged. Toolbar panel ids are
 * mapped to the names the reports use.
 */
package com.jalnelix.sword.common.util.analytics;

import android.content.Context;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 埋点入口：点击事件、普通事件和页面的显示/隐藏，交给 WDUT 上报
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    public static void trackClick(String name) {
        // An empty varargs array reaches toMap, so the click goes out with an empty map.
        trackClickWithParams(name);
    }

    /**
     * @param params 依次为 key, value, key, value ...
     */
    public static void trackClickWithParams(String name, String... params) {
        WDUT.commitClickEvent(name, toMap(params));
    }

    public static void trackEvent(String value, String page, String label, String[] params) {
        // Every custom event uses event id 2001, with the caller's value, page and label set as
        // given.
        WDUT.commitEvent(new UtEvent.Builder().setEventId(2001).setPage(page).setLabel(label).setValue(value)
                .setParams(toMap(params)));
    }

    /**
     * The page itself reaches WDUT from the activity and fragment lifecycles it follows since
     * WDUT.init (PageTracker); handing it on here again would count each page twice.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "page resume " + pageName(context));
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page pause " + pageName(context));
    }

    /**
     * 工具栏各面板 id 对应的埋点名，与收藏面板里的点击埋点一致
     */
    public static String getTabName(int type) {
        switch (type) {
            case -20000:
                return "skin_switch";
            case -1:
                return "keyboard";
            case 2:
                return "shop";
            case 3:
                return "goods";
            case 4:
                return "common_words";
            case 5:
                return "album";
            case 6:
                return "search";
            case 7:
                return "message";
            case 8:
                return "package_order";
            case 9:
                return "order";
            case 10:
                return "marketing";
            case 11:
                return "goods_source";
            case 12:
                return "address_prase";
            case 13:
                return "diary";
            case 14:
                return "wx_transfer";
            default:
                // Ids without a fixed name still get a stable one, e.g. 15 becomes "tab_15".
                return "tab_" + type;
        }
    }

    /**
     * key/value 成对的数组转成 map，落单的最后一个 key 丢弃
     */
    static HashMap<String, String> toMap(String[] params) {
        // A LinkedHashMap keeps pairs in the order given; a repeated key keeps its first position
        // but takes the later value, so {"a","1","b","2","a","3"} gives {a=3, b=2}.
        HashMap<String, String> map = new LinkedHashMap<>();
        if (params != null) {
            // i + 1 < length stops before a lone last key: {"a","1","b"} yields just {a=1}.
            for (int i = 0; i + 1 < params.length; i += 2) {
                map.put(params[i], params[i + 1]);
            }
        }
        return map;
    }

    private static String pageName(Context context) {
        // The simple class name of the context, e.g. an Activity subclass, serves as the page
        // name.
        return context == null ? "" : context.getClass().getSimpleName();
    }
}
