/*
 * Maps toolbar item ids to their icon drawables and Chinese titles through three parallel switch
 * statements. Ids 2 to 14 and -1 have a toolbar icon, a grid icon and a title, while ids -2 to -6
 * have only a grid icon and a title. Any id without a case gets 0 from the icon lookups and an
 * empty string from getToolbarTitle, so all three switches must be updated together when an id is
 * added.
 */
package com.jalnelix.android.lib.toolbar;

import com.jalnelix.android.lib.icon.toolbar.R;

/**
 * 工具栏相关资源
 */
public class ToolbarResources {

    /**
     * Returns 0 for ids outside 2–14 and -1, including -2 to -6, which appear only in the grid.
     * For example, getToolbarIcon(-2) is 0 while getGridIcon(-2) is grid_adjust_height.
     */
    public static int getToolbarIcon(int id){
        int resId = 0;

        switch (id){
            // Id -1 is the keyboard settings entry, titled "键盘设置".
            case -1:
                resId = R.drawable.toolbar_keyboard;
                break;
            case 3:
                resId = R.drawable.toolbar_goods;
                break;
            case 2:
                resId = R.drawable.toolbar_shop_category;
                break;
            case 4:
                resId = R.drawable.toolbar_useful_word;
                break;
            case 5:
                resId = R.drawable.toolbar_album;
                break;
            case 6:
                resId = R.drawable.toolbar_search;
                break;
            case 8:
                resId = R.drawable.toolbar_fast_order;
                break;
            case 9:
                resId = R.drawable.toolbar_order;
                break;
            case 10:
                resId = R.drawable.toolbar_activity;
                break;
            case 11:
                resId = R.drawable.toolbar_supply;
                break;
            case 12:
                resId = R.drawable.toolbar_address;
                break;
            case 13:
                resId = R.drawable.toolbar_shop_diaries;
                break;
            case 14:
                resId = R.drawable.toolbar_wechat_collection;
                break;
            // Case order has no effect on the lookup; 7 is simply listed last.
            case 7:
                resId = R.drawable.toolbar_message;
                break;
        }

        // Android never assigns resource id 0, so 0 serves as the not-found value.
        return resId;
    }

    /**
     * Covers every toolbar id plus the negative settings ids -2 to -6. Unlisted ids such as 1 or
     * 15 return 0 rather than a drawable id.
     */
    public static int getGridIcon(int id){
        int resId = 0;

        switch (id){
            case -1:
                resId = R.drawable.grid_keyboard;
                break;
            case 3:
                resId = R.drawable.grid_goods;
                break;
            case 2:
                resId = R.drawable.grid_shop_category;
                break;
            case 4:
                resId = R.drawable.grid_useful_word;
                break;
            case 5:
                resId = R.drawable.grid_album;
                break;
            case 6:
                resId = R.drawable.grid_search;
                break;
            case 8:
                resId = R.drawable.grid_fast_order;
                break;
            case 9:
                resId = R.drawable.grid_order;
                break;
            case 10:
                resId = R.drawable.grid_activity;
                break;
            case 11:
                resId = R.drawable.grid_supply;
                break;
            case 12:
                resId = R.drawable.grid_address;
                break;
            case 13:
                resId = R.drawable.grid_shop_diaries;
                break;
            case 14:
                resId = R.drawable.grid_wechat_collection;
                break;
            case 7:
                resId = R.drawable.grid_message;
                break;
            // Ids -2 to -6 exist only here and in getToolbarTitle.
            case -2:
                resId = R.drawable.grid_adjust_height;
                break;
            case -3:
                resId = R.drawable.grid_adjust_sound;
                break;
            case -4:
                resId = R.drawable.grid_feedback;
                break;
            case -5:
                resId = R.drawable.grid_recommend;
                break;
            case -6:
                resId = R.drawable.grid_setting;
                break;
        }

        return resId;
    }

    /**
     * Uses the same id set as getGridIcon. An unknown id returns an empty string rather than null.
     */
    public static String getToolbarTitle(int id){
        String title = "";
        switch (id){
            case -1:
                title = "键盘设置";
                break;
            case 3:
                title = "商品";
                break;
            case 2:
                title = "商铺";
                break;
            case 4:
                title = "常用语";
                break;
            case 5:
                title = "云相册";
                break;
            case 6:
                title = "搜索";
                break;
            case 8:
                title = "快速结算";
                break;
            case 9:
                title = "订单";
                break;
            case 10:
                title = "营销工具";
                break;
            case 11:
                title = "货源";
                break;
            case 12:
                title = "添加地址";
                break;
            case 13:
                title = "店长笔记";
                break;
            case 14:
                title = "微信收款";
                break;
            case 7:
                title = "消息";
                break;
            // Ids -2 to -6 name settings entries: keyboard height, key-press feedback, user
            // feedback, recommend, and toolbar customization.
            case -2:
                title = "键盘高度";
                break;
            case -3:
                title = "按键反馈";
                break;
            case -4:
                title = "意见反馈";
                break;
            case -5:
                title = "我要推荐";
                break;
            case -6:
                title = "定制工具栏";
                break;
        }

        return title;
    }
}
