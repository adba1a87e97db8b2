/*
 * Turns push lifecycle events into analytics events sent through WDUT: arrival and click share
 * event 4002, display uses 4003 and opening uses 4004.
 */
package com.jalnelix.android.lib.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.lib.push.PushConstants;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UtEvent;

import java.util.HashMap;

public class PushUtReporter {

    /**
     * The action is the channel type's string form and the page is always Page_UT. Any exception,
     * for example from parsing the push data, is printed and the event is dropped.
     */
    public static void commitPushEvent(
            int eventId, PushConstants.PushType pushType, boolean isClicked, String pushData) {
        try {
            UtEvent.Builder builder = new UtEvent.Builder();
            builder.setAction(String.valueOf(pushType));
            // Only event 4002 carries a label, which tells a click ("1") from an arrival ("0").
            if (eventId == 4002) {
                builder.setLabel(isClicked ? "1" : "0");
            }
            HashMap<String, String> params = new HashMap<String, String>();
            // Push data is read as a JSON object of string values and copied into params. If
            // parsing yields null, params hold a single "invalid" entry: empty for null data,
            // otherwise "pushData=" plus the raw text.
            HashMap<String, String> paramFieldsMap =
                    JSON.parseObject(pushData, new TypeReference<HashMap<String, String>>() {}.getType());
            if (paramFieldsMap != null) {
                params.putAll(paramFieldsMap);
            } else {
                params.put("invalid", (pushData == null ? "" : ("pushData=" + pushData)));
            }
            builder.setPage("Page_UT").setEventId(eventId).setParams(params);
            WDUT.commitEvent(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void reportPushArrived(PushConstants.PushType pushType, String pushData) {
        commitPushEvent(4002, pushType, false, pushData);
    }

    public static void reportPushClicked(PushConstants.PushType pushType, String pushData) {
        commitPushEvent(4002, pushType, true, pushData);
    }

    public static void reportPushShown(PushConstants.PushType pushType, String pushData) {
        commitPushEvent(4003, pushType, false, pushData);
    }


    public static void reportPushOpened(PushConstants.PushType pushType, String pushData) {
        commitPushEvent(4004, pushType, false, pushData);
    }

}
