/*
 * Holds paging parameters that fastjson maps to the snake_case keys page_num and page_size.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class BaseQuery implements Serializable {
    /**
     * 0 为第一页
     */
    @JSONField(name = "page_num")
    public int pageNum = 0;
    /**
     * Defaults to ten items per page.
     */
    @JSONField(name = "page_size")
    public int pageSize = 10;
}
