/*
 * Pages messages by pageNum and pageSize, which are both 0 until set, with an adTypes string.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 获取消息列表请求
 */
@Keep
public class ListMsgRequest implements Serializable {
    public int pageNum;
    public int pageSize;
    public String adTypes;
}
