/*
 * Exposes the fuzzy-pinyin rules as models for a settings screen. Base rules always come back
 * enabled, and each toggleable pair carries its saved switch, which defaults to off. Toggling
 * updates the model in place and stores the switch under the pair's label, so the label doubles as
 * the preference key.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊拼音：每条规则是 Rime speller/algebra 的一段（YAML 列表项）。基础规则总是生效，
 * 普通规则（声母、韵母的模糊对）由用户逐条开关，开关状态存在本地，下次部署输入法时生效。
 */
public class FuzzinessManager {

    private static final String PREFS = "ime_fuzziness";

    /**
     * Each entry is one YAML list item ending in a newline, so entries can be joined one after
     * another into a list.
     */
    private static final String[] BASE_RULES = {
            "- erase/^xx$/\n",
            "- abbrev/^([a-z]).+$/$1/\n",
            "- abbrev/^([zcs]h).+$/$1/\n",
    };

    /**
     * Rows are {label, rules}, and each pair derives both ways: with z=zh, "zi" also spells "zhi"
     * and "zhi" also spells "zi", while the [^h] keeps "zhi" from becoming "zhhi".
     */
    private static final String[][] NORMAL_RULES = {
            {"z=zh", "- derive/^z([^h])/zh$1/\n- derive/^zh/z/\n"},
            {"c=ch", "- derive/^c([^h])/ch$1/\n- derive/^ch/c/\n"},
            {"s=sh", "- derive/^s([^h])/sh$1/\n- derive/^sh/s/\n"},
            {"n=l", "- derive/^n/l/\n- derive/^l/n/\n"},
            {"f=h", "- derive/^f/h/\n- derive/^h/f/\n"},
            {"r=l", "- derive/^r/l/\n- derive/^l/r/\n"},
            {"an=ang", "- derive/an$/ang/\n- derive/ang$/an/\n"},
            {"en=eng", "- derive/en$/eng/\n- derive/eng$/en/\n"},
            {"in=ing", "- derive/in$/ing/\n- derive/ing$/in/\n"},
    };

    public static class FuzzinessModel {
        public String label;
        public String value;
        public boolean enable;

        FuzzinessModel(String label, String value, boolean enable) {
            this.label = label;
            this.value = value;
            this.enable = enable;
        }
    }

    public static List<FuzzinessModel> getBaseModels(Context context) {
        List<FuzzinessModel> models = new ArrayList<>();
        for (String rule : BASE_RULES) {
            models.add(new FuzzinessModel("", rule, true));
        }
        return models;
    }

    /**
     * 可开关的模糊对，带当前开关状态（默认关）
     */
    public static List<FuzzinessModel> getNormalModels(Context context) {
        SharedPreferences prefs = prefs(context);
        List<FuzzinessModel> models = new ArrayList<>();
        for (String[] rule : NORMAL_RULES) {
            // The label is the key, so a pair never switched reads as false.
            models.add(new FuzzinessModel(rule[0], rule[1], prefs.getBoolean(rule[0], false)));
        }
        return models;
    }

    public static void enableModel(Context context, FuzzinessModel model) {
        setEnabled(context, model, true);
    }

    public static void disableModel(Context context, FuzzinessModel model) {
        setEnabled(context, model, false);
    }

    private static void setEnabled(Context context, FuzzinessModel model, boolean enable) {
        model.enable = enable;
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so an immediate read in this process already sees the new value.
        prefs(context).edit().putBoolean(model.label, enable).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
