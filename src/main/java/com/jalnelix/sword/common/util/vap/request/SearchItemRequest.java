/*
 * Searches items by keyword, with page 1 and pageSize 20 by default, plus sortKey and searchKey
 * codes taken from the constants declared here. Some constants share values: SORT_KEY_DEFAULT and
 * SORT_KEY_BY_ASC are both 0, and so are SEARCH_KEY_DEFAULT and SEARCH_KEY_ALL, so the number that
 * is sent cannot tell them apart. The searchKey constants cover the values 0, 1, 2, 3 and 5.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SearchItemRequest implements Serializable {

    public int page = 1;
    public int pageSize = 20;
    //關鍵字
    public String keyword;
    //排序關鍵字
    public int sortKey = SORT_KEY_DEFAULT;
    //搜索關鍵字
    public int searchKey = SEARCH_KEY_DEFAULT;

    /**
     * sortKey 默认排序
     */
    public static final int SORT_KEY_DEFAULT = 0;
    /**
     * sortKey 按价格正向排序
     */
    public static final int SORT_KEY_BY_ASC = 0;
    /**
     * sortKey 按价格反向排序
     */
    public static final int SORT_KEY_BY_DESC = 1;

    /**
     * searchKey 默认全部商品
     */
    public static final int SEARCH_KEY_DEFAULT = 0;
    /**
     * searchKey 全部商品
     */
    public static final int SEARCH_KEY_ALL = 0;
    /**
     * searchKey 促销商品
     */
    public static final int SEARCH_KEY_PROMOTION = 1;

    /**
     * searchKey 新品上架
     */
    public static final int SEARCH_KEY_NEW_ARRIVAL = 2;

    /**
     * searchKey 常用商品
     */
    public static final int SEARCH_KEY_COMMON_USE = 3;

    /**
     * searchKey查团购商品
     */
    public static final int SEARCH_KEY_GROUP = 5;

    /**
     * Prints all five instance fields, with both keys shown as bare numbers, for example
     * sortKey=1.
     */
    @Override
    public String toString() {
        return "SearchItemRequest{" +
                "page=" + page +
                ", pageSize=" + pageSize +
                ", keyword='" + keyword + '\'' +
                ", sortKey=" + sortKey +
                ", searchKey=" + searchKey +
                '}';
    }
}
