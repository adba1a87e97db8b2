/*
 * Stores two ordered rows of integer icon ids as JSON in a SharedPreferences file, next to a
 * stored schema version; the file, target version and migration all come from the
 * IconConfiguration given to init. init must run before any other public method, because each one
 * throws IllegalArgumentException while the static config is null. When the stored version is
 * below the configured one, init loads the rows with id 1 taken out of the second row, runs the
 * migration, saves the result (saveIcons puts 1 back) and records the new version. Reads fall back
 * to a built-in default layout when the stored JSON is missing or cannot be parsed. Change
 * callbacks go through a static set of listener wrappers that only react to the icon rows key.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IconConfigStore {

    /**
     * Called whenever the icon rows key changes in the configured file; changes to the version key
     * are filtered out before they reach it.
     */
    public interface IconChangeCallback {

        void onConfigChanged();
    }

    /**
     * Adapts an IconChangeCallback to the SharedPreferences listener interface; equals and
     * hashCode are not overridden, so the static set compares wrappers by identity and callbacks
     * are matched by scanning it.
     */
    public static class IconConfigListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        IconChangeCallback callback;

        public IconConfigListener(IconChangeCallback callback) {
            this.callback = callback;
        }

        public IconChangeCallback getCallback() {
            return callback;
        }

        /**
         * unregisterListener passes null here, and the null check in onSharedPreferenceChanged
         * then turns any later notification into a no-op.
         */
        public void setCallback(IconChangeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // TextUtils.equals also accepts a null key, which simply fails to match.
            if(TextUtils.equals(key, getConfigKey())) {
                if(callback != null) {
                    callback.onConfigChanged();
                }
            }
        }
    }

    /**
     * Set by init and read by every other static method; null means init has not run yet.
     */
    private static IconConfiguration    config;
    /**
     * Keeps each registered wrapper strongly reachable; SharedPreferences holds its listeners only
     * weakly, so a wrapper referenced nowhere else could be collected and silently stop firing.
     */
    private static Set<IconConfigListener>listeners = new HashSet<>();

    /**
     * Assigns config before getStoredVersion, which would otherwise throw; the migration runs on
     * the calling thread.
     */
    public static void init(IconConfiguration iconConfiguration) {
        config = iconConfiguration;
        long    stored = getStoredVersion();
        long    version = iconConfiguration.getVersion();
        // Example: a file that was never written reports 0, so with a configured version of 2 the
        // migration is called with from = 0 and to = 2; equal or higher stored versions skip
        // migration.
        if(stored < version) {
            //触发migration
            try {
                // The rows given to the migration never hold id 1 in the second row, so migrations
                // work only on the ids users can place.
                Pair<List<Integer>, List<Integer>> migratedIcons = config.getMigration()
                        .migrate(loadIconsWithoutDefault(), stored, version);
                saveIcons(migratedIcons);
                // Written after the rows, so a failure while saving rows leaves the old version
                // and the migration is tried again on the next init.
                saveVersion(version);
            } catch (Exception e) {
                // Any migration failure wipes the whole file, version included, so later reads
                // return the defaults and the next init migrates again from version 0.
                config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE)
                        .edit().clear().apply();
                e.printStackTrace();
            }
        }
    }

    private static String getConfigKey() {
        return "user_config";
    }

    private static String getVersionKey() {
        return "version";
    }

    /**
     * Returns 0 when no version has been saved yet.
     */
    private static long getStoredVersion() {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        return config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE)
                .getLong(getVersionKey(), 0L);
    }

    private static void saveVersion(long version) {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE)
                .edit().putLong(getVersionKey(), version)
                .apply();
    }

    public static void registerListener(IconChangeCallback callback) {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        if(callback != null) {
            SharedPreferences sharedPreferences = config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE);
            // Looks up an existing wrapper by callback identity so registering the same callback
            // twice does not add a second listener.
            IconConfigListener   listener = null;
            for (IconConfigListener item : listeners) {
                if(item.getCallback() == callback) {
                    listener = item;
                    break;
                }
            }
            if(listener == null) {
                listener = new IconConfigListener(callback);
                sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(IconChangeCallback callback) {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        if(callback != null) {
            SharedPreferences sharedPreferences = config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE);
            IconConfigListener  listener = null;
            for (IconConfigListener item : listeners) {
                if(item.getCallback() == callback) {
                    listener = item;
                    break;
                }
            }
            if(listener != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
                listener.setCallback(null);
                listeners.remove(listener);
            }
        }
    }

    /**
     * Every failure path (no value, empty string, malformed JSON, missing first or second array,
     * non-integer elements) throws into the catch below, so the method never returns null and a
     * broken value always yields the default layout.
     */
    public static Pair<List<Integer>, List<Integer>> loadIcons() {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        Pair<List<Integer>, List<Integer>> icons;
        try {
            String json = config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE).getString(getConfigKey(), null);
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("icon json == null");
            } else {
                JSONObject  jsonObject = JSON.parseObject(json);
                JSONArray   firstArray = jsonObject.getJSONArray("first");
                JSONArray   secondArray = jsonObject.getJSONArray("second");
                if (firstArray == null || secondArray == null) {
                    throw new IllegalArgumentException("icons == null");
                } else {
                    List<Integer> firstIcons = JSON.parseArray(firstArray.toJSONString(), Integer.class);
                    List<Integer> secondIcons = JSON.parseArray(secondArray.toJSONString(), Integer.class);
                    if (firstIcons == null || secondIcons == null) {
                        throw new IllegalArgumentException("icons == null");
                    } else {
                        icons = Pair.create(firstIcons, secondIcons);
                    }
                }
            }
        } catch (Exception e) {
            // A fresh default pair is built on each fallback, so callers may change the returned
            // lists without affecting later calls.
            icons = defaultIcons();
        }
        return icons;
    }

    /**
     * 读取图标数据（从第二行移除图标 1）
     */
    public static Pair<List<Integer>, List<Integer>> loadIconsWithoutDefault() {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        Pair<List<Integer>, List<Integer>> icons  = loadIcons();
        if(icons != null && icons.second != null) {
            //移除图标 1
            int index = icons.second.indexOf(1);
            if(index >= 0) {
                icons.second.remove(index);
            }
        }
        return icons;
    }

    /**
     * 保存图标
     */
    public static void saveIcons(Pair<List<Integer>, List<Integer>> icons) {
        if(config == null) {
            throw new IllegalArgumentException("you must call init(IconConfiguration iconConfiguration) method before call this method");
        }
        // A null pair or a null row is ignored silently and nothing is written.
        if(icons != null && icons.first != null && icons.second != null) {
            //第二行首位放入图标 1
            if(icons.second.indexOf(1) == -1) {
                // Changes the caller's list in place: [3, 4] becomes [1, 3, 4], but [3, 1, 4] is
                // left as it is, because 1 is only added when missing and never moved to the
                // front.
                icons.second.add(0, 1);
            }
            String  json = JSON.toJSONString(icons);
            SharedPreferences sharedPreferences = config.getContext().getSharedPreferences(config.getFileName(), Context.MODE_PRIVATE);
            String old = sharedPreferences.getString(getConfigKey(), null);
            // Skips the write when the serialized rows equal the stored string, so saving an
            // unchanged layout does not touch the file.
            if(!TextUtils.equals(json, old)) {
                sharedPreferences.edit().putString(getConfigKey(), json).apply();
            }
        }
    }

    /**
     * Used whenever stored rows are unusable: 13 ids in the first row and 5 in the second, with id
     * 1 at the front of the second row to match what saveIcons keeps.
     */
    private static Pair<List<Integer>, List<Integer>> defaultIcons() {
        List<Integer>   firstRow = new ArrayList<>();
        List<Integer>   secondRow = new ArrayList<>();
        // first row
        firstRow.add(2);
        firstRow.add(7);
        firstRow.add(8);
        firstRow.add(9);
        firstRow.add(10);
        firstRow.add(11);
        firstRow.add(12);
        firstRow.add(-1);
        firstRow.add(-2);
        firstRow.add(-3);
        firstRow.add(-4);
        firstRow.add(-5);
        firstRow.add(-6);

        // second row
        secondRow.add(1);
        secondRow.add(3);
        secondRow.add(4);
        secondRow.add(5);
        secondRow.add(6);

        return Pair.create(firstRow, secondRow);
    }
}
