/*
 * Describes one seller product category: its numeric ID, its name, its item count and the URL of
 * its item list.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryItem implements Serializable {

    /**
     * 分类ID
     */
    public int    categoryId;

    /**
     * 分类名称
     */
    public String categoryName;
    /**
     * 前端展示在手机端的店铺中，每个商品分类都有一个标签，跳转到每个标签时都有一个url，供前端展示加载时使用
     */
    public String itemListUrl;
    /**
     * 该分类下商品总数（手机端隐藏，不用展示）
     */
    public int    itemNum;

    /**
     * Builds a single-line string of all four fields and quotes the two strings, so a missing name
     * or URL prints as 'null'.
     */
    @Override public String toString() {
        return "CategoryItem{"
                + "categoryId="
                + categoryId
                + ", categoryName='"
                + categoryName
                + '\''
                + ", itemListUrl='"
                + itemListUrl
                + '\''
                + ", itemNum="
                + itemNum
                + '}';
    }
}
