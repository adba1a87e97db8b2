/*
 * Describes one page of an item search: sortKey picks the order and searchKey the filter, and both
 * default to 0.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SearchItemRequest implements Serializable{
    // 排序类型
    // 默认
    public static final int SORT_KEY_DEFAULT       = 0;
    // 从低到高
    public static final int SORT_KEY_BY_ASC        = 0;
    // 从高到低
    public static final int SORT_KEY_BY_DESC       = 1;

    // 过滤类型
    public static final int SEARCH_KEY_DEFAULT     = 0;
    // 全部
    public static final int SEARCH_KEY_ALL         = 0;
    // 特价
    public static final int SEARCH_KEY_PROMOTION   = 1;
    // 新品
    public static final int SEARCH_KEY_NEW_ARRIVAL = 2;
    // 常用
    public static final int SEARCH_KEY_COMMON_USE  = 3;
    // 分组
    public static final int SEARCH_KEY_GROUP       = 4;

    /**
     * Pages count from 1, with 20 items each unless pageSize is changed.
     */
    public int    page = 1;
    public int    pageSize = 20;
    /**
     * The value 0 means both default and ascending, since SORT_KEY_DEFAULT and SORT_KEY_BY_ASC
     * share it.
     */
    public int    sortKey = 0;
    /**
     * The value 0 means both default and all, since SEARCH_KEY_DEFAULT and SEARCH_KEY_ALL share
     * it; the other filter codes run from 1 to 4.
     */
    public int searchKey = 0;

    @Override
    public String toString() {
        return "SearchItemRequest{"
                + "page="
                + page
                + ", pageSize="
                + pageSize
                + ", sortKey="
                + sortKey
                + ", searchKey="
                + searchKey
                + '}';
    }
}
