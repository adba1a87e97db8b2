/*
 * Pages through files under a parent: page starts at 1 and pageSize at 20, and parentId may be
 * null. toString prints all three.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ListFileRequest implements Serializable{
    public int page = 1;
    public int pageSize = 20;
    public Long parentId;

    @Override
    public String toString() {
        return "ListFileRequest{" +
                "parentId=" + parentId +
                ", page=" + page +
                ", pageSize=" + pageSize +
                '}';
    }
}
