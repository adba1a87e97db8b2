/*
 * Serializable bean with two string fields, s and ak, reached only through plain getters and
 * setters; both stay null until set.
 */
package com.jalnelix.android.lib.ut.vap.model;

import java.io.Serializable;

/**
 * One upload to the ut collector: the events text (s) and the app key (ak).
 */
public class UTRequest implements Serializable {
    private String s;
    private String ak;

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }
}
