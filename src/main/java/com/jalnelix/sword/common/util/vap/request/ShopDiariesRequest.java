/*
 * Holds a seller id with page and limit ints, which are both 0 until set.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ShopDiariesRequest implements Serializable {

    public String sellerId;
    public int page;
    public int limit;
}
