/*
 * Wraps a list of CommonFileRequest entries in its single field, data.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AddFilesRequest implements Serializable{
    public List<CommonFileRequest> data;
}
