/*
 * Names a plugin by a boxed id, which is null until set, together with a version string.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserDeletePluginRequest implements Serializable {
    public Long pluginId;
    public String version;
}
