/*
 * Keeps one-time flags for guides and tips in a private shared-preferences file named "guide",
 * each under its own boolean key. Every flag starts absent and reads as false. The mark and set
 * methods only ever write true, so once marked a flag stays set until that file is cleared. The
 * shouldShow methods return the inverse of their flag, meaning "show until marked", while the is
 * methods return the flag as stored. Writes use apply(), so later reads see the new value at once
 * while the disk write finishes in the background.
 */
package com.jalnelix.sword.keyboard.util;

import android.content.Context;

public class GuidePreferences {

    /**
     * Sets "qualator_first"; no reader of this key appears in this class.
     */
    public static void markQualatorFirstShown(Context context) {
        // The file name and mode are repeated in every method, and all of them must match so that
        // every flag lands in the same file.
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("qualator_first", true).apply();
    }

    /**
     * Returns true until markKeyboardGuideShown stores "keyboard_first"; a getter and its marker
     * must name the same key.
     */
    public static boolean shouldShowKeyboardGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("keyboard_first", false);
    }

    public static void markKeyboardGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("keyboard_first", true).apply();
    }

    /**
     * Pairs with markTabGuideShown through the "tab_first" key.
     */
    public static boolean shouldShowTabGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("tab_first", false);
    }

    public static void markTabGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("tab_first", true).apply();
    }

    /**
     * Returns true on a fresh install and false after markClipboardGuideShown.
     */
    public static boolean shouldShowClipboardGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("clipboard_first", false);
    }

    public static void markClipboardGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("clipboard_first", true).apply();
    }

    /**
     * Pairs with markGoodsGuideShown through "goods_first".
     */
    public static boolean shouldShowGoodsGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("goods_first", false);
    }

    public static void markGoodsGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("goods_first", true).apply();
    }

    /**
     * Pairs with markAlbumGuideShown further down, which writes the same "album_first" key.
     */
    public static boolean shouldShowAlbumGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("album_first", false);
    }

    /**
     * Written here and read by shouldShowShopCategoryGuide just below.
     */
    public static void markShopCategoryGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("shop_category_first", true).apply();
    }

    public static boolean shouldShowShopCategoryGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("shop_category_first", false);
    }

    /**
     * Sets the flag that shouldShowAlbumGuide above reads.
     */
    public static void markAlbumGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("album_first", true).apply();
    }

    /**
     * Pairs with markFastOrderGuideShown through "fast_order_first".
     */
    public static boolean shouldShowFastOrderGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("fast_order_first", false);
    }

    public static void markFastOrderGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("fast_order_first", true).apply();
    }

    /**
     * Unlike the shouldShow methods, this is not negated: it stays false until markGoodsSearchUsed
     * runs.
     */
    public static boolean isGoodsSearchUsed(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("goods_search_used", false);
    }

    public static void markGoodsSearchUsed(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("goods_search_used", true).apply();
    }

    /**
     * Reads the flag directly, like isGoodsSearchUsed, for the "orders_search_used" key.
     */
    public static boolean isOrdersSearchUsed(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("orders_search_used", false);
    }

    public static void markOrdersSearchUsed(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("orders_search_used", true).apply();
    }

    /**
     * Stays false until markKeyboardTipDeleted runs; the stored value is returned as is.
     */
    public static boolean isKeyboardTipDeleted(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("keyboard_tip_del", false);
    }

    public static void markKeyboardTipDeleted(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("keyboard_tip_del", true).apply();
    }


    /**
     * Reads "keyboard_tip_gesture_select", which only markKeyboardTipGestureSelected sets.
     */
    public static boolean isKeyboardTipGestureSelected(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("keyboard_tip_gesture_select", false);
    }

    public static void markKeyboardTipGestureSelected(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("keyboard_tip_gesture_select", true).apply();
    }

    /**
     * Reads "keyboard_tip_cursor_move", a key separate from the "cursor_move_tip" read by
     * isCursorMoveTipShown.
     */
    public static boolean isKeyboardTipCursorMoved(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("keyboard_tip_cursor_move", false);
    }

    public static void markKeyboardTipCursorMoved(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("keyboard_tip_cursor_move", true).apply();
    }

    /**
     * Pairs with markKeyboardTipAudioInWritingShown and is independent of the "audio_tip" flag.
     */
    public static boolean isKeyboardTipAudioInWritingShown(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("keyboard_tip_audio_in_writing", false);
    }

    public static void markKeyboardTipAudioInWritingShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("keyboard_tip_audio_in_writing", true).apply();
    }

    /**
     * Returns true until setSwitchGuideShown stores "switch_first".
     */
    public static boolean shouldShowSwitchGuide(Context context) {
        return !context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("switch_first", false);
    }

    /**
     * Despite the set prefix, this works like the mark methods and only writes true.
     */
    public static void setSwitchGuideShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("switch_first", true).apply();
    }

    /**
     * Returns the flag directly, false until setDelTipShown runs; its key is different from
     * "keyboard_tip_del".
     */
    public static boolean isDelTipShown(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("del_tip", false);
    }

    public static void setDelTipShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("del_tip", true).apply();
    }

    /**
     * Stays false until setUpSelectTipShown writes "up_select_tip".
     */
    public static boolean isUpSelectTipShown(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("up_select_tip", false);
    }

    public static void setUpSelectTipShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("up_select_tip", true).apply();
    }

    /**
     * Stays false until setCursorMoveTipShown writes "cursor_move_tip".
     */
    public static boolean isCursorMoveTipShown(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("cursor_move_tip", false);
    }

    public static void setCursorMoveTipShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("cursor_move_tip", true).apply();
    }

    /**
     * Stays false until setAudioTipShown writes "audio_tip".
     */
    public static boolean isAudioTipShown(Context context) {
        return context.getSharedPreferences("guide", Context.MODE_PRIVATE).
                getBoolean("audio_tip", false);
    }

    public static void setAudioTipShown(Context context) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putBoolean("audio_tip", true).apply();
    }
}
