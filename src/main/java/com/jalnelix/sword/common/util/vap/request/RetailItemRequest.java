/*
 * Carries one boxed item id, which is null until set.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 扫码获取商品信息
 */
@Keep
public class RetailItemRequest implements Serializable {
    public Long itemId; //扫码获取的商品Id
}
