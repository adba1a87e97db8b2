/*
 * Pages activities by pageSize and pageNum with a status int, and all three default to 0.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class QueryActivityRequest implements Serializable {
    public int pageSize;
    public int pageNum;
    public int status;

}
