/* Stand-in for the Sina Weibo share SDK 3.x (not served): WeiboMultiMessage, by its shortened name. */
package com.sina.weibo.sdk.api;

public class b {
    /** textObject */
    public TextObject a;
    /** imageObject */
    public ImageObject b;
    /** mediaObject */
    public WebpageObject c;
}
