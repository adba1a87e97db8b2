package com.jalnelix.android.lib.icon.toolbar;

public final class R {
    public static final class drawable {
        public static final int grid_activity = 2130837651;
        public static final int grid_address = 2130837652;
        public static final int grid_adjust_height = 2130837653;
        public static final int grid_adjust_sound = 2130837654;
        public static final int grid_album = 2130837655;
        public static final int grid_fast_order = 2130837656;
        public static final int grid_feedback = 2130837657;
        public static final int grid_goods = 2130837658;
        public static final int grid_keyboard = 2130837659;
        public static final int grid_message = 2130837660;
        public static final int grid_open_qualator = 2130837661;
        public static final int grid_order = 2130837662;
        public static final int grid_recommend = 2130837663;
        public static final int grid_search = 2130837664;
        public static final int grid_setting = 2130837665;
        public static final int grid_shop_category = 2130837666;
        public static final int grid_shop_diaries = 2130837667;
        public static final int grid_supply = 2130837668;
        public static final int grid_useful_word = 2130837669;
        public static final int grid_wechat_collection = 2130837670;
        public static final int toolbar_activity = 2130839046;
        public static final int toolbar_address = 2130839047;
        public static final int toolbar_album = 2130839048;
        public static final int toolbar_fast_order = 2130839049;
        public static final int toolbar_goods = 2130839050;
        public static final int toolbar_keyboard = 2130839051;
        public static final int toolbar_message = 2130839052;
        public static final int toolbar_order = 2130839053;
        public static final int toolbar_search = 2130839054;
        public static final int toolbar_shop_category = 2130839055;
        public static final int toolbar_shop_diaries = 2130839056;
        public static final int toolbar_supply = 2130839057;
        public static final int toolbar_useful_word = 2130839058;
        public static final int toolbar_wechat_collection = 2130839059;
    }
}
