package com.hy.changxianandroidsdk;

public final class R {
    public static final class anim {
        public static final int loading_rotate=0x7f040000;
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int loading_asset=0x7f020009;
        public static final int loading_circular=0x7f02000a;
        public static final int download_icon=0x7f020006;
        public static final int exit_icon=0x7f020007;
        public static final int quality_icon=0x7f02000b;
    }
    public static final class id {
        public static final int loading_asset=0x7f0b0005;
        public static final int shutter_progressbar=0x7f0b0006;
        public static final int shutter_container=0x7f0b0004;
        public static final int float_container=0x7f0b0007;
        public static final int preview_root=0x7f0b0002;
        public static final int video_view=0x7f0b0003;
        public static final int tv_debug=0x7f0b0012;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int activity_preview=0x7f030000;
        public static final int hud_item=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f07000f;
        public static final int cancel=0x7f070010;
        public static final int cannot_download_tips=0x7f070011;
        public static final int download_tips=0x7f070012;
        public static final int downloading_tips=0x7f070013;
        public static final int error_data_failed=0x7f070014;
        public static final int error_network=0x7f070015;
        public static final int error_no_device=0x7f070016;
        public static final int exit_preview=0x7f070017;
        public static final int go_on=0x7f070019;
        public static final int load_error=0x7f07001a;
        public static final int loading=0x7f07001b;
        public static final int ok=0x7f07001c;
        public static final int tips=0x7f07001d;
        public static final int tips_mobile_network=0x7f07001e;
    }
    public static final class style {
    }
    public static final class styleable {
    }
}
