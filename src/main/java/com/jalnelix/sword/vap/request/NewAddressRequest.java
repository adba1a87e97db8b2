/*
 * Holds the fields sent to create a buyer's delivery address: a Long code plus matching name for
 * country, province, city and area, a town code with no name field, and the recipient, phone,
 * street detail and a default flag.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewAddressRequest implements Serializable {

    /**
     * 街道编号
     */
    public Long buyer_area;
    /**
     * 街道名
     */
    public String buyer_area_val;
    /**
     * 市编号
     */
    public Long buyer_city;
    /**
     * 市名
     */
    public String buyer_city_val;
    /**
     * 国家编号
     */
    public Long buyer_country;
    /**
     * 国家名
     */
    public String buyer_country_val;
    /**
     * 收货人名
     */
    public String buyer_name;
    /**
     * 电话
     */
    public String buyer_phone;
    /**
     * 省编号
     */
    public Long buyer_province;
    /**
     * 省名
     */
    public String buyer_province_val;
    /**
     * 详细地址
     */
    public String buyer_street;
    /**
     * 乡镇编号
     */
    public Long buyer_town;
    /**
     * 是否默认(0:否;1:是)
     */
    public int is_default;
}
