/*
 * Gives static getters and setters for single values in the ime_user_config preferences file. Each
 * getter reads its key on every call with a fixed default, and each setter writes one key with
 * apply, so nothing is cached in this class. The is... helpers turn a stored int into a boolean by
 * comparing it with one exact value.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;

public class ImeUserConfig {

    /**
     * Every accessor opens this file by name; the platform hands back the same SharedPreferences
     * instance for a given name within a process.
     */
    private static final String DB_NAME_USER_CONFIG = "ime_user_config";

    /**
     * Returns -1 when no size has been saved, a value distinct from any size a caller stores.
     */
    public static float getCandidateSize(Context context) {
        return context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getFloat("candidate_size",-1);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a getCandidateSize
     * call right after this already sees the new size.
     */
    public static void setCandidateSize(Context context,float size) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putFloat("candidate_size",size)
                .apply();
    }

    /**
     * Only exactly 0 counts as disabled, and 0 is also the default, so fuzziness stays disabled
     * until a nonzero value is saved; any nonzero value, negative ones included, reads as enabled.
     */
    public static boolean isFuzzinessDisabled(Context context) {
        return getFuzzinessSwitch(context) == 0;
    }

    /**
     * Reads only the fuzziness_switch_v2 key; a value saved under any other key name is not read
     * here.
     */
    public static int getFuzzinessSwitch(Context context) {
        return context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("fuzziness_switch_v2", 0);
    }

    public static void setFuzzinessSwitch(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("fuzziness_switch_v2", value)
                .apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getWelVersion(Context context) {
        return context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("wel_version", 0);
    }

    public static void setWelVersion(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("wel_version", value)
                .apply();
    }

    /**
     * Same rule as isFuzzinessDisabled: disabled by default and for exactly 0 only.
     */
    public static boolean isCorrectSwitchDisabled(Context context) {
        return getCorrectSwitch(context) == 0;
    }

    public static int getCorrectSwitch(Context context) {
        return context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("correct_switch_v2", 0);
    }

    public static void setCorrectSwitch(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("correct_switch_v2", value)
                .apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getAutoSymbolMatch(Context context) {
        return context.getSharedPreferences(DB_NAME_USER_CONFIG, Context.MODE_PRIVATE)
                .getInt("auto_symbol_match", 0);
    }

    public static void setAutoSymbolMatch(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG, Context.MODE_PRIVATE).edit()
                .putInt("auto_symbol_match", value)
                .apply();
    }

    /**
     * The assistant getters below all default to 0 when their key has never been written.
     */
    public static int getAssistantGood(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_good",0);
    }

    public static void setAssistantGood(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_good", value)
                .apply();
    }

    public static int getAssistantOrder(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_order",0);
    }

    public static void setAssistantOrder(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_order", value)
                .apply();
    }

    public static int getAssistantMessage(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_message",0);
    }

    public static void setAssistantMessage(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_message", value)
                .apply();
    }

    public static int getAssistantCoupon(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_coupon",0);
    }

    public static void setAssistantCoupon(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_coupon", value)
                .apply();
    }

    /**
     * Writes the same assistant_order key as setAssistantOrder, so getAssistantOrder returns
     * whichever of the two setters ran last.
     */
    public static void setAssistantOrderValue(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_order", value)
                .apply();
    }

    public static int getAssistantLocation(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_location",0);
    }

    public static void setAssistantLocation(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_location", value)
                .apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getAssistantMessageRedDot(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("assistant_message_red_dot",0);
    }

    public static void setAssistantMessageRedDot(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("assistant_message_red_dot", value)
                .apply();
    }

    public static int getShopSendType(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("shop_send_type",0);
    }

    public static void setShopSendType(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("shop_send_type", value)
                .apply();
    }

    /**
     * Returns false for a null context, where the plain getters would fail because they call
     * through context directly; only a stored 1 counts as enabled, so 0 or 2 both give false.
     */
    public static boolean isShopSendEnabled(Context context) {
        return context != null ? getShopSendType(context) == 1 : false;
    }

    public static int getCouponSendType(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("coupon_send_type",0);
    }

    public static void setCouponSendType(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("coupon_send_type", value)
                .apply();
    }

    public static int getOrderSendType(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("order_send_type",0);
    }

    public static void setOrderSendType(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("order_send_type", value)
                .apply();
    }

    /**
     * Same rule as isShopSendEnabled, applied to order_send_type.
     */
    public static boolean isOrderSendEnabled(Context context) {
        return context != null ? getOrderSendType(context) == 1 : false;
    }

    public static int getWordSendType(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("word_send_type",0);
    }

    public static void setWordSendType(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("word_send_type", value)
                .apply();
    }

    /**
     * Same rule as isShopSendEnabled, applied to word_send_type.
     */
    public static boolean isWordSendEnabled(Context context) {
        return context != null ? getWordSendType(context) == 1 : false;
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getShopInfoContent(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("shop_info_content",0);
    }

    public static void setShopInfoContent(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("shop_info_content", value)
                .apply();
    }

    /**
     * Returns 0 when nothing has been saved.
     */
    public static int getPicClickSendType(Context context) {
        return  context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE)
                .getInt("pic_click_send_type",0);
    }

    public static void setPicClickSendType(Context context, int value) {
        context.getSharedPreferences(DB_NAME_USER_CONFIG,Context.MODE_PRIVATE).edit()
                .putInt("pic_click_send_type", value)
                .apply();
    }

}
