/*
 * Carries the reply of getItemInfo: item-level prices and stock, the main picture, the per-SKU
 * list, sale timing in a GetItemSaleModel and two lists of attribute models. Every field is public
 * and also has a getter and setter that only read or assign it, so both paths see the same value.
 * Prices and stock stay strings, so any arithmetic needs parsing first, and a key missing from the
 * reply leaves its field null.
 */
package com.jalnelix.sword.common.util.vap.commonserver;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuAttrInfoModel;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuAttrValueModel;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuModel;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class GetItemInfoResp extends BaseRequest implements Serializable {
    public String seckillOrDiscount;

    public String itemPrice;  //单位是分

    /**
     * The JSON key keeps its own spelling, itemOrignalPrice, while the field is itemOriginalPrice;
     * changing the annotation value would stop this value from being filled.
     */
    @JSONField(name = "itemOrignalPrice")
    public String itemOriginalPrice; //单位是分

    /**
     * Stock arrives as a string, so callers parse it before comparing it with a quantity.
     */
    public String itemStock;

    public String itemMainPic; //主图

    /**
     * Read from the JSON key sku; each entry is one SkuModel with its own price, stock and image.
     */
    @JSONField(name = "sku")
    public List<SkuModel> skuList;

    /**
     * Null when the reply carries no sale key.
     */
    public GetItemSaleModel sale;

    public List<SkuAttrInfoModel> attrInfos;

    /**
     * Each SkuAttrValueModel pairs an attribute title with its list of values.
     */
    public List<SkuAttrValueModel> attrList;

    //原始高价
    public String itemOriginalHighPrice;

    //原始低价
    public String itemOriginalLowPrice;

    //出货高价
    public String itemHighPrice;

    //出货低价
    public String itemLowPrice;

    public String getSeckillOrDiscount() {
        return seckillOrDiscount;
    }

    public void setSeckillOrDiscount(String seckillOrDiscount) {
        this.seckillOrDiscount = seckillOrDiscount;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemOriginalPrice() {
        return itemOriginalPrice;
    }

    public void setItemOriginalPrice(String itemOriginalPrice) {
        this.itemOriginalPrice = itemOriginalPrice;
    }

    public String getItemStock() {
        return itemStock;
    }

    public void setItemStock(String itemStock) {
        this.itemStock = itemStock;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }

    public void setItemMainPic(String itemMainPic) {
        this.itemMainPic = itemMainPic;
    }

    public List<SkuModel> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<SkuModel> skuList) {
        this.skuList = skuList;
    }

    public GetItemSaleModel getSale() {
        return sale;
    }

    public void setSale(GetItemSaleModel sale) {
        this.sale = sale;
    }

    public List<SkuAttrInfoModel> getAttrInfos() {
        return attrInfos;
    }

    public void setAttrInfos(List<SkuAttrInfoModel> attrInfos) {
        this.attrInfos = attrInfos;
    }

    public List<SkuAttrValueModel> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<SkuAttrValueModel> attrList) {
        this.attrList = attrList;
    }

    public String getItemOriginalHighPrice() {
        return itemOriginalHighPrice;
    }

    public void setItemOriginalHighPrice(String itemOriginalHighPrice) {
        this.itemOriginalHighPrice = itemOriginalHighPrice;
    }

    public String getItemOriginalLowPrice() {
        return itemOriginalLowPrice;
    }

    public void setItemOriginalLowPrice(String itemOriginalLowPrice) {
        this.itemOriginalLowPrice = itemOriginalLowPrice;
    }

    public String getItemHighPrice() {
        return itemHighPrice;
    }

    public void setItemHighPrice(String itemHighPrice) {
        this.itemHighPrice = itemHighPrice;
    }

    public String getItemLowPrice() {
        return itemLowPrice;
    }

    public void setItemLowPrice(String itemLowPrice) {
        this.itemLowPrice = itemLowPrice;
    }
}
