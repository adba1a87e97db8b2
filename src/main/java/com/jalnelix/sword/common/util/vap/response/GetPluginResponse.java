/*
 * Describes one plugin with its name, version, author, category, icon and image URLs, and
 * timestamps as strings. It also holds enable and removable flags, a Long pid and an int weight,
 * and a toString that lists all of them.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class GetPluginResponse implements Serializable {
    public String author;

    public int categoryId;

    public String categoryName;

    public String createTime;

    public String desc;

    public boolean enable;

    public boolean removable;

    public String iconUrl;

    public List<String> imgs;

    public String name;

    /**
     * A boxed Long, so it can be null when absent, unlike the int fields, which default to 0.
     */
    public Long pid;

    public String summary;

    public String updateTime;

    public String url;

    public String version;

    public int weight;

    /**
     * imgs prints through List.toString, for example [a, b], or as null.
     */
    @Override
    public String toString() {
        return "GetPluginResponse{" +
                "author='" + author + '\'' +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", desc='" + desc + '\'' +
                ", enable=" + enable +
                ", removable=" + removable +
                ", iconUrl='" + iconUrl + '\'' +
                ", imgs=" + imgs +
                ", name='" + name + '\'' +
                ", pid=" + pid +
                ", summary='" + summary + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", weight=" + weight +
                '}';
    }
}
