package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.UTApi;
import com.jalnelix.android.lib.ut.util.CompareUtil;
import com.jalnelix.android.lib.ut.util.DeviceInfo;
import com.jalnelix.android.lib.ut.util.SortedStringMap;

/**
 * 参数记录。
 */
public class ParamRecord implements Comparable {

    // 字段分隔符
    private static final String SEP = "\u0001";

    public String pageName = "";
    public String refererPage = "";
    public String eventType = "";
    public String eventArg1 = "";
    public String eventArg2 = "";
    public String eventArg3 = "";
    public String userId = "";

    public String appId = "";
    public String timestamp = "";
    public String extraKey = "";
    public String phone = "";
    public String networkType = "";
    public String ip = "";
    public String latitude = "";
    public String longitude = "";
    public String location = "";
    public String geoHash = "";
    public String userAgent = "";
    public String sessionToken = "";
    public String sessionId = "";
    public int eventId;

    @Override
    public int compareTo(Object another) {
        return compareByEventId((ParamRecord) another);
    }

    public String toParamString() {
        final SortedStringMap deviceInfoMap = DeviceInfo.getCache();
        String patchVersion = UTApi.getPatchVersion();
        String appVersion = deviceInfoMap.get("app_version");
        if (!TextUtils.isEmpty(((patchVersion)))) {
            appVersion += patchVersion;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(deviceInfoMap.get("protocol_version")).append(SEP)
                .append(appId).append(SEP)
                .append(deviceInfoMap.get("imei")).append(SEP)
                .append(deviceInfoMap.get("imsi")).append(SEP)
                .append(deviceInfoMap.get("brand")).append(SEP)
                .append(deviceInfoMap.get("cpu")).append(SEP)
                .append(deviceInfoMap.get("device_id")).append(SEP)
                .append(deviceInfoMap.get("device_model")).append(SEP)
                .append(deviceInfoMap.get("resolution")).append(SEP)
                .append(deviceInfoMap.get("carrier")).append(SEP)
                .append(pageName).append(SEP)
                .append(refererPage).append(SEP)
                .append(deviceInfoMap.get("channel")).append(SEP)
                .append(deviceInfoMap.get("app_key")).append(SEP)
                .append(appVersion).append(SEP)
                .append(phone).append(SEP)
                .append(deviceInfoMap.get("language")).append(SEP)
                .append(deviceInfoMap.get("os")).append(SEP)
                .append(deviceInfoMap.get("os_version")).append(SEP)
                .append(deviceInfoMap.get("sdk_type")).append(SEP)
                .append(deviceInfoMap.get("sdk_version")).append(SEP)
                .append(sessionId).append(SEP)
                .append(networkType).append(SEP)
                .append(ip).append(SEP)
                .append(latitude).append(SEP)
                .append(longitude).append(SEP)
                .append(location).append(SEP)
                .append(geoHash).append(SEP)
                .append(timestamp).append(SEP)
                .append(userAgent).append(SEP)
                .append(sessionToken).append(SEP)
                .append(deviceInfoMap.get("cuid")).append(SEP)
                .append(deviceInfoMap.get("suid")).append(SEP)
                .append(userId).append(SEP)
                .append(extraKey).append(SEP)
                .append(eventId).append(SEP)
                .append(eventType).append(SEP)
                .append(eventArg1).append(SEP)
                .append(eventArg2).append(SEP)
                .append(eventArg3);
        return builder.toString().replaceAll("[\n\r]", "");
    }

    public int compareByEventId(ParamRecord anotherParam) {
        return CompareUtil.compareByPriority(eventId, anotherParam.eventId);
    }

}
