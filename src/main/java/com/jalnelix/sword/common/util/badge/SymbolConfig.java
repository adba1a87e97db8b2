/*
 * Stores the user's quick-symbol list as a JSON string in the "ime_symbol_config" preferences,
 * falling back to a built-in list when nothing valid is saved. Callers subscribe to changes
 * through wrapper listeners kept in a static set. The set keeps the wrappers strongly reachable,
 * since SharedPreferences holds its listeners weakly. Bracket helpers let the input service
 * auto-close a typed opening bracket and place the cursor between the pair.
 */
package com.jalnelix.sword.common.util.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jalnelix.sword.keyboard.WDIMEService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SymbolConfig {

    /**
     * Holds one wrapper per registered callback; add and remove search it by callback identity.
     */
    private static Set<SymbolPrefListener> listeners = new HashSet<>();
    /**
     * loadSymbols returns this exact instance when nothing valid is stored, so every caller shares
     * it.
     */
    private static final List<String> defaultSymbols = new ArrayList<>(Arrays.asList("，", "。", "？", "！", "/", ":", "；", "~", "*", "&", "￥"));
    /**
     * The three bracket lists are index-aligned: openBrackets[i] and closeBrackets[i] form
     * bracketPairs[i]. For example, index 0 pairs （ with ）.
     */
    private static List<String> openBrackets = new ArrayList<>();
    private static List<String> closeBrackets = new ArrayList<>();
    private static List<String> bracketPairs = new ArrayList<>();
    static {
        openBrackets.add("（");
        openBrackets.add("《");
        openBrackets.add("〈");
        openBrackets.add("［");
        openBrackets.add("｛");
        openBrackets.add("【");
        openBrackets.add("〖");
        openBrackets.add("〔");
        openBrackets.add("『");
        openBrackets.add("「");
        openBrackets.add("(");
        openBrackets.add("{");
        openBrackets.add("[");
        openBrackets.add("﹁");
        closeBrackets.add("）");
        closeBrackets.add("》");
        closeBrackets.add("〉");
        closeBrackets.add("］");
        closeBrackets.add("｝");
        closeBrackets.add("】");
        closeBrackets.add("〗");
        closeBrackets.add("〕");
        closeBrackets.add("』");
        closeBrackets.add("」");
        closeBrackets.add(")");
        closeBrackets.add("}");
        closeBrackets.add("]");
        closeBrackets.add("﹂");
        bracketPairs.add("（）");
        bracketPairs.add("《》");
        bracketPairs.add("〈〉");
        bracketPairs.add("［］");
        bracketPairs.add("｛｝");
        bracketPairs.add("【】");
        bracketPairs.add("〖〗");
        bracketPairs.add("〔〕");
        bracketPairs.add("『』");
        bracketPairs.add("「」");
        bracketPairs.add("()");
        bracketPairs.add("{}");
        bracketPairs.add("[]");
        bracketPairs.add("﹁﹂");
    }

    private static String getConfigKey() {
        return "user_config_";
    }

    public static void addSymbolListener(Context context, SymbolChangeCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("ime_symbol_config", 0);
        SymbolPrefListener existListener = null;
        Iterator<SymbolPrefListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SymbolPrefListener l = iterator.next();
            // Matching uses identity, so adding the same callback twice keeps a single registered
            // listener.
            if (l.getCallback() == callback) {
                existListener = l;
                break;
            }
        }
        if (existListener == null) {
            existListener = new SymbolPrefListener(callback);
            prefs.registerOnSharedPreferenceChangeListener(existListener);
            listeners.add(existListener);
        }
    }

    public static void removeSymbolListener(Context context, SymbolChangeCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("ime_symbol_config", 0);
        SymbolPrefListener existListener = null;
        Iterator<SymbolPrefListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SymbolPrefListener l = iterator.next();
            if (l.getCallback() == callback) {
                existListener = l;
                break;
            }
        }
        if (existListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(existListener);
            // Clearing the callback turns the wrapper into a no-op even if it still receives a
            // notification.
            existListener.setCallback(null);
            listeners.remove(existListener);
        }
    }

    public static List<String> loadSymbols(Context context) {
        List<String> result;
        try {
            SharedPreferences prefs = context.getSharedPreferences("ime_symbol_config", 0);
            String jsonStr = prefs.getString(getConfigKey(), null);
            // A missing or empty string, unparsable JSON and a null parse result all reach the
            // catch and yield the defaults.
            if (TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("symbol json == null");
            }
            result = JSON.parseObject(jsonStr, new TypeReference<List<String>>(){}.getType());
            if (result == null) {
                throw new IllegalArgumentException("symbol == null");
            }
        } catch (Exception e) {
            //不处理异常，返回默认设置
            result = getDefaultSymbols();
        }
        return result;
    }

    public static void saveSymbols(Context context, List<String> symbols) {
        if (symbols != null) {
            String jsonStr = JSON.toJSONString(symbols);
            SharedPreferences prefs = context.getSharedPreferences("ime_symbol_config", 0);
            String oldValue = prefs.getString(getConfigKey(), null);
            // The JSON is compared to the stored string so an unchanged list is not written again.
            // When it does change, clear() also removes every other key in this file.
            if (!TextUtils.equals(oldValue, jsonStr)) {
                prefs.edit().clear().putString(getConfigKey(), jsonStr).apply();
            }
        }
    }

    private static List<String> getDefaultSymbols() {
        return defaultSymbols;
    }

    // ================================== Symbol Change Callback =================================== //

    public interface SymbolChangeCallback {
        //配置发生变化回调
        void onSymbolConfigChanged();
    }

    public static class SymbolPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        SymbolChangeCallback callback;

        public SymbolPrefListener(SymbolChangeCallback callback) {
            this.callback = callback;
        }

        public SymbolChangeCallback getCallback() {
            return callback;
        }

        public void setCallback(SymbolChangeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Other keys in the file are ignored; only the symbol list key triggers the callback.
            if (TextUtils.equals(key, getConfigKey()) && callback != null) {
                callback.onSymbolConfigChanged();
            }
        }
    }

    public static void handleOpenBracket(String symbol) {
        // Only single-character symbols are handled here, so a two-character pair such as （） is
        // ignored.
        if (TextUtils.isEmpty(symbol) || symbol.length() != 1) {
            return;
        }
        if (openBrackets.contains(symbol)) {
            int index = openBrackets.indexOf(symbol);
            // The closing bracket at the same index is committed, so 《 yields 》. One DPAD_LEFT
            // then moves the cursor back before it.
            String brackets = closeBrackets.get(index);
            //补上对应的右括号，并把光标移回括号中间
            WDIMEService.getInstance().commitText(brackets);
            WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    public static void handleBracketPair(String symbol) {
        if (TextUtils.isEmpty(symbol) || symbol.length() != 2) {
            return;
        }
        // A pair inserted as one symbol, such as 【】, needs only the left move to put the cursor
        // between the two brackets.
        if (bracketPairs.contains(symbol)) {
            WDIMEService.getInstance().sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

}
