/*
 * Keeps a process-wide map from a source key to an ActionTarget holding a WeChat app id and a QQ
 * app id, filled through register.
 */
package com.jalnelix.login.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Target Registry类
 */

public class ActionRegistry {
    /**
     * Stays null until the first register call.
     */
    public static Map<String, ActionTarget> targets;
    public static void register(String source, ActionTarget target) {
        // Lazy creation of the map on the first register; a later register with the same source
        // replaces the earlier target.
        if (targets == null){
            targets = new HashMap<>();
        }

        targets.put(source, target);
    }

    public static class ActionTarget {
        public String wxAppId;
        public String qqAppId;
        public ActionTarget() {
            // Defaults both app ids to empty strings rather than null.
            this("", "");
        }
        public ActionTarget(String wxAppId, String qqAppId) {
            this.wxAppId = wxAppId;
            this.qqAppId = qqAppId;
        }
    }
}
