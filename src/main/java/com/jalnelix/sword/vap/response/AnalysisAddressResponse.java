/*
 * Holds the result of parsing a free-text address. The recognised country, province, city and area
 * each come as a Long code with a matching name, followed by recipient name, phone, street detail
 * and a default flag. Separate message strings carry the whole area text, the detailed address
 * down to the street, the user name and the phone number. The buyer_* fields share names with
 * those of the new-address request, but buyer_town here is a String while the request holds a
 * Long, so moving it across needs a conversion.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AnalysisAddressResponse implements Serializable{

    /**
     * 全部地址
     */
    public String areaMsg;
    /**
     * 识别街道编号
     */
    public Long buyer_area;
    /**
     * 识别街道名
     */
    public String buyer_area_val;
    /**
     * 识别市编号
     */
    public Long buyer_city;
    /**
     * 识别市名
     */
    public String buyer_city_val;
    /**
     * 识别国家编号
     */
    public Long buyer_country;
    /**
     * 识别国家名
     */
    public String buyer_country_val;
    /**
     * 识别收货人名
     */
    public String buyer_name;
    /**
     * 识别电话
     */
    public String buyer_phone;
    /**
     * 识别省编号
     */
    public Long buyer_province;
    /**
     * 识别省名
     */
    public String buyer_province_val;
    /**
     * 识别详细地址
     */
    public String buyer_street;
    /**
     * 识别乡镇编号
     */
    public String buyer_town;
    /**
     * 详细地址，精确到第几街道的详细地址
     */
    public String detailAddMsg;
    /**
     * 是否默认(0:否;1:是)
     */
    public int is_default;
    /**
     * 用户名
     */
    public String nameMsg;
    /**
     * 用户手机号
     */
    public String phoneNumMsg;

    @Override
    public String toString() {
        // Long codes print bare while strings are wrapped in quotes, so an unset city gives
        // buyer_city=null but buyer_city_val='null'.
        return "AnalysisAddressResponse{" +
                "areaMsg='" + areaMsg + '\'' +
                ", buyer_area=" + buyer_area +
                ", buyer_area_val='" + buyer_area_val + '\'' +
                ", buyer_city=" + buyer_city +
                ", buyer_city_val='" + buyer_city_val + '\'' +
                ", buyer_country_val='" + buyer_country_val + '\'' +
                ", buyer_name='" + buyer_name + '\'' +
                ", buyer_phone='" + buyer_phone + '\'' +
                ", buyer_province=" + buyer_province +
                ", buyer_province_val='" + buyer_province_val + '\'' +
                ", buyer_street='" + buyer_street + '\'' +
                ", buyer_town='" + buyer_town + '\'' +
                ", detailAddMsg='" + detailAddMsg + '\'' +
                ", is_default=" + is_default +
                ", nameMsg='" + nameMsg + '\'' +
                ", phoneNumMsg='" + phoneNumMsg + '\'' +
                '}';
    }
}
