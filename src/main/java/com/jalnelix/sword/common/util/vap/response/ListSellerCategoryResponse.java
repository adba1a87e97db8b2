/*
 * Holds a page of CategoryItem entries with an end flag and a size.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListSellerCategoryResponse implements Serializable {
    /**
     * Package-private, so code outside this package cannot read it directly.
     */
    List<CategoryItem> data;
    public boolean end;
    public int size;

    @Override
    public String toString() {
        return "ListSellerCategoryResponse{" +
                "end=" + end +
                ", size=" + size +
                ", data=" + data +
                '}';
    }
}
