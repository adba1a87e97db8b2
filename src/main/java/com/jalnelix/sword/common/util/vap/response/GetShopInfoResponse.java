/*
 * Groups a shop's seller categories as CategoryItem entries. A nested User holds head, nick,
 * seller id and shop name, logo and URL strings.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class GetShopInfoResponse implements Serializable {
    public List<CategoryItem> sellerCategory;
    public User user;

    @Keep
    public static class User implements Serializable {
        public String headUrl;
        public String nick;
        public String sellerId;
        public String shopLogo;
        public String shopName;
        public String shopUrl;

        /**
         * The outer class has no toString, so only User and each CategoryItem print readably.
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
