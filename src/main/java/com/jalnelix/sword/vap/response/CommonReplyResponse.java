/*
 * Describes one reply category with its contents; fastjson maps the camelCase keys categoryName,
 * categoryId and categoryOrder onto the shorter fields name, id and order.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class CommonReplyResponse implements Serializable {
    /**
     * 类别名称
     */
    @JSONField(name = "categoryName")
    public String   name;
    /**
     * 类别ID
     */
    @JSONField(name = "categoryId")
    public long     id;
    /**
     * 类别展示顺序 从0开始，数字越大展示越靠前
     */
    @JSONField(name = "categoryOrder")
    public int      order;
    /**
     * 该分类下所有话术列表
     */
    public List<ContentResponse> contents;

    /**
     * Includes the contents through the list's own toString, which calls ContentResponse.toString
     * on each element.
     */
    @Override
    public String toString() {
        return "ReplyResponse{"
                + "name='"
                + name
                + '\''
                + ", id="
                + id
                + ", order="
                + order
                + ", contents="
                + contents
                + '}';
    }

    /**
     * One reply text within a category, with its ID and display position; it has no JSONField
     * names, so JSON keys match the field names.
     */
    @Keep
    public static class ContentResponse implements Serializable {
        public String text;
        /**
         * 话术ID
         */
        public long   contentId;
        /**
         * 话术展示顺序
         */
        public int    contentOrder;

        /**
         * Quotes text; contentId and contentOrder print as plain numbers.
         */
        @Override
        public String toString() {
            return "ContentResponse{"
                    + "text='"
                    + text
                    + '\''
                    + ", contentId="
                    + contentId
                    + ", contentOrder="
                    + contentOrder
                    + '}';
        }

    }
}
