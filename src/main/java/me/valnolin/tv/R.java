package me.valnolin.tv;

public final class R {
    private R() {}

    public static final class color {
        public static int activeDotColor = 2131034139;
        public static int background = 2131034142;
        public static int black = 2131034147;
        public static int dotColor = 2131034219;
        public static int ic_launcher_background = 2131034226;
        public static int noti = 2131034881;
        public static int purple_200 = 2131034893;
        public static int purple_500 = 2131034894;
        public static int purple_700 = 2131034895;
        public static int teal_200 = 2131034908;
        public static int teal_700 = 2131034909;
        public static int white = 2131034912;

        private color() {}
    }

    public static final class dimen {
        public static int original_player_height = 2131100445;

        private dimen() {}
    }

    public static final class drawable {
        public static int arrow___left_2 = 2131165307;
        public static int arrow___right = 2131165308;
        public static int arrow___right_3 = 2131165309;
        public static int clipped_logo = 2131165320;
        public static int default_tab = 2131165340;
        public static int dots_animation = 2131165346;
        public static int gradient_background = 2131165349;
        public static int ic_backward = 2131165351;
        public static int ic_close = 2131165360;
        public static int ic_dead = 2131165361;
        public static int ic_forward = 2131165362;
        public static int ic_full = 2131165363;
        public static int ic_launcher_background = 2131165365;
        public static int ic_launcher_foreground = 2131165366;
        public static int ic_pause = 2131165374;
        public static int ic_play = 2131165375;
        public static int ic_stop = 2131165377;
        public static int image_0 = 2131165378;
        public static int image_1 = 2131165379;
        public static int image_2 = 2131165380;
        public static int image_3 = 2131165381;
        public static int image_4 = 2131165382;
        public static int noti_icon = 2131165443;
        public static int progress_dots = 2131165459;
        public static int raduis = 2131165460;
        public static int round = 2131165461;
        public static int selected_tab = 2131165462;
        public static int share_icon = 2131165463;
        public static int splash_screen = 2131165464;

        private drawable() {}
    }

    public static final class font {
        public static int alba = 2131230720;
        public static int gilroy_bold = 2131230721;
        public static int gilroy_light = 2131230722;
        public static int gilroy_regular = 2131230723;

        private font() {}
    }

    public static final class id {
        public static int alter_player = 2131296334;
        public static int back_10 = 2131296347;
        public static int back_button = 2131296348;
        public static int background_image = 2131296349;
        public static int buttonBasic = 2131296366;
        public static int buttonPremium = 2131296368;
        public static int buttonUltimate = 2131296369;
        public static int clipped_drawable = 2131296390;
        public static int controllers1 = 2131296402;
        public static int controllers2 = 2131296403;
        public static int description = 2131296420;
        public static int dots_layout = 2131296434;
        public static int exit = 2131296459;
        public static int forward_10 = 2131296477;
        public static int full_screen = 2131296480;
        public static int helper_view = 2131296491;
        public static int left_time = 2131296519;
        public static int loading_message = 2131296527;
        public static int loading_text = 2131296528;
        public static int logo = 2131296529;
        public static int main = 2131296531;
        public static int next_button = 2131296602;
        public static int perant = 2131296644;
        public static int play_pause = 2131296647;
        public static int seek_bar = 2131296688;
        public static int splashScreen = 2131296709;
        public static int start_app = 2131296724;
        public static int subtitle = 2131296732;
        public static int surfaceView = 2131296735;
        public static int swipeRefreshLayout = 2131296739;
        public static int title = 2131296773;
        public static int update_progress = 2131296795;
        public static int viewPager = 2131296798;
        public static int webView = 2131296807;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int fragment_vlc_player = 2131492912;
        public static int on_board = 2131492982;
        public static int slide = 2131492987;
        public static int splash_screen = 2131492988;
        public static int update_layout = 2131492992;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class string {
        public static int _00_00 = 2131820544;
        public static int app_name = 2131820573;
        public static int asset_statements = 2131820575;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820594;
        public static int connect_with_friends_through_honest_and_open_conversations_without_the_fear_of_judgment_share_your_thoughts_feelings_and_secrets_anonymously = 2131820613;
        public static int default_web_client_id = 2131820615;
        public static int fullscreen = 2131820625;
        public static int gcm_defaultSenderId = 2131820626;
        public static int get_started = 2131820627;
        public static int google_api_key = 2131820628;
        public static int google_app_id = 2131820629;
        public static int google_crash_reporting_api_key = 2131820630;
        public static int google_storage_bucket = 2131820631;
        public static int hello_blank_fragment = 2131820632;
        public static int image_description = 2131820635;
        public static int project_id = 2131820756;
        public static int speak_freely_be_anonymously_you = 2131820770;
        public static int todo = 2131820772;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_OnvoTv = 2131886200;
        public static int Theme_OnvoTv = 2131886715;
        public static int Theme_RemoveSplashScreenTheme = 2131886717;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;

        private xml() {}
    }
}
