/*
 * Returns the numeric id given to a newly added delivery address.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewAddressResponse implements Serializable {

    /**
     * 新添加的收货地址编号
     */
    public long buyerAddressId;


    @Override
    public String toString() {
        // An id of 42 prints as NewAddressResponse{buyerAddressId=42}; an id that was never set
        // shows 0.
        return "NewAddressResponse{" +
                "buyerAddressId=" + buyerAddressId +
                '}';
    }
}
