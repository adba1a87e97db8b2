/*
 * Describes one file entry with an id, parent id, title, type and content. fileType starts at 1
 * and id at 0 unless set, while parentId may stay null. toString prints every field, including the
 * full content.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CommonFileRequest implements Serializable{
    public long id;
    public Long parentId;
    public String title;
    public int fileType = 1;
    public String content;

    @Override
    public String toString() {
        return "CommonFileRequest{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", title='" + title + '\'' +
                ", fileType=" + fileType +
                ", content='" + content + '\'' +
                '}';
    }
}
