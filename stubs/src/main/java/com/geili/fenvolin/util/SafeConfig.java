/*
 * Stand-in for the geili security SDK's configuration (not to be had): the number of the security
 * configuration that SafeUtil's request cipher works with; 0 means not yet set.
 */
package com.geili.fenvolin.util;

public class SafeConfig {

    private static volatile int configId;

    public static int getConfigId() {
        return configId;
    }

    public static void setConfigId(int id) {
        configId = id;
    }
}
