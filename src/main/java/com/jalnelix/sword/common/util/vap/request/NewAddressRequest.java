/*
 * Holds an address as paired ids and text values for each level, plus street, name, phone, a
 * default flag and country. With no @JSONField, the underscore field names serve as keys, and the
 * boxed ids stay null when unset.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewAddressRequest implements Serializable {

    public Long buyer_town;
    public Long buyer_city;
    public Long buyer_area;
    public Long buyer_province;
    public String buyer_area_val;
    public String buyer_city_val;
    public String buyer_province_val;

    public String buyer_street;
    public String buyer_name;
    public String buyer_phone;
    public int is_default;
    public Long buyer_country;
    public String buyer_country_val;
}
