/*
 * Carries a single free-text address to be parsed into address parts.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AnalysisAddressRequest implements Serializable {

    /**
     * 需要识别的地址
     */
    public String address;
}
