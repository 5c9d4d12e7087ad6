package tw.com.solnotec;

public final class R {

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130903399;
        public static int metaButtonBarStyle = 2130903400;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int black_overlay = 2131034146;
        public static int blue = 2131034147;
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int grey = 2131034184;
        public static int hint_bgcolor = 2131034187;
        public static int hint_gray = 2131034188;
        public static int login_button_str = 2131034189;
        public static int menu_splite = 2131034202;
        public static int red = 2131034213;
        public static int searchbg = 2131034216;
        public static int white = 2131034229;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165302;
        public static int ic_launcher_foreground = 2131165303;
        public static int login_button_frame = 2131165304;
        public static int login_frame = 2131165305;

        private drawable() {
        }
    }

    public static final class id {
        public static int accountEditText = 2131230765;
        public static int adBGImage = 2131230788;
        public static int backImage = 2131230807;
        public static int cellBGView = 2131230829;
        public static int channelBGImage = 2131230835;
        public static int channelLinearLayout = 2131230836;
        public static int channelNameTextView = 2131230837;
        public static int channelScrollView = 2131230838;
        public static int collectView = 2131230845;
        public static int consLayout = 2131230846;
        public static int constraintLayout = 2131230848;
        public static int contentIndexTextView = 2131230850;
        public static int datetimeText = 2131230858;
        public static int dummy0Image = 2131230880;
        public static int dummyImage = 2131230881;
        public static int dummyText1 = 2131230882;
        public static int dummyText2 = 2131230883;
        public static int dummyTypeBGImage = 2131230884;
        public static int linearLayout = 2131230931;
        public static int loginCancelButton = 2131230934;
        public static int loginFrameRelativeLayout = 2131230935;
        public static int loginImage = 2131230936;
        public static int loginSureButton = 2131230937;
        public static int loginText = 2131230938;
        public static int logoImage = 2131230939;
        public static int menuBGImage = 2131230942;
        public static int menuIcon = 2131230943;
        public static int menuImage = 2131230944;
        public static int menuText = 2131230945;
        public static int newsImage = 2131230953;
        public static int newsListView = 2131230954;
        public static int newsTitleText = 2131230955;
        public static int passwordEditText = 2131230974;
        public static int playImage = 2131230978;
        public static int playerBar = 2131230979;
        public static int progressBar = 2131230982;
        public static int progressDummyView = 2131230983;
        public static int pushSwitch = 2131230986;
        public static int scrollLayout = 2131230999;
        public static int searchBGView = 2131231001;
        public static int searchExitButton = 2131231002;
        public static int searchImage = 2131231003;
        public static int searchTitleTextView = 2131231004;
        public static int searchView = 2131231005;
        public static int shadowLine = 2131231017;
        public static int shareImage = 2131231018;
        public static int slideLayout = 2131231027;
        public static int slideMenu = 2131231028;
        public static int slideMenuLayout = 2131231029;
        public static int slideMenuList = 2131231030;
        public static int textSizeImage = 2131231069;
        public static int titleText = 2131231075;
        public static int ttsCloseButton = 2131231083;
        public static int ttsNextButton = 2131231084;
        public static int ttsPlayPauseButton = 2131231085;
        public static int ttsPrevButton = 2131231086;
        public static int typeBGImage = 2131231087;
        public static int typeSpliteImage = 2131231088;
        public static int typeText = 2131231089;
        public static int userText = 2131231094;
        public static int view = 2131231097;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_content = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_main_slide = 2131427358;
        public static int channel_cell = 2131427362;
        public static int menu_cell = 2131427366;
        public static int news_layout = 2131427367;
        public static int slide_layout = 2131427378;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round_x = 2131492865;
        public static int ic_launcher_x = 2131492866;
        public static int ic_notify_icon = 2131492867;
        public static int icon_heart = 2131492868;
        public static int icon_heart0 = 2131492869;
        public static int icon_phone = 2131492870;
        public static int icon_upload = 2131492871;
        public static int logo = 2131492872;
        public static int logo_130 = 2131492873;
        public static int logo_150 = 2131492874;
        public static int logo_170 = 2131492875;
        public static int logo_200 = 2131492876;
        public static int logo_300 = 2131492877;
        public static int menu_bg = 2131492878;
        public static int menu_now = 2131492879;
        public static int play_arrow = 2131492880;
        public static int play_down = 2131492881;
        public static int play_go = 2131492882;
        public static int play_set = 2131492883;
        public static int play_stop = 2131492884;
        public static int play_up = 2131492885;
        public static int set_about = 2131492886;
        public static int set_ball = 2131492887;
        public static int set_btn = 2131492888;
        public static int set_fackbook = 2131492889;
        public static int set_heart = 2131492890;
        public static int set_push = 2131492891;
        public static int set_teach = 2131492892;
        public static int set_upload = 2131492893;
        public static int top_aa = 2131492894;
        public static int top_arrow = 2131492895;
        public static int top_item = 2131492896;
        public static int top_phone = 2131492897;
        public static int top_search = 2131492898;
        public static int top_upload = 2131492899;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623972;
        public static int comscorpe_app_name = 2131623991;
        public static int default_web_client_id = 2131623993;
        public static int firebase_database_url = 2131623998;
        public static int gcm_defaultSenderId = 2131623999;
        public static int google_api_key = 2131624000;
        public static int google_app_id = 2131624001;
        public static int google_crash_reporting_api_key = 2131624002;
        public static int google_storage_bucket = 2131624003;
        public static int login_acc_hint = 2131624004;
        public static int login_accpw_hint = 2131624005;
        public static int login_appname = 2131624006;
        public static int login_cancel = 2131624007;
        public static int login_pw_hint = 2131624008;
        public static int login_str = 2131624009;
        public static int logout_str = 2131624010;
        public static int project_id = 2131624025;
        public static int search_result = 2131624034;
        public static int user_name = 2131624039;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int FullscreenActionBarStyle = 2131689634;
        public static int FullscreenTheme = 2131689635;
        public static int ProgressTheme = 2131689646;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {2130903399, 2130903400};

        private styleable() {
        }
    }

    private R() {
    }
}
