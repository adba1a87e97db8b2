/*
 * Holds one boolean result, data, returned for a tracking request.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class TrackResponse implements Serializable {

    public boolean data;

    /**
     * Prints only the data flag.
     */
    @Override
    public String toString() {
        return "TrackResponse{"
                + "data="
                + data
                + '}';
    }
}
