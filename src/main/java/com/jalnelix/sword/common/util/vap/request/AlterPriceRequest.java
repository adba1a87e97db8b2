/*
 * Holds a seller id, a change price and a total price as strings, and a list of AlterPriceItem
 * entries that each name an item id, a SKU id and a quantity.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AlterPriceRequest implements Serializable {
    public String sellerId;
    public String changePrice;
    public String totalPrice;
    public List<AlterPriceItem> itemDOList;

    @Keep
    public static class AlterPriceItem implements Serializable {
        public Long itemId;
        public Long skuId;

        public int quantity;
        public AlterPriceItem(Long itemId, Long skuId, int quantity){
            this.itemId = itemId;
            this.skuId = skuId;
            this.quantity = quantity;
        }

        /**
         * The empty constructor lets reflective JSON readers build an item first and fill its
         * fields afterwards.
         */
        public AlterPriceItem(){

        }

    }
}
