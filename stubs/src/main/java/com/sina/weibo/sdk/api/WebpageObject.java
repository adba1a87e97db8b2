/* Stand-in for the Sina Weibo share SDK 3.x (not served): a web page to share. */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    /** actionUrl */
    public String a;
    /** identify */
    public String c;
    /** title */
    public String d_3;
    /** description */
    public String e;
    /** thumbData */
    public byte[] f;
}
