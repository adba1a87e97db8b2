/*
 * Carries one reply content and its category, and each field's annotation makes fastjson use a
 * snake_case key, so categoryId is sent as category_id.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

// 这个类使用了下划线，要告诉 fastjson
@Keep
public class CommonReplyRequest implements Serializable {

    /**
     * 类别名称
     */
    @JSONField(name = "category_name")
    public String categoryName;
    /**
     * 类别ID
     */
    @JSONField(name = "category_id")
    public long   categoryId;
    /**
     * 文件内容
     */
    @JSONField(name = "content")
    public String content;
    /**
     * 【注意】传了这个字段就是修改，否则就是创建
     */
    @JSONField(name = "content_id")
    public long   contentId;

    /**
     * Builds a one-line string of the four fields; contentId is a primitive long, so an unset
     * value prints as 0.
     */
    @Override
    public String toString() {
        return "ReplyVO{"
                + "categoryName='"
                + categoryName
                + '\''
                + ", categoryId="
                + categoryId
                + ", content='"
                + content
                + '\''
                + ", contentId="
                + contentId
                + '}';
    }
}
