/* Stand-in for Tencent MTA's common utilities (not served): StatCommonHelper, by the shortened name (b = getLogger). */
package com.tencent.stat.common;

public class c {
    private static final e logger = new e("MtaSDK");

    /** getLogger */
    public static e b() {
        return logger;
    }
}
