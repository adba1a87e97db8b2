/*
 * Returns a page of CategoryItem entries with a size and an end flag for paging.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListSellerCategoryResponse implements Serializable {

    public boolean                end;
    public int                    size;
    List<CategoryItem> data;

    /**
     * Prints both paging fields and the list, each item through CategoryItem.toString.
     */
    @Override
    public String toString() {
        return "ListSellerCategoryResponse{"
                + "end="
                + end
                + ", size="
                + size
                + ", data="
                + data
                + '}';
    }

}
