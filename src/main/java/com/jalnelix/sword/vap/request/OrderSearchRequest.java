/*
 * Carries an order search keyword with paging, which starts at page 0 with 10 results per page
 * unless changed.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class OrderSearchRequest implements Serializable {

    /**
     * 搜索文字
     */
    public String keyword;


    /**
     * page=0,10
     */
    public int pageNum = 0;

    /**
     * pageSize=10
     */
    public int pageSize = 10;


    @Override
    public String toString() {
        // With keyword "shoe" and the defaults this gives OrderSearchRequest{keyword='shoe',
        // pageNum=0, pageSize=10}; a null keyword prints as 'null'.
        return "OrderSearchRequest{" +
                "keyword='" + keyword + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }
}
