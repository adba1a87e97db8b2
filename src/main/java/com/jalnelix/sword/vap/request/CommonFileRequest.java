/*
 * Describes one file or folder to create or change: id picks an existing file, parentId places a
 * new one, and fileType defaults to 1, the text type.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 素材文件关键词类
 */
@Keep
public class CommonFileRequest implements Serializable {
    /**
     * 【非必须】当需要修改文件内容的时候，请传入文件的ID，否则不必传入
     */
    public long id;
    /**
     * 用于创建文件
     */
    public Long parentId;
    /**
     * 文件标题
     */
    public String title;
    /**
     * 类型：0=文件夹，1=文本文件，2=图片文件，3=小程序文件
     *
     * 小程序以 JSONString 返回
     */
    public int fileType = 1;
    /**
     * 文件内容
     */
    public String content;

    /**
     * Lists every field and quotes title and content, so a null string prints as 'null'.
     */
    @Override public String toString() {
        return "CommonFileRequest{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", title='" + title + '\'' +
                ", fileType=" + fileType +
                ", content='" + content + '\'' +
                '}';
    }
}
