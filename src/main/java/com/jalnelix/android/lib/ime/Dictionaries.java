/*
 * Walks the pinyin and T9 tables of PinyinT9Table in iteration order and hands each entry to a
 * caller's consumer along with its index.
 */
package com.jalnelix.android.lib.ime;

import com.jalnelix.android.lib.ime.t9.Pinyin;
import com.jalnelix.android.lib.ime.t9.PinyinT9Table;
import com.jalnelix.android.lib.ime.t9.T9;

public class Dictionaries {

    public interface IndexedConsumer<T> {
        void accept(int index, T entity);
    }

    public static void forEachPinyin(IndexedConsumer<Pinyin> consumer) {
        if (consumer != null){
            // Indexes are 1-based, so the first entry arrives as 1. A null consumer makes the call
            // do nothing.
            int index = 1;
            for (Pinyin pinyin : PinyinT9Table.pinyins) {
                consumer.accept(index, pinyin);
                index ++;
            }
        }
    }

    public static void forEachT9(IndexedConsumer<T9> consumer) {
        if (consumer != null){
            int index = 1;
            for (T9 t9 : PinyinT9Table.t9Entries) {
                consumer.accept(index, t9);
                index ++;
            }
        }
    }

}
