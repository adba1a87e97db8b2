/* Stand-in for the Sina Weibo share SDK 3.x (not served): Utility, by its shortened name. */
package com.sina.weibo.sdk.a;

import java.util.UUID;

public class j {

    /** generateGUID */
    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
