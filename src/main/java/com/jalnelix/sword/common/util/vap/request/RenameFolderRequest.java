/*
 * Names a folder by a primitive long id, which is 0 if unset, together with its new title;
 * toString prints both.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RenameFolderRequest implements Serializable {
    public String renameTitle;
    public long id;

    @Override
    public String toString() {
        return "RenameFolderRequest{" +
                "renameTitle='" + renameTitle + '\'' +
                ", id=" + id +
                '}';
    }
}
