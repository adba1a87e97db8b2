/*
 * Single-method interface whose implementers return a name as a string.
 */
package com.jalnelix.android.lib.ut;

/**
 * 控件表示提供者
 */
public interface NameProvider {

    String getName();

}
