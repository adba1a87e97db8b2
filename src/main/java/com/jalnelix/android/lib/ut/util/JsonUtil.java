/*
 * Turns JSON text into an instance of clazz with fastjson. It returns the text unchanged when
 * clazz is String, and null when parsing throws.
 */
package com.jalnelix.android.lib.ut.util;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.ut.WDUT;

public class JsonUtil {

    public static <T> T parse(String text, Class<T> clazz) {
        T t = null;
        try {
            if (clazz.equals(String.class)) {
                t = (T) text;
            } else {
                t = JSON.parseObject(text, clazz);
            }
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return t;
    }
}
