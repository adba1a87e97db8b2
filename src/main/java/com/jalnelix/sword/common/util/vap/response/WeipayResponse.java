/*
 * Plain response holder with public fields; @Keep keeps it through code shrinking, and it is
 * Serializable.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A created collection link with the shop it pays to.
 */
@Keep
public class WeipayResponse implements Serializable {
    public String url;

    public String short_url;

    public String shop_name;

    public String shop_logo;
}
