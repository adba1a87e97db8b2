/* Stand-in for the Sina Weibo share SDK 3.x (not served): SendMessageToWeiboRequest. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.a_2;

public class g {
    /** transaction */
    public String a;
    /** message */
    public a_2 b;
}
