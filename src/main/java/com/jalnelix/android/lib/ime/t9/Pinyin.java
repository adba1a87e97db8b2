package com.jalnelix.android.lib.ime.t9;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Pinyin implements Serializable {

    public String pinyin;
    public long frequency;
    public int length;

    public Pinyin() {
    }

    public Pinyin(String pinyin, long frequency, int length) {
        this.pinyin = pinyin;
        this.frequency = frequency;
        this.length = length;
    }

    @Override
    public String toString() {
        return "Pinyin{" +
                "pinyin='" + pinyin + '\'' +
                ", frequency=" + frequency +
                ", length=" + length +
                '}';
    }
}
