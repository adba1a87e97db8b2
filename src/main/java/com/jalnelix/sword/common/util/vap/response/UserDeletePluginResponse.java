/*
 * Holds one boolean ret flag, false unless set, printed by toString.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserDeletePluginResponse implements Serializable {
    public boolean ret;

    @Override
    public String toString() {
        return "UserDeletePluginResponse{" +
                "ret=" + ret +
                '}';
    }
}
