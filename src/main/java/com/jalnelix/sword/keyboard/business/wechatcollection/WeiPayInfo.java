package com.jalnelix.sword.keyboard.business.wechatcollection;

/**
 * 自定义分享信息
 */
public class WeiPayInfo {

    public String a; // 金额

    public String b; // 留言

    public String c; // 链接

    /**
     * When this field is non-empty, sharing uses it in place of c.
     */
    public String d; // short_url

    public String e; // 商家名称

    public String f; // 商家logo
}
