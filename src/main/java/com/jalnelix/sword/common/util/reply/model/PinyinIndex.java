package com.jalnelix.sword.common.util.reply.model;

import io.realm.RealmObject;

/**
 * Realm row for one pinyin, holding its initial and an integer priority.
 */
public class PinyinIndex extends RealmObject {

    public long id;

    public String pinyin;

    public int priority;

    public String initial;

    public long getId() {
        return id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    public int getPriority() {
        return priority;
    }
}
