/*
 * Describes one SKU inside GetItemInfoResp.skuList. Most fields are renamed by @JSONField to keys
 * such as img, price, original_price, stock, id and title; discountPrice has no annotation, so its
 * field name serves as its key. Prices and stock are strings, while the restriction count is an
 * int.
 */
package com.jalnelix.sword.common.util.vap.commonserver.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SkuModel implements Serializable {
    @JSONField(name = "img")
    public String skuImg;

    @JSONField(name = "price")
    public String skuPrice;  //单位是分

    /**
     * 秒杀和限时折扣sku的折扣价，单位是分
     */
    public String discountPrice;

    @JSONField(name = "original_price")
    public String skuOriginalPrice; //原始价格

    /**
     * Stock is a string, so parse it before comparing it with a requested quantity.
     */
    @JSONField(name = "stock")
    public String skuStock;

    @JSONField(name = "id")
    public String skuId;

    @JSONField(name = "title")
    public String skuTitle;

    /**
     * Filled from the key seckill_count; as a primitive int it reads 0 when that key is absent,
     * which looks the same as an explicit 0.
     */
    @JSONField(name = "seckill_count")
    public int skuRestrictionCount;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    public void setSkuTitle(String skuTitle) {
        this.skuTitle = skuTitle;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(String skuPrice) {
        this.skuPrice = skuPrice;
    }

    public String getSkuStock() {
        return skuStock;
    }

    public void setSkuStock(String skuStock) {
        this.skuStock = skuStock;
    }

    public String getSkuOriginalPrice() {
        return skuOriginalPrice;
    }

    public void setSkuOriginalPrice(String skuOriginalPrice) {
        this.skuOriginalPrice = skuOriginalPrice;
    }

    public int getSkuRestrictionCount() {
        return skuRestrictionCount;
    }

    public void setSkuRestrictionCount(int skuRestrictionCount) {
        this.skuRestrictionCount = skuRestrictionCount;
    }

    public String getSkuImg() {
        return skuImg;
    }

    public void setSkuImg(String skuImg) {
        this.skuImg = skuImg;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }
}
