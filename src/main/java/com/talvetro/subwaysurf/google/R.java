package com.talvetro.subwaysurf.google;

public final class R {

    public static final class attr {

        public static final int djmax = 0x7f010005;

        public static final int djroundColor = 0x7f010000;

        public static final int djroundProgressColor = 0x7f010001;

        public static final int djroundWidth = 0x7f010002;

        public static final int djstyle = 0x7f010007;

        public static final int djtextColor = 0x7f010003;

        public static final int djtextIsDisplayable = 0x7f010006;

        public static final int djtextSize = 0x7f010004;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f090000;

        public static final int activity_vertical_margin = 0x7f090001;
    }

    public static final class drawable {

        public static final int app_icon = 0x7f020000;

        public static final int dj_audio_off = 0x7f020001;

        public static final int dj_audio_on = 0x7f020002;

        public static final int dj_close = 0x7f020003;

        public static final int dj_line = 0x7f020004;

        public static final int dj_net_error = 0x7f020005;

        public static final int download_icon = 0x7f020006;

        public static final int exit_icon = 0x7f020007;

        public static final int ic_launcher = 0x7f020008;

        public static final int loading_asset = 0x7f020009;

        public static final int loading_circular = 0x7f02000a;

        public static final int quality_icon = 0x7f02000b;

        public static final int splashscreen = 0x7f02000c;
    }

    public static final class id {

        public static final int FILL = 0x7f0b0000;

        public static final int STROKE = 0x7f0b0001;

        public static final int float_container = 0x7f0b0007;

        public static final int iv_close = 0x7f0b000d;

        public static final int ll_net_error = 0x7f0b0010;

        public static final int loading_asset = 0x7f0b0005;

        public static final int mute = 0x7f0b000c;

        public static final int pb_loading = 0x7f0b000b;

        public static final int preview_root = 0x7f0b0002;

        public static final int rl_video = 0x7f0b0009;

        public static final int shutter_container = 0x7f0b0004;

        public static final int shutter_progressbar = 0x7f0b0006;

        public static final int surfaceView = 0x7f0b000a;

        public static final int tv_debug = 0x7f0b0012;

        public static final int tv_net_error = 0x7f0b0011;

        public static final int tv_skip = 0x7f0b000e;

        public static final int video_view = 0x7f0b0003;

        public static final int vpb_progress = 0x7f0b000f;

        public static final int wv_web = 0x7f0b0008;
    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f0a0000;
    }

    public static final class layout {

        public static final int activity_preview = 0x7f030000;

        public static final int dj_dianview = 0x7f030001;

        public static final int hud_item = 0x7f030002;
    }

    public static final class raw {

        public static final int cpush = 0x7f060000;
    }

    public static final class string {

        public static final int app_id = 0x7f07000e;

        public static final int app_name = 0x7f07000f;

        public static final int cancel = 0x7f070010;

        public static final int cannot_download_tips = 0x7f070011;

        public static final int down_app_toast_msg = 0x7f070000;

        public static final int down_failed_msg = 0x7f070001;

        public static final int down_finished_msg = 0x7f070002;

        public static final int down_londing_msg = 0x7f070003;

        public static final int down_pregress_msg = 0x7f070004;

        public static final int download_tips = 0x7f070012;

        public static final int downloading_tips = 0x7f070013;

        public static final int error_data_failed = 0x7f070014;

        public static final int error_network = 0x7f070015;

        public static final int error_no_device = 0x7f070016;

        public static final int exit_preview = 0x7f070017;

        public static final int facebook_app_id = 0x7f070018;

        public static final int go_on = 0x7f070019;

        public static final int load_error = 0x7f07001a;

        public static final int loading = 0x7f07001b;

        public static final int ok = 0x7f07001c;

        public static final int pc_dialog_cancel_msg = 0x7f070005;

        public static final int pc_dialog_ok_msg = 0x7f070006;

        public static final int pc_dialog_video_close_msg = 0x7f070007;

        public static final int pc_toast_cannot_network_msg = 0x7f070008;

        public static final int pc_toast_no_network_msg = 0x7f070009;

        public static final int pc_video_close_msg = 0x7f07000a;

        public static final int pc_video_details_msg = 0x7f07000b;

        public static final int pc_video_down_time_msg = 0x7f07000c;

        public static final int tips = 0x7f07001d;

        public static final int tips_mobile_network = 0x7f07001e;

        public static final int web_reload_msg = 0x7f07000d;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f080000;

        public static final int AppTheme = 0x7f080002;

        public static final int UnityThemeSelector = 0x7f080001;
    }

    public static final class styleable {

        public static final int[] DJVideoProgressBar = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };

        public static final int DJVideoProgressBar_djmax = 5;

        public static final int DJVideoProgressBar_djroundColor = 0;

        public static final int DJVideoProgressBar_djroundProgressColor = 1;

        public static final int DJVideoProgressBar_djroundWidth = 2;

        public static final int DJVideoProgressBar_djstyle = 7;

        public static final int DJVideoProgressBar_djtextColor = 3;

        public static final int DJVideoProgressBar_djtextIsDisplayable = 6;

        public static final int DJVideoProgressBar_djtextSize = 4;
    }

    public static final class xml {

        public static final int provider_paths = 0x7f050000;
    }
}
