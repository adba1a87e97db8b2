/*
 * Contract for the clipboard history: add text, count entries, delete one by id, or clear all.
 */
package com.jalnelix.sword.common.util.imedb;

/**
 * 剪切板的数据库存储接口
 */

public interface ClipboardStore<CLIP> {

    void addClip(String word);

    long countClips();

    void deleteById(long id);

    void clearAll();

}
