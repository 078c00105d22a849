package com.torsavia.splashbanner2s;

public final class R {

    public static final class color {
        public static final int green = 2131165207;
        public static final int green_light = 2131165208;
    }

    public static final class drawable {
        public static final int btn_green = 2130837512;
        public static final int default_banner2 = 2130837587;
        public static final int gradient_grey = 2130837593;
        public static final int gradient_grey_i = 2130837594;
        public static final int gradient_grey_n = 2130837595;
        public static final int gradient_red = 2130837596;
        public static final int gradient_red_i = 2130837597;
        public static final int gradient_red_n = 2130837598;
    }

    public static final class id {
        public static final int banner_btn_close = 2131230799;
        public static final int banner_btn_download = 2131230798;
        public static final int banner_iv = 2131230797;
    }

    public static final class layout {
        public static final int dialog_splash_banner = 2130903050;
    }

    public static final class string {
        public static final int app_name = 2131099680;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034117;
        public static final int AppTheme = 2131034118;
        public static final int dialog_theme = 2131034119;
    }
}
