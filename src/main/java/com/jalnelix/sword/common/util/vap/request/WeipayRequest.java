/*
 * Carries a price string, an int type and a note string as one serializable request object.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class WeipayRequest implements Serializable {
    public String price;

    public int type;

    public String note;
}
