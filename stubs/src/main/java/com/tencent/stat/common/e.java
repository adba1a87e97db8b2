/* Stand-in for Tencent MTA's common utilities (not served): its logger, by the shortened name (h = debug). */
package com.tencent.stat.common;

import android.util.Log;

public class e {
    private final String tag;

    e(String tag) {
        this.tag = tag;
    }

    /** debug */
    public void h(Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
