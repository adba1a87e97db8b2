/* Stand-in for the Sina Weibo share SDK 3.x (not served): IWeiboShareAPI, by its shortened name. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface f {

    /** isWeiboAppInstalled */
    boolean a();

    /** isWeiboAppSupportAPI */
    boolean b();

    /** getWeiboAppSupportAPI */
    int c();

    /** registerApp */
    boolean d();

    /** handleWeiboResponse */
    boolean a(Intent intent, e.a_2 handler);

    /** sendRequest (web page only) */
    boolean a(Activity activity, g request);

    /** sendRequest (text, picture and web page) */
    boolean a(Activity activity, i request);
}
