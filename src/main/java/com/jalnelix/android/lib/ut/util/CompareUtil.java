package com.jalnelix.android.lib.ut.util;

import com.jalnelix.android.lib.ut.UTApi;

public class CompareUtil {
    // Higher max-event limits sort first; a limit of 0 sorts before any other.
    public static int compareByRank(int rank1, int rank2) {
        int maxEvents1 = UTApi.getMaxEvents(rank1);
        int maxEvents2 = UTApi.getMaxEvents(rank2);
        // Example: limits 0 and 5 give -5, so the 0 side comes first; limits 3 and 5 give 2, so
        // the 5 side comes first.
        if (maxEvents1 == 0 || maxEvents2 == 0) {
            return maxEvents1 - maxEvents2;
        }
        return maxEvents2 - maxEvents1;
    }

}
