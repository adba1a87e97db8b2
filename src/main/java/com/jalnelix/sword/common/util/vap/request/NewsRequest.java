/*
 * Pages news with page and pageSize, which are both 0 until set, plus a lastRequestTime string.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewsRequest implements Serializable {
    public int page;
    public int pageSize;
    public String lastRequestTime;
}
