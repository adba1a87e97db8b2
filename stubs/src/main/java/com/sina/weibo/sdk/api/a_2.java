/* Stand-in for the Sina Weibo share SDK 3.x (not served): WeiboMessage, by its shortened name. */
package com.sina.weibo.sdk.api;

public class a_2 {
    /** mediaObject */
    public WebpageObject a;
}
