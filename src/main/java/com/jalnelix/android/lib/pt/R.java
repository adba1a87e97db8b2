package com.jalnelix.android.lib.pt;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f09003c;

        public static final int wdpt_version = 0x7f0900af;
    }


    public static final class integer {
        public static final int block_canary_max_stored_count = 0x7f0e0004;
    }

}
