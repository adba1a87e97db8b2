/*
 * Flags nine-key input that holds any character outside the digits 2 to 9, such as "23a" or "21".
 */
package com.jalnelix.sword.common.util;

/**
 * 输入文本的检查
 */
public class TextChecks {

    /**
     * 九宫格拼音只能按数字键 2-9 查找，含其他字符的输入查不到
     */
    public static boolean isUnsearchable(String keys) {
        // Empty input passes as searchable, and null throws NullPointerException.
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c < '2' || c > '9') {
                return true;
            }
        }
        return false;
    }
}
