/*
 * Holds a single vid string, which is null until it is set.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RetailItemResponse implements Serializable {
    public String vid;
}
