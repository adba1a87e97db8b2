/*
 * Holds a page of search results with an end flag and a size. Each SearchItem defines value
 * equality over all ten of its fields, so lists and sets can compare items or drop duplicates.
 * equals and hashCode use the same fields, so equal items always get the same hash.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SearchItemResponse implements Serializable {
    public List<SearchItem> data;
    public boolean end;
    public int size;

    @Override
    public String toString() {
        return "SearchItemResponse{" +
                "end=" + end +
                ", size=" + size +
                ", data=" + data +
                '}';
    }

    @Keep
    public static class SearchItem implements Serializable {
        public String imgHead;
        public String itemId;
        public String itemName;
        public String itemUrl;
        public String originPrice;
        public String price;
        public Long realItemId;
        public Long sellerId;
        public Long soldNum;
        public Long stock;

        @Override
        public boolean equals(final Object o) {
            // The same reference counts as equal without any field checks.
            if (this == o) {
                return true;
            }
            // Because getClass is compared, an instance of a subclass is never equal to a plain
            // SearchItem.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final SearchItem that = (SearchItem) o;

            // itemId is compared without a null check, so itemId must be non-null on this object
            // or equals throws NullPointerException. Every other field counts two nulls as equal
            // and a single null as unequal.
            return itemId.equals(that.itemId) && (realItemId == null ? that.realItemId == null : realItemId.equals(that.realItemId)) && (sellerId == null ? that.sellerId == null : sellerId.equals(that.sellerId)) && (itemName == null ? that.itemName == null : itemName.equals(that.itemName)) && (itemUrl == null ? that.itemUrl == null : itemUrl.equals(that.itemUrl)) && (imgHead == null ? that.imgHead == null : imgHead.equals(that.imgHead)) && (originPrice == null ? that.originPrice == null : originPrice.equals(that.originPrice)) && (price == null ? that.price == null : price.equals(that.price)) && (soldNum == null ? that.soldNum == null : soldNum.equals(that.soldNum)) && (stock == null ? that.stock == null : stock.equals(that.stock));
        }

        @Override
        public int hashCode() {
            // Starts from itemId, which must also be non-null. Each later field multiplies the
            // running value by 31 and adds its own hash, or 0 when null. For itemId "a" (hash 97)
            // and realItemId 5L (hash 5), the second step gives 31*97+5 = 3012; int overflow in
            // later steps wraps without error.
            int result = itemId.hashCode();
            result = 31 * result + (realItemId == null ? 0 : realItemId.hashCode());
            result = 31 * result + (sellerId == null ? 0 : sellerId.hashCode());
            result = 31 * result + (itemName == null ? 0 : itemName.hashCode());
            result = 31 * result + (itemUrl == null ? 0 : itemUrl.hashCode());
            result = 31 * result + (imgHead == null ? 0 : imgHead.hashCode());
            result = 31 * result + (originPrice == null ? 0 : originPrice.hashCode());
            result = 31 * result + (price == null ? 0 : price.hashCode());
            result = 31 * result + (soldNum == null ? 0 : soldNum.hashCode());
            result = 31 * result + (stock == null ? 0 : stock.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "SearchItem{" +
                    "itemId='" + itemId + '\'' +
                    ", realItemId=" + realItemId +
                    ", sellerId=" + sellerId +
                    ", itemName='" + itemName + '\'' +
                    ", itemUrl='" + itemUrl + '\'' +
                    ", imgHead='" + imgHead + '\'' +
                    ", originPrice='" + originPrice + '\'' +
                    ", price='" + price + '\'' +
                    ", soldNum=" + soldNum +
                    ", stock=" + stock +
                    '}';
        }
    }
}
