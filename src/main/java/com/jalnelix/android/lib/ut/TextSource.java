/*
 * Single-method interface whose implementers return a text string.
 */
package com.jalnelix.android.lib.ut;

/**
 * 获取控件文本信息
 */
public interface TextSource {

    String getText();

}
