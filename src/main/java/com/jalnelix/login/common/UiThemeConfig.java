/*
 * Holds static, mutable theme settings for the login screens, grouped by screen area. Callers pass
 * keys shaped like group_attribute with an int value to setThemeValue. That method splits the key,
 * and addToCategory picks the group's list and appends a one-entry map built by buildThemeItem.
 * The themeGroups map points at the same list objects, so values added through setThemeValue are
 * also visible by group name. Nothing here clears the lists, so setting the same key twice appends
 * a second map rather than replacing the first.
 */
package com.jalnelix.login.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiThemeConfig {

    /**
     * Maps each group name to its list; the static block fills it with the very list objects
     * below, so lookups here and direct field access see the same contents.
     */
    public static Map<String, List<HashMap<String, Integer>>> themeGroups = new HashMap<>();

    public static List<HashMap<String, Integer>> loginItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> registerItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> resetItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> msgItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> toolbarItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> serviceItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> selectCountryItems = new ArrayList<>();
    public static List<HashMap<String, Integer>> appItems = new ArrayList<>();

    public static boolean loginEnabled = false;
    public static boolean registerEnabled = false;
    public static boolean resetEnabled = false;

    static {
        // Group names registered here match the case labels in addToCategory; a new group must be
        // added in both places to be reachable by name and through setThemeValue.
        themeGroups.put("login", loginItems);
        themeGroups.put("register", registerItems);
        themeGroups.put("reset", resetItems);
        themeGroups.put("msg", msgItems);
        themeGroups.put("toolbar", toolbarItems);
        themeGroups.put("service", serviceItems);
        themeGroups.put("selectCountry", selectCountryItems);
        themeGroups.put("app", appItems);
    }

    /**
     * 向list中添加属性值
     * key的格式为  group名字_属性名称
     */
    public static void setThemeValue(String key, int value) {
        // Example: key "login_textColor" with value 5 splits into "login" and "textColor" and
        // appends {textColor=5} to loginItems. A key without an underscore makes getValueSuffix
        // throw ArrayIndexOutOfBoundsException.
        addToCategory(getValuePrefix(key), getValueSuffix(key), value);
    }

    private static String getValueSuffix(String key) {
        // Only the second part is kept, so "a_b_c" yields "b" and any further parts are dropped.
        return key.split("_")[1];
    }

    private static String getValuePrefix(String key) {
        return key.split("_")[0];
    }

    /**
     * 根据group的前缀，将名为suffix、值为value的属性添加到对应的list中
     */
    public static void addToCategory(String prefix, String suffix, int value) {
        // Unknown prefixes reach default and the value is dropped without notice; a null prefix
        // throws NullPointerException in the switch.
        switch (prefix) {
            case "login":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    loginItems.add(item);
                }
                break;
            case "register":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    registerItems.add(item);
                }
                break;
            case "reset":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    resetItems.add(item);
                }
                break;
            case "msg":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    msgItems.add(item);
                }
                break;
            case "toolbar":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    toolbarItems.add(item);
                }
                break;
            case "service":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    serviceItems.add(item);
                }
                break;
            case "selectCountry":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    selectCountryItems.add(item);
                }
                break;
            case "app":
                for (HashMap item : buildThemeItem(suffix, value)) {
                    appItems.add(item);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns a list holding at most one map, keyed by the attribute name itself; an unrecognized
     * name gives an empty list, so the loops in addToCategory add nothing.
     */
    public static ArrayList<HashMap> buildThemeItem(String key, int value) {
        ArrayList<HashMap> ans = new ArrayList<>();
        // The seven accepted names are textColor, unableTextColor, backgroundColor, background,
        // logo, selectIndexColor and textSize, matched case-sensitively; a null key throws here.
        if (key.equals("textColor")) {
            HashMap item = new HashMap();
            item.put("textColor", value);
            ans.add(item);
        } else if (key.equals("unableTextColor")) {
            HashMap item = new HashMap();
            item.put("unableTextColor", value);
            ans.add(item);
        } else if (key.equals("backgroundColor")) {
            HashMap item = new HashMap();
            item.put("backgroundColor", value);
            ans.add(item);
        } else if (key.equals("background")) {
            HashMap item = new HashMap();
            item.put("background", value);
            ans.add(item);
        } else if (key.equals("logo")) {
            HashMap item = new HashMap();
            item.put("logo", value);
            ans.add(item);
        } else if (key.equals("selectIndexColor")) {
            HashMap item = new HashMap();
            item.put("selectIndexColor", value);
            ans.add(item);
        } else if (key.equals("textSize")) {
            HashMap item = new HashMap();
            item.put("textSize", value);
            ans.add(item);
        }

        return ans;
    }


}
