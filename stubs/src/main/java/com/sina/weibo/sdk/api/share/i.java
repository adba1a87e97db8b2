/* Stand-in for the Sina Weibo share SDK 3.x (not served): SendMultiMessageToWeiboRequest. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.b;

public class i {
    /** transaction */
    public String a;
    /** multiMessage */
    public b b;
}
