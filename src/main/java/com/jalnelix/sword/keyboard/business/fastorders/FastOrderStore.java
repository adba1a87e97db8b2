/*
 * Keeps a per-user shopping list of fast-order entries in the private "fast_orders" preferences
 * file. Each entry is stored as JSON text under an indexed key, and a separate key holds the
 * count. Every key starts with the logged-in user id held in the static keyPrefix, so the public
 * operations call initKeyPrefix before they build keys. loadItems does the reading; removeItem and
 * updateItem load the whole list, change it in memory and rewrite it with saveItems. checkVersion
 * wipes the whole file, for every user, when the stored schema number differs from the current
 * one.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jalnelix.sword.common.util.WDIMELoginManager;

import java.util.ArrayList;
import java.util.List;

public class FastOrderStore {
    /**
     * Shared by every key builder; it holds whichever user id the last initKeyPrefix call read, so
     * a key built without a preceding call uses whatever prefix was last set.
     */
    private static String keyPrefix = "";

    /**
     * The context is not used; with user id "u1" the count key is "u1pack_list_size".
     */
    public static String getListSizeKey(Context context) {
        return keyPrefix + "pack_list_size";
    }

    /**
     * With user id "u1" and position 2 this gives "u1pack_list_2".
     */
    public static String getListItemKey(Context context, int position) {
        return keyPrefix + "pack_list_" + position;
    }

    private static void initKeyPrefix(Context context) {
        String userId = WDIMELoginManager.getUserId();
        keyPrefix = userId;
    }

    /**
     * Appends at the index equal to the current count, then raises the count: with 2 stored
     * entries the JSON goes under index 2 and the count becomes 3.
     */
    public static void addItem(Context context, Object item) {
        initKeyPrefix(context);
        String pack = JSON.toJSONString(item);
        int size = getIntPref(context, getListSizeKey(context));
        putStringPref(context, getListItemKey(context, size), pack);
        putIntPref(context, getListSizeKey(context), size + 1);
    }

    /**
     * Both branches do the same work: any stored number other than 4 clears the entire fast_orders
     * file and records 4 in the separate fast_order_version file. That includes the default 0 when
     * nothing was stored yet. A matching number leaves the carts as they are.
     */
    public static void checkVersion(Context context) {
        int nowVersion = 4;
        int foVersion = context.getSharedPreferences("fast_order_version", Context.MODE_PRIVATE)
                               .getInt("fo_version", 0);
        if (foVersion == 0) {
            clearPrefs(context);
            SharedPreferences.Editor fastPreferences = context.getSharedPreferences(
                    "fast_order_version", Context.MODE_PRIVATE).edit();
            fastPreferences.putInt("fo_version", nowVersion);
            fastPreferences.apply();
        } else if (foVersion != nowVersion) {
            clearPrefs(context);
            SharedPreferences.Editor fastPreferences = context.getSharedPreferences(
                    "fast_order_version", Context.MODE_PRIVATE).edit();
            fastPreferences.putInt("fo_version", nowVersion);
            fastPreferences.apply();
        }
    }

    public static <T> List<T> loadItems(Context context, Class<T> clazz) {
        List<T> items = null;
        initKeyPrefix(context);
        int size = getIntPref(context, getListSizeKey(context));
        // An empty cart returns null, not an empty list, and also clears the current user's
        // entries, leaving other users' carts untouched.
        if (size != 0) {
            items = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                String pack = getStringPref(context, getListItemKey(context, i));
                // A missing entry inside the counted range wipes the whole file, every user's cart
                // included, and reports no cart.
                if (pack.isEmpty()) {
                    clearPrefs(context);
                    return null;
                }
                // An entry whose JSON cannot be parsed is left out, so the returned list can be
                // shorter than the stored count.
                try {
                    T item = JSON.parseObject(pack, clazz);
                    items.add(item);
                } catch (Exception e) {
                }
            }
        } else {
            clearItems(context);
        }
        return items;
    }

    /**
     * Position is an index into the loaded list; an out-of-range position or no cart leaves
     * storage untouched. Rewriting through saveItems compacts the keys, e.g. removing position 1
     * of 3 leaves indices 0 and 1 and a count of 2.
     */
    public static <T> void removeItem(Context context, int position, Class<T> clazz) {
        initKeyPrefix(context);
        List<T> items = loadItems(context, clazz);
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            saveItems(context, items);
        }
    }

    public static <T> void updateItem(Context context, int position, Class<T> clazz, T newItem) {
        initKeyPrefix(context);
        List<T> items = loadItems(context, clazz);
        if (items != null && position >= 0 && position < items.size()) {
            items.set(position, newItem);
            saveItems(context, items);
        }
    }

    /**
     * Removes the old entries before writing, so surplus keys from a longer list do not survive;
     * the key prefix comes from the initKeyPrefix call inside clearItems.
     */
    public static void saveItems(Context context, List items) {
        clearItems(context);
        putIntPref(context, getListSizeKey(context), items.size());
        for (int i = 0; i < items.size(); ++i) {
            String pack = JSON.toJSONString(items.get(i));
            putStringPref(context, getListItemKey(context, i), pack);
        }
    }

    public static void clearItems(Context context) {
        initKeyPrefix(context);
        // Relies on the stored count to know which indexed keys exist; with a count of 0 nothing
        // is removed.
        int size = getIntPref(context, getListSizeKey(context));
        if (size != 0) {
            removePref(context, getListSizeKey(context));
            for (int i = 0; i < size; ++i) {
                removePref(context, getListItemKey(context, i));
            }
        }
    }

    /**
     * Each helper opens the same private file; apply makes the change visible to later reads at
     * once while the disk write happens in the background.
     */
    private static void putIntPref(Context context, String key, int value) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static int getIntPref(Context context, String key) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    private static String getStringPref(Context context, String key) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    private static void removePref(Context context, String key) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Unlike clearItems, this removes every key in the file regardless of user prefix.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences("fast_orders", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

}
