/*
 * Holds one reply: a category name and id, the content and its id, a from and a to order, and
 * keywords. The four category and content fields are written under snake-case keys, and the rest
 * under their field names. toString labels itself ReplyVO and leaves out keywords.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class CommonReplyRequest implements Serializable {
    @JSONField(name="category_name")
    public String categoryName;
    @JSONField(name="category_id")
    public long categoryId;
    @JSONField(name="content")
    public String content;
    @JSONField(name="content_id")
    public long contentId;
    public int fromOrder;
    public int toOrder;
    public List<String> keywords;

    @Override
    public String toString() {
        return "ReplyVO{" +
                "categoryName='" + categoryName + '\'' +
                ", categoryId=" + categoryId +
                ", content='" + content + '\'' +
                ", contentId=" + contentId +
                ", fromOrder=" + fromOrder +
                ", toOrder=" + toOrder +
                '}';
    }
}
