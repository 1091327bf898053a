package com.game;

public final class R {
    private R() {
    }

    public static final class string {
        public static int facebook_app_id = 2131624122;
        public static int facebook_client_token = 2131624123;
        public static int fb_login_protocol_scheme = 2131624127;
        public static int appsflyer_id = 2131624067;
        public static int thinkdata_app_id = 2131624180;

        private string() {
        }
    }
}
