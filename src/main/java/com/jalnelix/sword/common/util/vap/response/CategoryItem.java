/*
 * Describes one category with an int id and item count, a name and a URL string, and a one-line
 * toString for logs.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryItem implements Serializable {
    public int categoryId;

    public String categoryName;

    public String itemListUrl;

    public int itemNum;

    /**
     * A null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "CategoryItem{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", itemListUrl='" + itemListUrl + '\'' +
                ", itemNum=" + itemNum +
                '}';
    }
}
