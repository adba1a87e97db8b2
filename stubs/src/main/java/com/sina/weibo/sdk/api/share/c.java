/* Stand-in for the Sina Weibo share SDK 3.x (not served): BaseResponse, by its shortened name. */
package com.sina.weibo.sdk.api.share;

public class c {
    /** transaction */
    public String a;
    /** errCode: 0 ok, 1 cancelled, 2 failed */
    public int b;
    /** errMsg */
    public String c;
}
