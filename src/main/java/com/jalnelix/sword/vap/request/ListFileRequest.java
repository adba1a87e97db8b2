/*
 * Builds a paged file listing query; parentId is a boxed Long so it can be left null, which a
 * primitive long could not.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ListFileRequest implements Serializable {
    /**
     * 返回当前文件夹下所有层级的数据，不包括当前文件夹
     * 为空表示获取根目录
     */
    public Long parentId;
    /**
     * 页数，从1开始
     */
    public int  page     = 1;
    /**
     * 每页数目
     */
    public int  pageSize = 20;

    /**
     * Prints parentId and both paging numbers; a null parentId appears as null.
     */
    @Override
    public String toString() {
        return "ListFileRequest{"
                + "parentId="
                + parentId
                + ", page="
                + page
                + ", pageSize="
                + pageSize
                + '}';
    }
}
