package com.jalnelix.sword.common.util.reply.model;

import io.realm.RealmObject;

/**
 * Realm-persisted pinyin entry. It stores a usage frequency and a length alongside the pinyin
 * text.
 */
public class PinyinModel extends RealmObject {

    public long id;

    public String pinyin;  // 拼音

    public long frequency;

    public int length;

    /**
     * Reads through the getters rather than the fields, so the output reflects stored values when
     * the object is Realm-managed.
     */
    @Override
    public String toString() {
        return "PinyinModel{" +
                "id=" + getId() +
                ", pinyin='" + getPinyin() + '\'' +
                ", frequency=" + getFrequency() +
                ", length=" + getLength() +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setLength(int length) {
        this.length = length;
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

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public int getLength() {
        return length;
    }

    public long getFrequency() {
        return frequency;
    }
}
