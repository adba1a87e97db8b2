/*
 * Carries one search text for looking up reply content.
 */
package com.jalnelix.sword.vap.request;

import java.io.Serializable;

public class ReplyContentSearchRequest implements Serializable {

    /**
     *  搜索文字
     */
    public String text;
}
