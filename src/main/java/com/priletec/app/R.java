package com.priletec.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131099682;
        public static int near_brand = 2131099857;
        public static int near_brand_dark = 2131099858;
        public static int purple_200 = 2131099887;
        public static int purple_500 = 2131099888;
        public static int purple_700 = 2131099889;
        public static int teal_200 = 2131100247;
        public static int teal_700 = 2131100248;
        public static int white = 2131100255;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131230932;
        public static int ic_launcher_foreground = 2131230933;
        public static int ic_launcher_monochrome = 2131230934;
        public static int ic_stat_near = 2131230939;
        public static int navinews_demo_alert = 2131230962;
        public static int navinews_demo_share = 2131230963;
        public static int near_coin = 2131230964;
        public static int near_launcher_fg = 2131230965;
        public static int near_logo = 2131230966;
        public static int placeholder_news1 = 2131230980;
        public static int placeholder_news2 = 2131230981;
        public static int placeholder_news3 = 2131230982;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886110;
        public static int default_web_client_id = 2131886152;
        public static int gcm_defaultSenderId = 2131886223;
        public static int google_api_key = 2131886227;
        public static int google_app_id = 2131886228;
        public static int google_crash_reporting_api_key = 2131886229;
        public static int google_storage_bucket = 2131886230;
        public static int project_id = 2131886366;
    }

    public static final class style {
        private style() {}

        public static int Theme_Near = 2131952128;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082690;
        public static int file_paths = 2132082691;
    }
}
