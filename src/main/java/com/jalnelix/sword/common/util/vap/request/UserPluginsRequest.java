/*
 * Sends lastRequestTime as a string rather than a number, so callers format it before setting it.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserPluginsRequest implements Serializable {
    public String lastRequestTime; //换成毫秒戳
}
