package com.qualator.share;

public final class R {

    public static final class styleable {
        public static final int ShareView_shareview_icon = 0;
        public static final int ShareView_shareview_name = 1;
        public static final int sm_GridLayout_sharecolumns = 0;
        public static final int sm_GridLayout_sharegridSpaceDrawable = 3;
        public static final int sm_GridLayout_sharehorizontalSpace = 2;
        public static final int sm_GridLayout_shareverticalSpace = 1;
        public static final int[] ShareView = {2130772454, 2130772455};
        public static final int[] sm_GridLayout = {2130772561, 2130772562, 2130772563, 2130772564};
    }

    public static final class anim {
        public static final int sm_dialog_push_bottom_in = 2131034163;
        public static final int sm_dialog_push_bottom_out = 2131034164;
        public static final int sm_dialog_push_bottom_out_share = 2131034165;
        public static final int sm_push_bottom_in = 2131034166;
        public static final int sm_push_bottom_in_view = 2131034167;
        public static final int sm_push_bottom_out = 2131034168;
    }

    public static final class attr {
        public static final int sharecolumns = 2130772561;
        public static final int sharegridSpaceDrawable = 2130772564;
        public static final int sharehorizontalSpace = 2130772563;
        public static final int shareverticalSpace = 2130772562;
        public static final int shareview_icon = 2130772454;
        public static final int shareview_name = 2130772455;
    }

    public static final class color {
        public static final int share_dailog_background = 2131689641;
        public static final int share_dialog_transparent = 2131689642;
        public static final int share_dialog_white = 2131689643;
        public static final int share_image_bg = 2131689644;
        public static final int share_item_color = 2131689645;
        public static final int share_toast_bg_color = 2131689646;
        public static final int share_white = 2131689647;
    }

    public static final class drawable {
        public static final int module_share_ic_loading = 2130838985;
        public static final int share_cancel = 2130839013;
        public static final int share_copy_url = 2130839014;
        public static final int share_icon_copy_link = 2130839015;
        public static final int share_icon_copyurl_add_title = 2130839016;
        public static final int share_icon_qq = 2130839017;
        public static final int share_icon_qzone = 2130839018;
        public static final int share_icon_report = 2130839019;
        public static final int share_icon_save_pic = 2130839020;
        public static final int share_icon_sina = 2130839021;
        public static final int share_icon_weixin = 2130839022;
        public static final int share_icon_weixin_friend = 2130839023;
        public static final int share_qq = 2130839024;
        public static final int share_qqzone = 2130839025;
        public static final int share_qrcode = 2130839026;
        public static final int share_save_pic = 2130839027;
        public static final int share_toast_bg = 2130839028;
        public static final int share_transparent = 2130839029;
        public static final int share_type_friend_group_gray = 2130839030;
        public static final int share_type_qq_gray = 2130839031;
        public static final int share_type_qzone_gray = 2130839032;
        public static final int share_type_sina_gray = 2130839033;
        public static final int share_type_weixin_gray = 2130839034;
        public static final int share_wb = 2130839035;
        public static final int share_white_round_top = 2130839036;
        public static final int share_wx = 2130839037;
        public static final int share_wxfriend = 2130839038;
    }

    public static final class id {
        public static final int cancel = 2131820907;
        public static final int gridLayout = 2131820906;
        public static final int icon = 2131820700;
        public static final int name = 2131821120;
        public static final int title = 2131820701;
        public static final int wording = 2131820883;
    }

    public static final class layout {
        public static final int activity_share = 2130968624;
        public static final int custom_toast = 2130968633;
        public static final int share_dialog = 2130968738;
        public static final int share_dialog_wdb = 2130968739;
        public static final int share_view = 2130968740;
        public static final int share_view_wdb = 2130968741;
    }

    public static final class string {
        public static final int app_name = 2131296316;
    }

    public static final class style {
        public static final int Dialog = 2131427558;
        public static final int ShareDialogStyle = 2131427582;
        public static final int dialog_anim = 2131427771;
    }
}
