/*
 * Returns a page of searched items with end and size for paging; SearchItem defines value equality
 * over all nine of its fields, so matching items can be found in a list or merged in a hash set.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SearchItemResponse implements Serializable {
    /**
     * 分页相关，不用可以忽略
     * 是否加载完
     */
    public boolean           end;

    /**
     * 分页相关，不用可以忽略
     * 该页返回总数
     */
    public int               size;
    public List<SearchItem> data;

    /**
     * One item; price is a string, while the numeric fields are boxed Longs that may be null.
     */
    @Keep
    public static class SearchItem implements Serializable {
        /**
         * 商品id
         */
        public String itemId;

        /**
         * 可以用于搜索的真正的 itemId
         * 废弃
         */
        public Long realItemId;

        /**
         * 卖家id
         */
        public Long sellerId;

        /**
         * 商品标题
         */
        public String itemName;

        /**
         * 商品详情页面url，供前端使用Native直接跳转页面，不需要再拼接url
         */
        public String itemUrl;

        /**
         * 商品主图
         */
        public String imgHead;

        /**
         * 商品价格
         */
        public String price;

        /**
         * 商品成交量
         */
        public Long soldNum;

        /**
         * 库存
         */
        public Long stock;

        /**
         * Compares all nine fields; two items are equal only when the other object has exactly the
         * same class and every field matches, with null matching only null.
         */
        @Override
        public boolean equals(Object o) {
            // The same reference is equal without checking any field.
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                // A null or an object of any other class, subclasses included, never equals this
                // item.
                return false;
            } else {
                SearchItem other = (SearchItem) o;
                // itemId is compared directly with equals, and each of the other eight fields
                // matches when both sides are null or both values are equal.
                return itemId.equals(other.itemId)
                        && (realItemId != null ? realItemId.equals(other.realItemId) : other.realItemId == null)
                        && (sellerId != null ? sellerId.equals(other.sellerId) : other.sellerId == null)
                        && (itemName != null ? itemName.equals(other.itemName) : other.itemName == null)
                        && (itemUrl != null ? itemUrl.equals(other.itemUrl) : other.itemUrl == null)
                        && (imgHead != null ? imgHead.equals(other.imgHead) : other.imgHead == null)
                        && (price != null ? price.equals(other.price) : other.price == null)
                        && (soldNum != null ? soldNum.equals(other.soldNum) : other.soldNum == null)
                        && (stock != null ? stock.equals(other.stock) : other.stock == null);
            }
        }

        /**
         * Combines the same nine fields that equals uses, so equal items yield equal hash codes;
         * each step multiplies the running value by 31 and adds the next field's hash, or 0 for
         * null.
         */
        @Override
        public int hashCode() {
            int result = itemId.hashCode();
            // With realItemId null, this step gives 31 * itemId.hashCode() + 0.
            result = 31 * result + (realItemId != null ? realItemId.hashCode() : 0);
            result = 31 * result + (sellerId != null ? sellerId.hashCode() : 0);
            result = 31 * result + (itemName != null ? itemName.hashCode() : 0);
            result = 31 * result + (itemUrl != null ? itemUrl.hashCode() : 0);
            result = 31 * result + (imgHead != null ? imgHead.hashCode() : 0);
            result = 31 * result + (price != null ? price.hashCode() : 0);
            result = 31 * result + (soldNum != null ? soldNum.hashCode() : 0);
            result = 31 * result + (stock != null ? stock.hashCode() : 0);
            // Any overflow in the steps above wraps around silently, as int arithmetic does in
            // Java.
            return result;
        }

        /**
         * Quotes itemId, itemName, itemUrl, imgHead and price; the Long fields print unquoted.
         */
        @Override
        public String toString() {
            return "SearchItem{"
                    + "itemId='"
                    + itemId
                    + '\''
                    + ", realItemId="
                    + realItemId
                    + ", sellerId="
                    + sellerId
                    + ", itemName='"
                    + itemName
                    + '\''
                    + ", itemUrl='"
                    + itemUrl
                    + '\''
                    + ", imgHead='"
                    + imgHead
                    + '\''
                    + ", price='"
                    + price
                    + '\''
                    + ", soldNum="
                    + soldNum
                    + ", stock="
                    + stock
                    + '}';
        }
    }

    /**
     * Prints both paging fields and expands each item through SearchItem.toString.
     */
    @Override
    public String toString() {
        return "SearchItemResponse{"
                + "end="
                + end
                + ", size="
                + size
                + ", data="
                + data
                + '}';
    }
}
