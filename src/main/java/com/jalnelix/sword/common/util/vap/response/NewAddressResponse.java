/*
 * Holds the id of a buyer address as a primitive long, which reads 0 when unset.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewAddressResponse implements Serializable {
    public long buyerAddressId;

    @Override
    public String toString() {
        return "NewAddressResponse{" +
                "buyerAddressId=" + buyerAddressId +
                '}';
    }
}
