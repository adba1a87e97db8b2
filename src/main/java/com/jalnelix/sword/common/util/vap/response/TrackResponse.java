/*
 * Holds a single boolean data flag, false unless set, with a one-line toString.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class TrackResponse implements Serializable {
    public boolean data;

    @Override
    public String toString() {
        return "TrackResponse{" +
                "data=" + data +
                '}';
    }
}
