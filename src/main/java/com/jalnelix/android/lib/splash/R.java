package com.jalnelix.android.lib.splash;

public final class R {

    public static final class id {
        public static final int default_image = 0x7f110242;
        public static final int splash_image = 0x7f110243;
    }

    public static final class layout {
        public static final int splash_layout = 0x7f0400a7;
    }

    public static final class string {
        public static final int app_name = 0x7f09003c;
        public static final int request_permission_fail = 0x7f09009e;
    }

    public static final class attr {
        public static final int default_image = 0x7f0101eb;
    }

    public static final class styleable {
        public static final int[] SplashImageView = {attr.default_image};
        public static final int SplashImageView_default_image = 0;
    }

}
