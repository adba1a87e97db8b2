/*
 * Single public string field, code, null until set.
 */
package com.jalnelix.login.model.request;

/**
 * Parameters of the WeChat login.
 */
public class WXLoginParam {
    public String code;
}
