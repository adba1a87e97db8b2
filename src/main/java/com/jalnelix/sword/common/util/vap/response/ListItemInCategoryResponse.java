/*
 * Holds the items of one category with allFx and modelShop flags, a size, and an Offset that
 * carries two int offsets.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListItemInCategoryResponse implements Serializable {
    public boolean allFx;
    public List<GoodsItem> items;
    public boolean modelShop;
    public Offset offset;
    public int size;

    public static class Offset implements Serializable {
        public int fxOffset;
        public int wdOfset;
    }

    public static class GoodsItem implements Serializable {
        public int canChangePrice;
        public String imgHead;
        public String itemId;
        public String itemName;
        public int itemType;
        public String itemUrl;
        public String originPrice;
        public String price;
        /**
         * realItemId and sellerId are boxed Longs, while itemId is a String, so both forms of id
         * are kept.
         */
        public Long realItemId;
        public Long sellerId;
        public int soldNum;
        public int stock;
    }
}
