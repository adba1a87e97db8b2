/*
 * Carries a single free-text address string, and @Keep preserves the field name through code
 * shrinking.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AnalysisAddressRequest implements Serializable {
    public String address;
}
