package com.jalnelix.android.lib.ut.util;

import com.jalnelix.android.lib.ut.UTApi;

public class CompareUtil {
    // Higher priorities sort first; a priority of 0 sorts before any other.
    public static int compareByPriority(int eventId1, int eventId2) {
        int priority1 = UTApi.getEventPriority(eventId1);
        int priority2 = UTApi.getEventPriority(eventId2);
        // Example: priorities 0 and 5 give -5, so the 0 side comes first; priorities 3 and 5 give
        // 2, so the 5 side comes first.
        if (priority1 == 0 || priority2 == 0) {
            return priority1 - priority2;
        }
        return priority2 - priority1;
    }

}
