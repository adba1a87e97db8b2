/*
 * Returns a page of files as a flat list; depth and parentId on each item place it in the folder
 * tree, and end marks the last page.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListFileResponse implements Serializable {

    /**
     * 分页相关，不用可以忽略
     * 是否加载完
     */
    public boolean       end;

    /**
     * 分页相关，不用可以忽略
     */
    public int           size;

    public List<FileItem> data;

    /**
     * Prints end, size and the item list, which expands every FileItem through its own toString.
     */
    @Override
    public String toString() {
        return "ListFileResponse{"
                + "end="
                + end
                + ", size="
                + size
                + ", data="
                + data
                + '}';
    }

    /**
     * One node in the listing; isFolder and fileType both describe its kind, gmtCreate is a long
     * timestamp, and id and parentId are ints.
     */
    public static class FileItem implements Serializable {
        /**
         * 文件内容
         */
        public String content;
        /**
         * 目录深度，深度为1的是根目录，根目录的下一级目录深度为2，以此类推
         */
        public int    depth;
        /**
         * 文件类型
         */
        public int    fileType;
        /**
         * 创建时间，时间戳
         */
        public long   gmtCreate;
        /**
         * 文件id
         */
        public int    id;
        /**
         * 是否目录
         */
        public boolean isFolder;
        /**
         * 父目录Id，若该节点是一级节点，则parentId为-1
         */
        public int    parentId;
        /**
         * 文件标题
         */
        public String title;

        /**
         * Quotes content and title; the other fields print as numbers or booleans, so a null
         * string shows as 'null'.
         */
        @Override
        public String toString() {
            return "FileItem{"
                    + "content='"
                    + content
                    + '\''
                    + ", depth="
                    + depth
                    + ", fileType="
                    + fileType
                    + ", gmtCreate="
                    + gmtCreate
                    + ", id="
                    + id
                    + ", isFolder="
                    + isFolder
                    + ", parentId="
                    + parentId
                    + ", title='"
                    + title
                    + '\''
                    + '}';
        }
    }
}
