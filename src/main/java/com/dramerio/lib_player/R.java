package com.dramerio.lib_player;

public final class R {
    private R() {}

    public static final class anim {
        public static final int c4player_anim_rotate_video_loading = 2130837528;

        private anim() {}
    }

    public static final class drawable {
        public static final int c4player_icon_load_encrypt_voide = 2131165295;
        public static final int c4player_icon_load_noonline = 2131165296;
        public static final int c4player_icon_load_video_failed = 2131165297;
        public static final int c4player_icon_loading_progressbar = 2131165298;
        public static final int player_v3_seekbar_line = 2131165463;

        private drawable() {}
    }

    public static final class id {
        public static final int c4player_iv_store_videoplay_loading_animation = 2131230828;
        public static final int c4player_loading_back = 2131230829;
        public static final int c4player_tv_store_videoplay_loading_info = 2131230831;
        public static final int c4player_tv_store_videoplay_loading_progress = 2131230832;

        private id() {}
    }

    public static final class layout {
        public static final int c4player_layout_video_play_view_loading = 2131427381;

        private layout() {}
    }
}
