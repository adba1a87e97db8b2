/*
 * Holds one category of reply texts. Fastjson maps the JSON keys categoryId, categoryName and
 * categoryOrder onto id, name and order, and contents lists the texts, each with its own id, order
 * and keyword list.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class CommonReplyResponse implements Serializable {
    public List<ContentResponse> contents;
    @JSONField(name = "categoryId")
    public long id;
    @JSONField(name = "categoryName")
    public String name;
    @JSONField(name = "categoryOrder")
    public int order;

    /**
     * Prints contents through each ContentResponse.toString, which leaves the keywords out.
     */
    public String toString() {
        return "ReplyResponse{name='" + this.name + '\'' + ", id=" + this.id + ", order=" + this.order + ", contents=" + this.contents + '}';
    }

    @Keep
    public static class ContentResponse implements Serializable {
        public long contentId;
        /**
         * An int, so it reads 0 when absent.
         */
        public int contentOrder;
        public List<String> keywords;
        public String text;

        public String toString() {
            return "ContentResponse{text='" + this.text + '\'' + ", contentId=" + this.contentId + ", contentOrder=" + this.contentOrder + '}';
        }
    }
}
