/*
 * Holds a static default tab configuration and a static map, plus the serializable types that
 * describe the tab's grid items. The fastjson annotation maps the JSON key "grids" onto girds, and
 * @Keep keeps these classes from being stripped or renamed by code shrinking.
 */
package com.jalnelix.sword.util;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDIMEConfig {
    private static TabQualatorConfig tabConfig = new TabQualatorConfig();
    private static Map<String, Object> cache = new HashMap<>();

    @Keep
    public static class TabQualatorConfig implements Serializable {
        /**
         * During fastjson parsing and writing, the JSON key is "grids" even though the field is
         * girds.
         */
        @JSONField(name = "grids")
        public List<GridItem> girds;

        @Keep
        public static class GridItem implements Serializable {
            public String title;
            public String drawable;
            public int type;

            @Override
            public String toString() {
                return "GridItem{" +
                        "title='" + title + '\'' +
                        ", drawable='" + drawable + '\'' +
                        ", type=" + type +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "TabQualatorConfig{" +
                    "girds=" + girds +
                    '}';
        }
    }
}
