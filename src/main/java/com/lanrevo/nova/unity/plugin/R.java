package com.lanrevo.nova.unity.plugin;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int jpush_btn_bg_green_playable = 2131230966;
        public static int jpush_ic_action_cancle = 2131230967;
        public static int jpush_ic_action_close = 2131230968;
        public static int jpush_ic_action_close2 = 2131230969;
        public static int jpush_ic_richpush_actionbar_back = 2131230970;
        public static int jpush_ic_richpush_actionbar_divider = 2131230971;
        public static int jpush_richpush_btn_selector = 2131230972;
        public static int jpush_richpush_progressbar = 2131230973;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionbarLayoutId = 2131296327;
        public static int banner_body = 2131296577;
        public static int banner_content_root = 2131296578;
        public static int banner_image = 2131296579;
        public static int banner_image_only = 2131296580;
        public static int banner_root = 2131296581;
        public static int banner_text_container = 2131296582;
        public static int banner_title = 2131296583;
        public static int download_success_size = 2131296698;
        public static int imgRichpushBtnBack = 2131296782;
        public static int imgView = 2131296783;
        public static int jad_action = 2131296792;
        public static int jad_desc = 2131296793;
        public static int jad_download_size = 2131296794;
        public static int jad_download_status = 2131296795;
        public static int jad_download_success = 2131296796;
        public static int jad_download_success_status = 2131296797;
        public static int jad_download_text = 2131296798;
        public static int jad_icon = 2131296799;
        public static int jad_root_view = 2131296800;
        public static int layout_version_2 = 2131296806;
        public static int popLayoutId = 2131296929;
        public static int pushPrograssBar = 2131296939;
        public static int push_notification_banner_icon = 2131296940;
        public static int push_notification_banner_img = 2131296941;
        public static int push_notification_banner_layout = 2131296942;
        public static int push_notification_big_icon = 2131296943;
        public static int push_notification_content = 2131296944;
        public static int push_notification_content_one_line = 2131296945;
        public static int push_notification_date = 2131296946;
        public static int push_notification_dot = 2131296947;
        public static int push_notification_fb_content = 2131296948;
        public static int push_notification_fb_content_no_like1 = 2131296949;
        public static int push_notification_fb_content_no_like2 = 2131296950;
        public static int push_notification_fb_content_no_like3 = 2131296951;
        public static int push_notification_fb_content_no_like4 = 2131296952;
        public static int push_notification_for_bottom_margin = 2131296953;
        public static int push_notification_header_expand = 2131296954;
        public static int push_notification_header_neg_fb = 2131296955;
        public static int push_notification_layout_lefttop = 2131296956;
        public static int push_notification_layout_time = 2131296957;
        public static int push_notification_main_layout = 2131296958;
        public static int push_notification_null = 2131296959;
        public static int push_notification_small_icon = 2131296960;
        public static int push_notification_style_1 = 2131296961;
        public static int push_notification_style_1_banner_icon = 2131296962;
        public static int push_notification_style_1_big_icon = 2131296963;
        public static int push_notification_style_1_content = 2131296964;
        public static int push_notification_style_1_date = 2131296965;
        public static int push_notification_style_1_main_layout = 2131296966;
        public static int push_notification_style_1_title = 2131296967;
        public static int push_notification_style_default = 2131296968;
        public static int push_notification_sub_title = 2131296969;
        public static int push_notification_title = 2131296970;
        public static int push_root_view = 2131296971;
        public static int rlRichpushTitleBar = 2131296983;
        public static int tvRichpushTitle = 2131297115;
        public static int v = 2131297200;
        public static int v21 = 2131297201;
        public static int wvPopwin = 2131297219;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131820707;
        public static int jg_channel_name_p_default = 2131820801;
        public static int jg_channel_name_p_high = 2131820802;
        public static int jg_channel_name_p_low = 2131820803;
        public static int jg_channel_name_p_min = 2131820804;

        private string() {
        }
    }

    public static final class layout {
        public static int jpush_inapp_banner = 2131493026;
        public static int jpush_popwin_layout = 2131493027;
        public static int jpush_webview_layout = 2131493028;
        public static int push_download_notification_layout = 2131493115;
        public static int push_notification = 2131493116;
        public static int push_notification_large = 2131493117;
        public static int push_notification_middle = 2131493118;

        private layout() {
        }
    }

    public static final class style {
        public static int JPushTheme = 2131886360;
        public static int MyDialogStyle = 2131886380;

        private style() {
        }
    }

    public static final class xml {
        public static int jpush_file_paths = 2132017159;

        private xml() {
        }
    }
}
