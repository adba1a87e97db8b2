package com.jalnelix.sword.common.util.analytics;

import java.util.Arrays;

/**
 * 带数值的统计事件
 */
public class UtTracker {

    /**
     * @param count    本次处理的个数
     * @param duration 耗时（毫秒）
     * @param size     字节数
     * @param params   其他参数，key, value 成对
     */
    public static void trackNumericEvent(int count, String duration, long size, String[] params) {
        int n = params == null ? 0 : params.length;
        String[] all = Arrays.copyOf(params == null ? new String[0] : params, n + 6);
        all[n] = "count";
        all[n + 1] = String.valueOf(count);
        all[n + 2] = "size";
        all[n + 3] = String.valueOf(size);
        all[n + 4] = "duration";
        all[n + 5] = duration;
        AnalyticsManager.trackEvent("", "", "", all);
    }
}
