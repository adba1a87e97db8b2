/*
 * Carries a list of boxed ids in its single field, data.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class DelFilesRequest implements Serializable{
    public List<Long> data;
}
