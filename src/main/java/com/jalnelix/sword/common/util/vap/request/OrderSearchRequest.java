/*
 * Searches orders by keyword, with pageNum 0 and pageSize 10 by default, the same defaults as
 * BaseQuery. Here the keys follow the camelCase field names.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class OrderSearchRequest implements Serializable {
    public String keyword;
    public int pageNum = 0;
    public int pageSize = 10;

    @Override
    public String toString() {
        return "OrderSearchRequest{" +
                "keyword='" + keyword + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }
}
