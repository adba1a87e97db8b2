/*
 * Carries the search text as a single string field.
 */
package com.jalnelix.sword.common.util.vap.request;

import java.io.Serializable;

public class ReplyContentSearchRequest implements Serializable{
    public String text;
}
