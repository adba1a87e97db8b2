package com.jalnelix.android.lib.ime.t9;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class T9 implements Serializable {

    public String t9;
    public String pinyin;
    public long frequency;

    public T9() {
    }

    public T9(String t9, String pinyin, long frequency) {
        this.t9 = t9;
        this.pinyin = pinyin;
        this.frequency = frequency;
    }

}
