/*
 * Holds a folder title and a parent id; parentId is a boxed Long, so it can be null, and toString
 * then prints null.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AddFolderRequest implements Serializable {
    public String title;
    public Long parentId;

    @Override
    public String toString() {
        return "AddFolderRequest{" +
                "title='" + title + '\'' +
                ", parentId=" + parentId +
                '}';
    }
}
