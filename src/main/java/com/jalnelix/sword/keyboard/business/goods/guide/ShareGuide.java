/*
 * Keeps share-guide counters in the "guide" SharedPreferences file: one counter each for friend,
 * QR and link shares, plus a flag for whether the goods share guide has already happened.
 * getCompletedShareKey reads them back to decide which share type, if any, has just reached the
 * guide threshold.
 */
package com.jalnelix.sword.keyboard.business.goods.guide;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareGuide {
    public static void incrementFriendShare(Context ctx) {
        // Read and write use separate getSharedPreferences calls on the same file, and apply()
        // saves the new value asynchronously.
        int count = ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).getInt("friend_share", 0);

        count ++;

        ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putInt("friend_share", count).apply();
    }

    public static void incrementQrShare(Context ctx) {
        int s = ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).getInt("qr_share", 0);
        s++;
        ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putInt("qr_share", s).apply();
    }

    public static void incrementLinkShare(Context ctx) {
        int s = ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).getInt("link_share", 0);
        s++;
        ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putInt("link_share", s).apply();
    }

    /**
     * Once this flag is set, getCompletedShareKey returns "" for good.
     */
    public static void markGoodsShareFirst(Context ctx) {
        ctx.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("goods_share_first",true).apply();
    }

    /**
     * @return "" 说明尚不能引导
     */
    public static String getCompletedShareKey(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("guide", Context.MODE_PRIVATE);
        if (!sp.getBoolean("goods_share_first", false)) {
            // The counter must equal exactly 10, so a count of 11 or more no longer triggers the
            // guide. When several counters are at 10, friend, then QR, then link wins, in that
            // order.
            if (sp.getInt("friend_share", 0) == 10) {
                return "friend_share";
            } else if (sp.getInt("qr_share", 0) == 10) {
                return "qr_share";
            } else if (sp.getInt("link_share", 0) == 10) {
                return "link_share";
            } else {
                return "";
            }
        } else {
            //after first,no need to guide
            return "";
        }
    }
}
