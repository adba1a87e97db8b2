/*
 * Holds one page of file entries with an end flag and a size. Each FileItem points to its parent
 * through parentId and carries a depth, a folder flag, a type, a creation time and an optional
 * background picture with a picture count.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListFileResponse implements Serializable {
    public boolean end;
    public List<FileItem> data;
    public int size;

    @Override
    public String toString() {
        return "ListFileResponse{" +
                "end=" + end +
                ", size=" + size +
                ", data=" + data +
                '}';
    }

    public static class FileItem implements Serializable {
        public String content;
        public int depth;
        public int fileType;
        public long gmtCreate;
        /**
         * id and parentId are primitive longs and read 0 when absent.
         */
        public long id;
        /**
         * A primitive, so it reads false unless it is set.
         */
        public boolean isFolder;
        public long parentId;
        public String title;
        public String backgroundPic;
        public int picNum;

        /**
         * Prints every field, so a long content string makes the line long.
         */
        @Override
        public String toString() {
            return "FileItem{" +
                    "content='" + content + '\'' +
                    ", depth=" + depth +
                    ", fileType=" + fileType +
                    ", gmtCreate=" + gmtCreate +
                    ", id=" + id +
                    ", isFolder=" + isFolder +
                    ", parentId=" + parentId +
                    ", title='" + title + '\'' +
                    ", backgroundPic='" + backgroundPic + '\'' +
                    ", picNum=" + picNum +
                    '}';
        }
    }
}
