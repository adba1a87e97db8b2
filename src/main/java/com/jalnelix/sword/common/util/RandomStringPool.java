/*
 * A singleton AppIdProvider that keeps a de-duplicated list of non-empty strings and returns one
 * picked uniformly at random on each getAppId call. getInstance creates it lazily with
 * double-checked locking on the volatile field. The constructor seeds one value, so this class's
 * own methods never leave the list empty.
 */
package com.jalnelix.sword.common.util;

import com.jalnelix.android.lib.speech.iflytek.AppIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 从已配置的AppId中随机返回一个
 */

public class RandomStringPool implements AppIdProvider {

    
    private volatile static RandomStringPool instance;

    private List<String> values;
    private Random random;
    
    private RandomStringPool() {
        values = new ArrayList<>();
        random = new Random();

        addValue("YOUR_APP_ID");
    }
    
    public void addValue(String value) {
        if (value != null && value.length() != 0) {
            if (!values.contains(value)) {
                values.add(value);
            }
        }
    }

    @Override
    public String getAppId() {
        // nextInt(n) returns 0 to n-1, so with three values the index is 0, 1 or 2.
        int index = random.nextInt(values.size());
        if (index >= values.size()) {
            index = values.size() - 1;
        }
        return values.get(index);
    }

    public static RandomStringPool getInstance() {
        
        if (instance == null) {
            synchronized (RandomStringPool.class) {
                if (instance == null) {
                    instance = new RandomStringPool();
                }
            }
        }
        return instance;
    }
}
