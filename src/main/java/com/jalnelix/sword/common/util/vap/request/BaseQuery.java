/*
 * Paging fields sent as page_num and page_size, which default to 0 and 10 when the caller sets
 * neither.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class BaseQuery implements Serializable {

    @JSONField(name = "page_num")
    public int pageNum = 0;

    @JSONField(name = "page_size")
    public int pageSize = 10;
}
