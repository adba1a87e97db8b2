/*
 * Holds a shop id, two offsets, a category id, paging values and a keyword; every int field is 0
 * until set.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ListItemInCategoryRequest implements Serializable {

    public String shopId;
    public int wdOffset;
    public int fxOffset;
    public int categoryId;
    public int page;
    public int pageSize;
    public String keyword;
}
