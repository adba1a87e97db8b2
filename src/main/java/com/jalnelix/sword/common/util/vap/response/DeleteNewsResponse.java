/*
 * Holds a single success flag for a delete result, printed by toString.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DeleteNewsResponse implements Serializable {
    /**
     * False unless it is set.
     */
    public boolean success;

    @Override
    public String toString() {
        return "DeleteNewsResponse{" +
                "success=" + success +
                '}';
    }
}
