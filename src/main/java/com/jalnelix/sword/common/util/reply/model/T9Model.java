package com.jalnelix.sword.common.util.reply.model;

import io.realm.RealmObject;

/**
 * Realm row that links a T9 key string to a pinyin, with a usage frequency.
 */
public class T9Model extends RealmObject {

    public long id;

    public String t9;         // T9

    public String pinyin;

    public long frequency;

    /**
     * Goes through the getters, like PinyinModel, so managed instances print their stored values.
     */
    @Override
    public String toString() {
        return "T9Model{" +
                "id=" + getId() +
                ", t9='" + getT9() + '\'' +
                ", pinyin='" + getPinyin() + '\'' +
                ", frequency=" + getFrequency() +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setT9(String t9) {
        this.t9 = t9;
    }

    public String getT9() {
        return t9;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public long getFrequency() {
        return frequency;
    }

    public String getPinyin () {
        return pinyin;
    }
}
