package com.jalnelix.sword.keyboard.business.wechatcollection;

/**
 * 自定义分享信息
 */
public class WeiPayInfo {

    public String amount; // 金额

    public String note; // 留言

    public String url; // 链接

    /**
     * When this field is non-empty, sharing uses it in place of url.
     */
    public String shortUrl; // short_url

    public String shopName; // 商家名称

    public String shopLogo; // 商家logo
}
