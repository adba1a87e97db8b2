/* Stand-in for the Sina Weibo share SDK 3.x (not served): IWeiboHandler, by its shortened name. */
package com.sina.weibo.sdk.api.share;

public interface e {

    /** IWeiboHandler.Response */
    interface a_2 {
        /** onResponse */
        void a(c response);
    }
}
