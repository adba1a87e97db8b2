package com.geili.fenvolin.util;

/**
 * 请求加解密所用的安全配置编号；0 表示尚未设置
 */
public class SafeConfig {

    private static volatile int configId;

    public static int getConfigId() {
        return configId;
    }

    public static void setConfigId(int id) {
        configId = id;
    }
}
