/*
 * Sends a batch of integer file IDs in one data list.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class DelFilesRequest implements Serializable {
    public List<Integer> data;
}
