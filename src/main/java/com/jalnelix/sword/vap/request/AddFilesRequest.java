/*
 * Holds a batch of CommonFileRequest entries in a single data list field.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class AddFilesRequest implements Serializable {
    public List<CommonFileRequest> data;
}
