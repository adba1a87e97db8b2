/*
 * Holds static switches for the local cache. Only isLocalEnabled is exposed, and its flag starts
 * true, so DefaultResourceMatcher tries local files unless the flag is changed.
 */
package com.qualator.phoenix.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地开关,local 开关，verify 开关
 */
public class LocalModeSwitch {
    private static final List<String> pathList = new ArrayList<>();
    private static boolean localEnabled=true;
    private static boolean verifyEnabled=true;

    public static boolean isLocalEnabled() {
        return localEnabled;
    }
}
