package com.example.workoutplus_tv;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099681;
        public static int white = 2131100446;

        private color() {}
    }

    public static final class drawable {
        public static int bullet_point = 2131230875;
        public static int email_white_icon = 2131230900;
        public static int globe_white_icon = 2131230980;
        public static int ic_launcher_background = 2131230993;
        public static int ic_launcher_foreground = 2131230994;
        public static int logo_full_inverse = 2131231007;
        public static int no_internet = 2131231067;
        public static int otp_background = 2131231081;
        public static int refresh_white_icon = 2131231082;
        public static int registration_page_header = 2131231083;
        public static int scan_qr = 2131231084;
        public static int scanner_image = 2131231085;
        public static int workout_plus_logo = 2131231089;

        private drawable() {}
    }

    public static final class font {
        public static int nunito_black = 2131296256;
        public static int nunito_black_italic = 2131296257;
        public static int nunito_bold = 2131296258;
        public static int nunito_bold_italic = 2131296259;
        public static int nunito_extra_bold = 2131296260;
        public static int nunito_extra_bold_italic = 2131296261;
        public static int nunito_extra_light = 2131296262;
        public static int nunito_extra_light_italic = 2131296263;
        public static int nunito_italic = 2131296264;
        public static int nunito_light = 2131296265;
        public static int nunito_light_italic = 2131296266;
        public static int nunito_medium = 2131296267;
        public static int nunito_medium_italic = 2131296268;
        public static int nunito_regular = 2131296269;
        public static int nunito_semi_bold = 2131296270;
        public static int nunito_semi_bold_italic = 2131296271;

        private font() {}
    }

    public static final class id {
        public static int ads_player = 2131361867;
        public static int cardView30 = 2131361908;
        public static int constraintLayout = 2131361934;
        public static int copyright_msg = 2131361941;
        public static int email_container = 2131361988;
        public static int email_icon = 2131361989;
        public static int email_link = 2131361990;
        public static int enter_pass_key = 2131361998;
        public static int globe_icon = 2131362080;
        public static int imageView = 2131362103;
        public static int imageView20 = 2131362104;
        public static int image_slider = 2131362105;
        public static int linearLayout = 2131362126;
        public static int login_separator = 2131362129;
        public static int logo = 2131362130;
        public static int main = 2131362133;
        public static int or_icon = 2131362232;
        public static int otp1 = 2131362233;
        public static int otp2 = 2131362234;
        public static int otp3 = 2131362235;
        public static int otp4 = 2131362236;
        public static int otp5 = 2131362237;
        public static int otp6 = 2131362238;
        public static int pass_key_container = 2131362248;
        public static int qrCodeImage = 2131362262;
        public static int qrCodeImage_bg = 2131362263;
        public static int restart_app_button = 2131362269;
        public static int scan_qr_code_msg = 2131362284;
        public static int scanner_background_image = 2131362285;
        public static int tip_1 = 2131362382;
        public static int tip_1_bullet = 2131362383;
        public static int tip_2 = 2131362384;
        public static int tip_2_bullet = 2131362385;
        public static int tip_container_1 = 2131362386;
        public static int tip_container_2 = 2131362387;
        public static int try_bullet_point_1 = 2131362406;
        public static int try_bullet_point_2 = 2131362407;
        public static int try_heading = 2131362408;
        public static int try_point_1 = 2131362409;
        public static int try_point_1_txt = 2131362410;
        public static int try_point_2 = 2131362411;
        public static int try_point_2_txt = 2131362412;
        public static int website_container = 2131362430;
        public static int website_link = 2131362431;
        public static int workout_plus_animated_logo = 2131362438;

        private id() {}
    }

    public static final class layout {
        public static int activity_ads = 2131558428;
        public static int activity_registration = 2131558429;
        public static int activity_splash = 2131558430;
        public static int modal_no_internet = 2131558480;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class raw {
        public static int app_details = 2131820544;
        public static int workout_plus_animated_logo = 2131820546;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131886110;
        public static int copyright_msg = 2131886148;
        public static int email = 2131886149;
        public static int pass_key = 2131886314;
        public static int scan_qr_code_msg = 2131886320;
        public static int website_link = 2131886328;
        public static int welcome_msg = 2131886329;
        public static int workout_plus_description = 2131886330;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int Base_Theme_WorkoutPlus_TV = 2131951737;
        public static int Theme_WorkoutPlus_TV = 2131952285;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {}
    }
}
