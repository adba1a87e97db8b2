/*
 * Serves a fixed symbol keyboard of five tab names and five symbol pages, where page i belongs to
 * tab i. Both loaders ignore the Context and build their lists from the constants below.
 */
package com.jalnelix.android.lib.symbol;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The symbol pages and their tab names, in the same order.
 */
public class SymbolData {

    private static final String[] TABS = {"中文", "英文", "数学", "序号", "特殊"};

    /**
     * Each page is one string with symbols separated by single spaces, because loadSymbolPages
     * splits on a space; a doubled space would produce an empty symbol.
     */
    private static final String[] PAGES = {
            "， 。 ？ ！ 、 ： ； “ ” ‘ ’ （ ） 《 》 【 】 … — ～ · ￥ ＠ ＃ ％ ＆ ＊",
            ", . ? ! : ; ' \" ( ) [ ] { } < > @ # $ % & * - _ + = / \\ | ~ ^ `",
            "+ - × ÷ = ≠ ≈ ± < > ≤ ≥ % ‰ √ ∞ ∑ π ° ℃ ∠ ⊥ ∥ ∵ ∴ ∈ ∩ ∪",
            "① ② ③ ④ ⑤ ⑥ ⑦ ⑧ ⑨ ⑩ Ⅰ Ⅱ Ⅲ Ⅳ Ⅴ Ⅵ Ⅶ Ⅷ Ⅸ Ⅹ ⑴ ⑵ ⑶ ⑷ ⑸ ⑹ ⑺ ⑻",
            "★ ☆ ○ ● ◎ ◇ ◆ □ ■ △ ▲ ※ → ← ↑ ↓ ♀ ♂ ♪ ♫ ✓ ✔ ✕ ✖ ☀ ☁ ☂ ☎ ♥ ♦"
    };

    /**
     * Arrays.asList gives a fixed-size view backed by TABS, so add and remove throw and set writes
     * through to the shared array.
     */
    public static List<String> loadTabs(Context context) {
        return Arrays.asList(TABS);
    }

    public static List<List<String>> loadSymbolPages(Context context) {
        List<List<String>> pages = new ArrayList<>();
        for (String page : PAGES) {
            // Splitting the last page, for example, gives 30 entries; each inner list is again a
            // fixed-size view.
            pages.add(Arrays.asList(page.split(" ")));
        }
        return pages;
    }
}
