/* Stand-in for the Sina Weibo share SDK 3.x (not served): the text of a share. */
package com.sina.weibo.sdk.api;

public class TextObject {
    /** text */
    public String g;
}
