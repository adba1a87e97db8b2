/*
 * Defines a single-method contract for deciding whether a given string passes a check.
 */
package com.jalnelix.android.lib.ime;

/**
 * 字符串检查接口
 */
public interface StringChecker {
    public boolean check(String s);
}
