/*
 * Contract for looking up a T9 key string from a pinyin spelling and for clearing the pinyin data.
 */
package com.jalnelix.sword.common.util.imedb;

/**
 * 拼音查询的数据库存储接口
 */

interface PinyinLookup<PINYIN, T9> {

    String getT9ByPinyin(String pinyin);

    void clearPinyin();
}
