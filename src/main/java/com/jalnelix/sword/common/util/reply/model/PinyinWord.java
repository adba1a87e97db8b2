package com.jalnelix.sword.common.util.reply.model;

import io.realm.RealmObject;

/**
 * Realm-persisted word row. id has a getter but no setter here, so it is only written through the
 * field.
 */
public class PinyinWord extends RealmObject {

    public long id;

    public String word;


    public long getId() {
        return id;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
