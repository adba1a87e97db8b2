/*
 * Returns the shop owner's profile and the seller's product categories together in one response.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class GetShopInfoResponse implements Serializable {
    public User               user;
    /**
     * Reuses CategoryItem, so each entry carries an ID, a name, an item count and a list URL.
     */
    public List<CategoryItem> sellerCategory;

    /**
     * Profile and shop details of the seller; every field is a string, including sellerId.
     */
    @Keep
    public static class User implements Serializable{
        /**
         * 用户头像
         */
        public String headUrl;
        /**
         * 用户昵称
         */
        public String nick;
        /**
         * 卖家ID
         */
        public String sellerId;
        /**
         * 店铺LOGO URL
         */
        public String shopLogo;
        /**
         * 店铺名称
         */
        public String shopName;
        /**
         * 我的店铺URL（废弃，前端使用native的店铺页面）
         */
        public String shopUrl;

        /**
         * Quotes each of the six strings, so a missing value prints as 'null'.
         */
        @Override
        public String toString() {
            return "User{" +
                    "headUrl='" + headUrl + '\'' +
                    ", nick='" + nick + '\'' +
                    ", sellerId='" + sellerId + '\'' +
                    ", shopLogo='" + shopLogo + '\'' +
                    ", shopName='" + shopName + '\'' +
                    ", shopUrl='" + shopUrl + '\'' +
                    '}';
        }
    }
}
