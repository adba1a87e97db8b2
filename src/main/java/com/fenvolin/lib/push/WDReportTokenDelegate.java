/*
 * A base TokenReportCallback that holds a context and a token map, and defines UserScene, the
 * numeric codes for the user's situation when tokens are reported.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.annotation.Export;

import java.util.HashMap;
import java.util.Map;

@Export
public abstract class WDReportTokenDelegate implements TokenReportCallback {

    private static Logger logger = LoggerFactory.create("push");

    private Context context;
    /**
     * Static, so every instance and subclass shares one map.
     */
    private static Map<String, String> tokenCache = new HashMap<String, String>();

    public WDReportTokenDelegate(Context ctx) {
        this.context = ctx;
    }

    /**
     * 用户场景
     */
    @Export
    public static enum UserScene {

        /**
         * 注册场景
         */
        Register(1),
        /**
         * 登录场景
         */
        Login(2),

        /**
         * 普通
         */
        Normal(3),
        /**
         * 登出场景
         */
        Logout(4);
        /**
         * The initial value 2 is always replaced by the constructor argument. toString returns
         * that number as text, e.g. Logout gives "4".
         */
        private int mStatus = 2;

        UserScene(int status) {
            this.mStatus = status;
        }

        public int getStatus() {
            return this.mStatus;
        }

        public String toString() {
            return "" + mStatus;
        }
    }
}
