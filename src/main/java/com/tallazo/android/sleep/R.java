package com.tallazo.android.sleep;

public final class R {

    public static final class array {
        public static final int alarm_edit_dialog_alarm_tones = 2131427333;
        public static final int alarm_edit_dialog_repeat_choices = 2131427329;
        public static final int alarm_edit_dialog_repeat_day_choices = 2131427330;
        public static final int alarm_edit_dialog_sleep_sounds = 2131427334;
        public static final int alarm_edit_dialog_sleep_to_sources = 2131427331;
        public static final int alarm_edit_dialog_type_choices = 2131427328;
        public static final int alarm_edit_dialog_wake_to_sources = 2131427332;
        public static final int ihome_account_gender_choices = 2131427338;
        public static final int months = 2131427337;
        public static final int settings_gentle_wake_duration_choices = 2131427336;
        public static final int weather_units = 2131427335;

        public array() {
        }
    }

    public static final class attr {
        public static final int centered = 2130771969;
        public static final int dotpageindicator = 2130771968;
        public static final int fillColor = 2130771970;
        public static final int orientation = 2130771972;
        public static final int pageColor = 2130771971;
        public static final int radius = 2130771973;
        public static final int snap = 2130771974;
        public static final int strokeColor = 2130771975;
        public static final int strokeWidth = 2130771976;

        public attr() {
        }
    }

    public static final class color {
        public static final int account_key_points_bg_stroke = 2131165190;
        public static final int alarm_repeat_custom_active = 2131165185;
        public static final int alarm_repeat_custom_inactive = 2131165186;
        public static final int background_color = 2131165187;
        public static final int dot_page_indicator_fill_color = 2131165192;
        public static final int dot_page_indicator_page_color = 2131165191;
        public static final int dot_page_indicator_stroke_color = 2131165193;
        public static final int secondary_text_color = 2131165188;
        public static final int table_row_background_color = 2131165184;
        public static final int table_row_divider_color = 2131165189;

        public color() {
        }
    }

    public static final class dimen {
        public static final int account_key_points_bg_stroke = 2131230720;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int account_button = 2130837504;
        public static final int accounts_key_points_bg = 2130837505;
        public static final int alarm_row_bg = 2130837506;
        public static final int ba_bg = 2130837507;
        public static final int ba_button_bedtime_bg_default = 2130837508;
        public static final int ba_button_bedtime_bg_selected = 2130837509;
        public static final int ba_button_snooze_bg_default = 2130837510;
        public static final int ba_tray_alarm_bg = 2130837511;
        public static final int ba_tray_snooze_bg = 2130837512;
        public static final int background_dandelion = 2130837513;
        public static final int background_distant_light = 2130837514;
        public static final int background_flower_petals = 2130837515;
        public static final int background_morning_leaf = 2130837516;
        public static final int background_night_sky = 2130837517;
        public static final int background_ocean_sunrise = 2130837518;
        public static final int background_rolling_hills = 2130837519;
        public static final int background_tranquil_water = 2130837520;
        public static final int background_wave = 2130837521;
        public static final int background_zen_stone = 2130837522;
        public static final int bg_buttonbar = 2130837523;
        public static final int bg_slider_arrow = 2130837524;
        public static final int button_half_bg_default = 2130837525;
        public static final int button_half_bg_highlighted = 2130837526;
        public static final int button_slider_bg = 2130837527;
        public static final int button_slider_wakeup_bg = 2130837528;
        public static final int checkmark = 2130837529;
        public static final int empty_alarms_icon = 2130837530;
        public static final int empty_reminders_icon = 2130837531;
        public static final int empty_stats_icon = 2130837532;
        public static final int facebook_f_logo = 2130837533;
        public static final int iad_ihome = 2130837534;
        public static final int icon = 2130837535;
        public static final int log_overview_bg = 2130837536;
        public static final int menu_add = 2130837537;
        public static final int menu_bedtime = 2130837538;
        public static final int menu_delete = 2130837539;
        public static final int menu_list = 2130837540;
        public static final int menu_months = 2130837541;
        public static final int menu_wakeup = 2130837542;
        public static final int my_product_add = 2130837543;
        public static final int row_accessory_arrow = 2130837544;
        public static final int row_accessory_arrow_default = 2130837545;
        public static final int row_accessory_arrow_highlighted = 2130837546;
        public static final int row_accessory_check_default = 2130837547;
        public static final int row_accessory_check_selected = 2130837548;
        public static final int row_accessory_menu_default = 2130837549;
        public static final int row_bg_alarm_default = 2130837550;
        public static final int row_bg_alarm_highlighted = 2130837551;
        public static final int row_bg_default = 2130837552;
        public static final int row_bg_highlighted = 2130837553;
        public static final int row_facebook_icon = 2130837554;
        public static final int row_header_bg_default = 2130837555;
        public static final int row_twitter_icon = 2130837556;
        public static final int stat_sleep_icon = 2130837557;
        public static final int stat_wakeup_icon = 2130837558;
        public static final int table_row_bg = 2130837559;
        public static final int table_row_checkbox = 2130837560;
        public static final int tablerow_bg_default = 2130837561;
        public static final int tablerow_bg_highlighted = 2130837562;
        public static final int tablerow_tall_bg_default = 2130837563;
        public static final int tablerow_tall_bg_highlighted = 2130837564;
        public static final int tb_account = 2130837565;
        public static final int tb_account_default = 2130837566;
        public static final int tb_account_selected = 2130837567;
        public static final int tb_alarm = 2130837568;
        public static final int tb_alarm_default = 2130837569;
        public static final int tb_alarm_selected = 2130837570;
        public static final int tb_home = 2130837571;
        public static final int tb_home_default = 2130837572;
        public static final int tb_home_selected = 2130837573;
        public static final int tb_settings = 2130837574;
        public static final int tb_settings_default = 2130837575;
        public static final int tb_settings_selected = 2130837576;
        public static final int tb_stats = 2130837577;
        public static final int tb_stats_default = 2130837578;
        public static final int tb_stats_selected = 2130837579;
        public static final int thumbnail_background_dandelion = 2130837580;
        public static final int thumbnail_background_distant_light = 2130837581;
        public static final int thumbnail_background_flower_petals = 2130837582;
        public static final int thumbnail_background_morning_leaf = 2130837583;
        public static final int thumbnail_background_night_sky = 2130837584;
        public static final int thumbnail_background_ocean_sunrise = 2130837585;
        public static final int thumbnail_background_rolling_hills = 2130837586;
        public static final int thumbnail_background_tranquil_water = 2130837587;
        public static final int thumbnail_background_wave = 2130837588;
        public static final int thumbnail_background_zen_stone = 2130837589;
        public static final int twitter_blue_logo = 2130837590;
        public static final int weather_bg = 2130837591;
        public static final int weather_clouds = 2130837592;
        public static final int weather_clouds_and_rain = 2130837593;
        public static final int weather_fog = 2130837594;
        public static final int weather_hail = 2130837595;
        public static final int weather_lightning = 2130837596;
        public static final int weather_lightning_and_rain = 2130837597;
        public static final int weather_moon_empty = 2130837598;
        public static final int weather_moon_full = 2130837599;
        public static final int weather_moon_half = 2130837600;
        public static final int weather_moon_quarter = 2130837601;
        public static final int weather_moon_three_quarter = 2130837602;
        public static final int weather_rain = 2130837603;
        public static final int weather_snow = 2130837604;
        public static final int weather_snow_and_rain = 2130837605;
        public static final int weather_sun = 2130837606;
        public static final int weather_sun_and_clouds = 2130837607;
        public static final int weather_wunderground_logo = 2130837608;
        public static final int weatherstub = 2130837609;
        public static final int widget_background = 2130837610;
        public static final int widget_clock_icon = 2130837611;

        public drawable() {
        }
    }

    public static final class id {
        public static final int about_app_copyright_text_view = 2131099654;
        public static final int about_app_name_text_view = 2131099653;
        public static final int about_icon_image_view = 2131099652;
        public static final int about_list_view = 2131099651;
        public static final int account_ad_view_layout = 2131099675;
        public static final int account_buttons_layout = 2131099661;
        public static final int activity_title_label = 2131099684;
        public static final int age_edit_text = 2131099734;
        public static final int alarm_checkbox = 2131099677;
        public static final int alarm_edit_list_view = 2131099672;
        public static final int alarm_empty = 2131099673;
        public static final int alarm_list_view = 2131099674;
        public static final int alarm_name = 2131099680;
        public static final int alarm_status = 2131099681;
        public static final int alarm_time = 2131099679;
        public static final int am_pm_text_view = 2131099710;
        public static final int average_text_view = 2131099767;
        public static final int background_chooser_dialog_thumbnail = 2131099682;
        public static final int background_chooser_dialog_title = 2131099683;
        public static final int birthday_accessory_indicator_image_view = 2131099736;
        public static final int birthday_layout = 2131099735;
        public static final int birthday_text_view = 2131099737;
        public static final int button_area = 2131099655;
        public static final int button_area_group = 2131099706;
        public static final int button_bar = 2131099650;
        public static final int button_bar_account = 2131099688;
        public static final int button_bar_alarms = 2131099686;
        public static final int button_bar_home = 2131099685;
        public static final int button_bar_settings = 2131099689;
        public static final int button_bar_stats = 2131099687;
        public static final int button_slider = 2131099712;
        public static final int confirm_password_edit_text = 2131099728;
        public static final int content_area_group = 2131099701;
        public static final int counter_text_view = 2131099758;
        public static final int current_password_edit_text = 2131099727;
        public static final int current_password_group = 2131099726;
        public static final int date_picker = 2131099690;
        public static final int day_edit_text = 2131099695;
        public static final int dialog_edit_text = 2131099693;
        public static final int edit_button = 2131099664;
        public static final int edit_root_element = 2131099692;
        public static final int email_edit_text = 2131099725;
        public static final int email_updates_header_text_view = 2131099742;
        public static final int empty_list_view_image_view = 2131099696;
        public static final int empty_list_view_primary_text_view = 2131099697;
        public static final int empty_list_view_secondary_text_view = 2131099698;
        public static final int first_name_edit_text = 2131099723;
        public static final int gender_accessory_indicator_image_view = 2131099739;
        public static final int gender_layout = 2131099738;
        public static final int gender_text_view = 2131099740;
        public static final int home_screen_root = 2131099700;
        public static final int horizontal = 2131099648;
        public static final int ihome_account_action_button = 2131099721;
        public static final int ihome_ad_image = 2131099746;
        public static final int tallazo_account_label = 2131099656;
        public static final int tallazo_account_reason_label_1 = 2131099658;
        public static final int tallazo_account_reason_label_2 = 2131099659;
        public static final int tallazo_account_reason_label_3 = 2131099660;
        public static final int imgBackground = 2131099699;
        public static final int imgCurrentWeather = 2131099781;
        public static final int imgIcon1 = 2131099790;
        public static final int imgIcon2 = 2131099793;
        public static final int imgIcon3 = 2131099796;
        public static final int imgIcon4 = 2131099799;
        public static final int imgIcon5 = 2131099802;
        public static final int imgIcon6 = 2131099805;
        public static final int imgLogo = 2131099705;
        public static final int imgSlideArrow = 2131099711;
        public static final int key_points_area = 2131099657;
        public static final int last_name_edit_text = 2131099724;
        public static final int layoutText = 2131099809;
        public static final int login_button = 2131099662;
        public static final int logout_button = 2131099665;
        public static final int menu_add_alarm = 2131099815;
        public static final int menu_add_bedtime_event = 2131099826;
        public static final int menu_add_reminder = 2131099820;
        public static final int menu_add_wakeup_event = 2131099825;
        public static final int menu_alarm_edit_delete = 2131099816;
        public static final int menu_clear_reminder = 2131099817;
        public static final int menu_delete_alarm = 2131099819;
        public static final int menu_delete_event = 2131099827;
        public static final int menu_delete_reminder = 2131099822;
        public static final int menu_edit_alarm = 2131099818;
        public static final int menu_edit_event = 2131099828;
        public static final int menu_edit_reminder = 2131099821;
        public static final int menu_go_to_month_year = 2131099824;
        public static final int menu_stats_log = 2131099823;
        public static final int month_spinner = 2131099694;
        public static final int my_products_gallery = 2131099669;
        public static final int my_products_header = 2131099668;
        public static final int my_products_header_divider = 2131099666;
        public static final int my_products_layout = 2131099667;
        public static final int my_products_loader = 2131099670;
        public static final int next_alarm_layout = 2131099713;
        public static final int next_alarm_name_text_view = 2131099716;
        public static final int next_alarm_time_text_view = 2131099714;
        public static final int optional_header_text_view = 2131099733;
        public static final int overnight_news_feed_list = 2131099749;
        public static final int overnight_news_post_body = 2131099754;
        public static final int overnight_news_post_time = 2131099752;
        public static final int overnight_news_post_type_image = 2131099751;
        public static final int overnight_news_post_user = 2131099753;
        public static final int overnight_news_post_user_image = 2131099750;
        public static final int pageIndicator = 2131099704;
        public static final int pagerWeather = 2131099703;
        public static final int password_edit_text = 2131099720;
        public static final int product_count_text_view = 2131099732;
        public static final int product_gallery_item_image = 2131099755;
        public static final int product_gallery_item_name = 2131099756;
        public static final int products_accessory_indicator_image_view = 2131099731;
        public static final int products_filter_edit_text = 2131099747;
        public static final int products_header_text_view = 2131099729;
        public static final int products_layout = 2131099730;
        public static final int products_list_view = 2131099748;
        public static final int progress_bar = 2131099671;
        public static final int register_button = 2131099663;
        public static final int reminder_body_edit_text = 2131099757;
        public static final int reminders_empty = 2131099759;
        public static final int reminders_list_view = 2131099760;
        public static final int required_header_text_view = 2131099722;
        public static final int seekbar_dialog_seekbar = 2131099762;
        public static final int seekbar_root_element = 2131099761;
        public static final int settings_list_view = 2131099763;
        public static final int sleep_timer_group = 2131099707;
        public static final int sleep_timer_remain = 2131099708;
        public static final int snooze_button = 2131099718;
        public static final int snooze_layout = 2131099717;
        public static final int spinner = 2131099787;
        public static final int stats_empty = 2131099764;
        public static final int stats_list_view = 2131099765;
        public static final int stats_log_list_view = 2131099766;
        public static final int subscribe_checkbox = 2131099744;
        public static final int subscribe_layout = 2131099743;
        public static final int subscribe_reason_text_view = 2131099745;
        public static final int table_row = 2131099676;
        public static final int table_row_accessory_image_view = 2131099773;
        public static final int table_row_checkbox = 2131099775;
        public static final int table_row_header_text_view = 2131099769;
        public static final int table_row_image_view = 2131099771;
        public static final int table_row_primary_text_view = 2131099774;
        public static final int table_row_right_layout = 2131099772;
        public static final int table_row_secondary_text_view = 2131099776;
        public static final int table_row_value_text_view = 2131099770;
        public static final int text_layout = 2131099678;
        public static final int time_picker = 2131099691;
        public static final int time_text_view = 2131099709;
        public static final int time_until_next_alarm_text_view = 2131099715;
        public static final int total_text_view = 2131099768;
        public static final int twitter_account_login_button = 2131099779;
        public static final int twitter_account_password = 2131099778;
        public static final int twitter_account_username = 2131099777;
        public static final int txtCity = 2131099783;
        public static final int txtDate = 2131099782;
        public static final int txtTemp1 = 2131099789;
        public static final int txtTemp2 = 2131099792;
        public static final int txtTemp3 = 2131099795;
        public static final int txtTemp4 = 2131099798;
        public static final int txtTemp5 = 2131099801;
        public static final int txtTemp6 = 2131099804;
        public static final int txtTemperature = 2131099784;
        public static final int txtTemperatureHigh = 2131099785;
        public static final int txtTemperatureLow = 2131099786;
        public static final int txtTime1 = 2131099788;
        public static final int txtTime2 = 2131099791;
        public static final int txtTime3 = 2131099794;
        public static final int txtTime4 = 2131099797;
        public static final int txtTime5 = 2131099800;
        public static final int txtTime6 = 2131099803;
        public static final int username_edit_text = 2131099719;
        public static final int vertical = 2131099649;
        public static final int weather_currentconditions = 2131099780;
        public static final int weather_group = 2131099702;
        public static final int weather_settings_on_off_checkbox = 2131099806;
        public static final int weather_units_row = 2131099807;
        public static final int weather_units_secondary_label = 2131099808;
        public static final int widget_am_pm_label = 2131099812;
        public static final int widget_clock_label = 2131099811;
        public static final int widget_clock_layout = 2131099810;
        public static final int widget_next_alarm_label = 2131099813;
        public static final int widget_slider_button = 2131099814;
        public static final int zip_code_edit_text = 2131099741;

        public id() {
        }
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int about_list_view_footer = 2130903041;
        public static final int about_list_view_header = 2130903042;
        public static final int account = 2130903043;
        public static final int alarm_edit = 2130903044;
        public static final int alarm_list = 2130903045;
        public static final int alarm_row = 2130903046;
        public static final int background_chooser_item = 2130903047;
        public static final int button_bar = 2130903048;
        public static final int datetimepicker = 2130903049;
        public static final int dialog_edit_text = 2130903050;
        public static final int dialog_month_day_picker = 2130903051;
        public static final int empty_list_template = 2130903052;
        public static final int home = 2130903053;
        public static final int ihome_account_login = 2130903054;
        public static final int ihome_account_register = 2130903055;
        public static final int ihome_ad = 2130903056;
        public static final int ihome_products = 2130903057;
        public static final int overnight_news = 2130903058;
        public static final int overnight_news_row = 2130903059;
        public static final int product_gallery_item = 2130903060;
        public static final int reminder_edit = 2130903061;
        public static final int reminders = 2130903062;
        public static final int seek_bar_dialog = 2130903063;
        public static final int settings = 2130903064;
        public static final int stats = 2130903065;
        public static final int stats_log = 2130903066;
        public static final int stats_log_header = 2130903067;
        public static final int stats_log_sleep_cycle_header = 2130903068;
        public static final int stats_log_table_row = 2130903069;
        public static final int table_row = 2130903070;
        public static final int table_row_header = 2130903071;
        public static final int twitter_account = 2130903072;
        public static final int weather_currentconditions = 2130903073;
        public static final int weather_forecast = 2130903074;
        public static final int weather_settings = 2130903075;
        public static final int widget_4x1 = 2130903076;

        public layout() {
        }
    }

    public static final class menu {
        public static final int alarm = 2131558400;
        public static final int alarm_edit_menu = 2131558401;
        public static final int alarm_edit_reminder_context = 2131558402;
        public static final int alarm_list_view = 2131558403;
        public static final int reminders = 2131558404;
        public static final int reminders_list_view = 2131558405;
        public static final int stats = 2131558406;
        public static final int stats_log = 2131558407;
        public static final int stats_log_list_view = 2131558408;

        public menu() {
        }
    }

    public static final class plurals {
        public static final int plural_minutes = 2131361792;

        public plurals() {
        }
    }

    public static final class raw {
        public static final int bells = 2131034112;
        public static final int buzzer = 2131034113;
        public static final int disco = 2131034114;
        public static final int fire_alarm = 2131034115;
        public static final int groove = 2131034116;
        public static final int old_phone = 2131034117;
        public static final int sleepto_forest = 2131034118;
        public static final int sleepto_heavyrain = 2131034119;
        public static final int sleepto_ocean = 2131034120;
        public static final int sleepto_tranquilpiano = 2131034121;
        public static final int sleepto_windchimes = 2131034122;
        public static final int xylophone = 2131034123;

        public raw() {
        }
    }

    public static final class string {
        public static final int about_copyright = 2131296465;
        public static final int about_disclaimer = 2131296468;
        public static final int about_disclaimer_text = 2131296470;
        public static final int about_privacy_policy = 2131296467;
        public static final int about_privacy_policy_text = 2131296469;
        public static final int about_send_feedback = 2131296466;
        public static final int about_title = 2131296464;
        public static final int account_button_edit = 2131296401;
        public static final int account_button_login = 2131296398;
        public static final int account_button_logout = 2131296400;
        public static final int account_button_register = 2131296399;
        public static final int account_dialog_cancel = 2131296413;
        public static final int account_dialog_day_hint = 2131296414;
        public static final int account_dialog_logout_facebook = 2131296408;
        public static final int account_dialog_logout_twitter = 2131296409;
        public static final int account_dialog_no = 2131296411;
        public static final int account_dialog_set = 2131296412;
        public static final int account_dialog_yes = 2131296410;
        public static final int account_header_linked_accounts = 2131296403;
        public static final int account_header_my_products = 2131296402;
        public static final int account_tallazo_com_account_label = 2131296394;
        public static final int account_tallazo_com_account_label_logged_in = 2131296393;
        public static final int account_linked_accounts_facebook = 2131296405;
        public static final int account_linked_accounts_twitter = 2131296404;
        public static final int account_log_in = 2131296406;
        public static final int account_log_out = 2131296407;
        public static final int account_reasons_ads = 2131296395;
        public static final int account_reasons_sign_up = 2131296397;
        public static final int account_reasons_support = 2131296396;
        public static final int alarm_edit_bar_title = 2131296349;
        public static final int alarm_edit_bedtime_music_chooser_title = 2131296351;
        public static final int alarm_edit_delete_menu_title = 2131296350;
        public static final int alarm_edit_dialog_alarm_tone_title = 2131296362;
        public static final int alarm_edit_dialog_name_title = 2131296354;
        public static final int alarm_edit_dialog_repeat_days_title = 2131296356;
        public static final int alarm_edit_dialog_repeat_title = 2131296355;
        public static final int alarm_edit_dialog_sleep_timer_off = 2131296359;
        public static final int alarm_edit_dialog_sleep_timer_title = 2131296358;
        public static final int alarm_edit_dialog_sleep_to_title = 2131296360;
        public static final int alarm_edit_dialog_sleep_tone_title = 2131296363;
        public static final int alarm_edit_dialog_snooze_title = 2131296357;
        public static final int alarm_edit_dialog_type_title = 2131296353;
        public static final int alarm_edit_dialog_wake_to_title = 2131296361;
        public static final int alarm_edit_header_bedtime_and_wakeup_sounds = 2131296332;
        public static final int alarm_edit_header_general = 2131296330;
        public static final int alarm_edit_header_reminders = 2131296333;
        public static final int alarm_edit_header_settings = 2131296331;
        public static final int alarm_edit_label_alarm_time = 2131296338;
        public static final int alarm_edit_label_bedtime_reminder = 2131296346;
        public static final int alarm_edit_label_name = 2131296337;
        public static final int alarm_edit_label_nap_time = 2131296339;
        public static final int alarm_edit_label_repeat = 2131296340;
        public static final int alarm_edit_label_sleep_timer = 2131296344;
        public static final int alarm_edit_label_sleep_to = 2131296343;
        public static final int alarm_edit_label_snooze_time = 2131296341;
        public static final int alarm_edit_label_type = 2131296334;
        public static final int alarm_edit_label_type_alarm = 2131296336;
        public static final int alarm_edit_label_type_nap = 2131296335;
        public static final int alarm_edit_label_vibrate = 2131296342;
        public static final int alarm_edit_label_wake_to = 2131296345;
        public static final int alarm_edit_label_wakeup_reminder = 2131296347;
        public static final int alarm_edit_wakeup_music_chooser_title = 2131296352;
        public static final int alarm_empty_list_primary_label = 2131296328;
        public static final int alarm_empty_list_secondary_label = 2131296329;
        public static final int alarm_new_bar_title = 2131296348;
        public static final int alarm_repeat_custom = 2131296313;
        public static final int alarm_repeat_everyday = 2131296309;
        public static final int alarm_repeat_never = 2131296312;
        public static final int alarm_repeat_weekdays = 2131296310;
        public static final int alarm_repeat_weekends = 2131296311;
        public static final int alarm_status_days = 2131296316;
        public static final int alarm_status_hours = 2131296317;
        public static final int alarm_status_minutes = 2131296318;
        public static final int alarm_status_now = 2131296315;
        public static final int alarm_status_off = 2131296314;
        public static final int app_name = 2131296256;
        public static final int bedtime_button_slider_label = 2131296367;
        public static final int bedtime_reminder_alert_title = 2131296306;
        public static final int choose_sleep_alarm = 2131296307;
        public static final int default_activity_title = 2131296258;
        public static final int dialog_negative_button_label = 2131296327;
        public static final int dialog_ok_button_title = 2131296389;
        public static final int dialog_positive_button_label = 2131296326;
        public static final int full_app_name = 2131296257;
        public static final int home_pick_bedtime_alarm_dialog_title = 2131296260;
        public static final int home_sleep_timer_label = 2131296259;
        public static final int ihome_account_age_hint = 2131296432;
        public static final int ihome_account_bar_title = 2131296415;
        public static final int ihome_account_birthday_label = 2131296430;
        public static final int ihome_account_button_login_label = 2131296436;
        public static final int ihome_account_button_register_label = 2131296438;
        public static final int ihome_account_button_save_label = 2131296437;
        public static final int ihome_account_change_password_hint = 2131296427;
        public static final int ihome_account_confirm_password_hint = 2131296428;
        public static final int ihome_account_current_password_hint = 2131296426;
        public static final int ihome_account_dialog_loading = 2131296441;
        public static final int ihome_account_dialog_logging_in = 2131296439;
        public static final int ihome_account_dialog_registering = 2131296440;
        public static final int ihome_account_dialog_saving = 2131296442;
        public static final int ihome_account_email_hint = 2131296423;
        public static final int ihome_account_empty_email = 2131296447;
        public static final int ihome_account_empty_first_name = 2131296445;
        public static final int ihome_account_empty_last_name = 2131296446;
        public static final int ihome_account_empty_password = 2131296444;
        public static final int ihome_account_empty_username = 2131296443;
        public static final int ihome_account_first_name_hint = 2131296421;
        public static final int ihome_account_gender_label = 2131296431;
        public static final int ihome_account_header_email_updates = 2131296420;
        public static final int ihome_account_header_optional = 2131296419;
        public static final int ihome_account_header_products = 2131296417;
        public static final int ihome_account_header_required = 2131296416;
        public static final int ihome_account_last_name_hint = 2131296422;
        public static final int ihome_account_my_products_add = 2131296418;
        public static final int ihome_account_password_hint = 2131296425;
        public static final int ihome_account_passwords_not_match = 2131296448;
        public static final int ihome_account_products_label = 2131296429;
        public static final int ihome_account_subscribe_label = 2131296434;
        public static final int ihome_account_subscribe_reason = 2131296435;
        public static final int ihome_account_username_hint = 2131296424;
        public static final int ihome_account_zip_code_hint = 2131296433;
        public static final int ihome_ad_products_location = 2131296308;
        public static final int ihome_products_bar_title = 2131296449;
        public static final int ihome_products_dialog_loading_products = 2131296450;
        public static final int ihome_products_filter_hint = 2131296451;
        public static final int menu_alarm_edit_clear_reminder = 2131296319;
        public static final int menu_alarms_add_alarm = 2131296320;
        public static final int menu_alarms_delete_alarm = 2131296322;
        public static final int menu_alarms_edit_alarm = 2131296321;
        public static final int menu_delete_stat_event = 2131296303;
        public static final int menu_edit_stat_event = 2131296304;
        public static final int menu_go_to_month_year = 2131296300;
        public static final int menu_new_bedtime_event = 2131296302;
        public static final int menu_new_wakeup_event = 2131296301;
        public static final int menu_reminders_add_reminder = 2131296325;
        public static final int menu_reminders_delete_reminder = 2131296324;
        public static final int menu_reminders_edit_reminder = 2131296323;
        public static final int menu_stats_log = 2131296281;
        public static final int overnight_news_bar_title = 2131296454;
        public static final int overnight_news_fetch_facebook = 2131296453;
        public static final int overnight_news_fetch_twitter = 2131296452;
        public static final int reminders_edit_bar_title = 2131296364;
        public static final int reminders_empty_list_primary_label = 2131296365;
        public static final int reminders_empty_list_secondary_label = 2131296366;
        public static final int settings_about = 2131296381;
        public static final int settings_alarm_stream_message = 2131296388;
        public static final int settings_alarm_stream_title = 2131296387;
        public static final int settings_bedtime_dimmer = 2131296380;
        public static final int settings_bedtime_dimmer_dialog_title = 2131296384;
        public static final int settings_clear_stats = 2131296379;
        public static final int settings_confirm_clear_stats = 2131296385;
        public static final int settings_gentle_wake = 2131296375;
        public static final int settings_gentle_wake_duration = 2131296376;
        public static final int settings_home_screen_background = 2131296377;
        public static final int settings_not_logged_in_message = 2131296386;
        public static final int settings_overnight_news = 2131296378;
        public static final int settings_reminder_row = 2131296371;
        public static final int settings_sleep_volume_dialog_title = 2131296382;
        public static final int settings_sleep_volume_row = 2131296373;
        public static final int settings_wake_volume_dialog_title = 2131296383;
        public static final int settings_wake_volume_row = 2131296374;
        public static final int settings_weather_row = 2131296372;
        public static final int snooze_button_label = 2131296369;
        public static final int stats_average_30_days = 2131296269;
        public static final int stats_average_week = 2131296272;
        public static final int stats_average_year = 2131296273;
        public static final int stats_bedtime = 2131296270;
        public static final int stats_empty_list_primary_label = 2131296261;
        public static final int stats_empty_list_secondary_label = 2131296262;
        public static final int stats_hours_of_sleep = 2131296267;
        public static final int stats_log_dialog_delete_event = 2131296290;
        public static final int stats_log_dialog_delete_event_message = 2131296291;
        public static final int stats_log_dialog_edit_event = 2131296289;
        public static final int stats_log_dialog_go_to_month = 2131296292;
        public static final int stats_log_dialog_new_bedtime_event = 2131296288;
        public static final int stats_log_dialog_new_wakeup_event = 2131296287;
        public static final int stats_log_header_average = 2131296283;
        public static final int stats_log_header_hours_per_day = 2131296284;
        public static final int stats_log_header_hours_recorded = 2131296286;
        public static final int stats_log_header_sleep_cycle_hours_of_sleep = 2131296298;
        public static final int stats_log_header_total = 2131296285;
        public static final int stats_log_no_edit_snooze = 2131296299;
        public static final int stats_log_title = 2131296282;
        public static final int stats_log_type_bedtime = 2131296295;
        public static final int stats_log_type_no_bedtime = 2131296296;
        public static final int stats_log_type_no_wakeup = 2131296294;
        public static final int stats_log_type_snooze = 2131296297;
        public static final int stats_log_type_wakeup = 2131296293;
        public static final int stats_most_recent = 2131296271;
        public static final int stats_sleep_album = 2131296275;
        public static final int stats_sleep_artist = 2131296276;
        public static final int stats_sleep_genre = 2131296277;
        public static final int stats_snooze_cycles = 2131296263;
        public static final int stats_this_week = 2131296268;
        public static final int stats_today = 2131296264;
        public static final int stats_total_30_days = 2131296266;
        public static final int stats_total_week = 2131296265;
        public static final int stats_wake_album = 2131296278;
        public static final int stats_wake_artist = 2131296279;
        public static final int stats_wake_genre = 2131296280;
        public static final int stats_wakeup_time = 2131296274;
        public static final int time_until_next_alarm_prefix = 2131296370;
        public static final int twitter_account_bar_title = 2131296457;
        public static final int twitter_account_button_login_label = 2131296460;
        public static final int twitter_account_dialog_logging_in = 2131296462;
        public static final int twitter_account_error = 2131296463;
        public static final int twitter_account_no_username_password = 2131296461;
        public static final int twitter_account_password_hint = 2131296459;
        public static final int twitter_account_username_hint = 2131296458;
        public static final int wakeup_button_slider_label = 2131296368;
        public static final int wakeup_reminder_alert_title = 2131296305;
        public static final int weather_high_abbrev = 2131296455;
        public static final int weather_low_abbrev = 2131296456;
        public static final int weather_settings_bar_title = 2131296392;
        public static final int weather_settings_on_off_label = 2131296390;
        public static final int weather_settings_unit_label = 2131296391;

        public string() {
        }
    }

    public static final class style {
        public static final int Theme_BlackBackground = 2131492896;
        public static final int account_button_label = 2131492887;
        public static final int account_primary_label = 2131492885;
        public static final int account_secondary_label = 2131492886;
        public static final int alarm_am_pm_label = 2131492876;
        public static final int alarm_bedtime_button_label = 2131492878;
        public static final int alarm_row_data_label = 2131492874;
        public static final int alarm_row_name_label = 2131492873;
        public static final int alarm_row_time_label = 2131492872;
        public static final int alarm_snooze_button_label = 2131492880;
        public static final int alarm_time_label = 2131492875;
        public static final int alarm_tray_primary_label = 2131492881;
        public static final int alarm_tray_value_label = 2131492882;
        public static final int alarm_wakeup_button_label = 2131492879;
        public static final int dotpageindicator = 2131492895;
        public static final int empty_list_view_primary_label = 2131492883;
        public static final int empty_list_view_secondary_label = 2131492884;
        public static final int home_sleep_timer_label = 2131492877;
        public static final int overnight_news_row_post_label = 2131492889;
        public static final int overnight_news_row_time_label = 2131492890;
        public static final int overnight_news_row_user_label = 2131492888;
        public static final int stats_log_header_label = 2131492870;
        public static final int stats_log_header_value = 2131492871;
        public static final int stats_table_row_primary_label = 2131492868;
        public static final int stats_table_row_value_label = 2131492869;
        public static final int table_row_primary_label = 2131492865;
        public static final int table_row_secondary_label = 2131492866;
        public static final int table_row_value_label = 2131492867;
        public static final int table_section_header_label = 2131492864;
        public static final int widget_am_pm_label = 2131492892;
        public static final int widget_button_label = 2131492894;
        public static final int widget_clock_label = 2131492891;
        public static final int widget_next_alarm_label = 2131492893;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] DotPageIndicator = {R.attr.dotpageindicator, R.attr.centered, R.attr.fillColor, R.attr.pageColor, R.attr.orientation, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth};
        public static final int DotPageIndicator_centered = 1;
        public static final int DotPageIndicator_dotpageindicator = 0;
        public static final int DotPageIndicator_fillColor = 2;
        public static final int DotPageIndicator_orientation = 4;
        public static final int DotPageIndicator_pageColor = 3;
        public static final int DotPageIndicator_radius = 5;
        public static final int DotPageIndicator_snap = 6;
        public static final int DotPageIndicator_strokeColor = 7;
        public static final int DotPageIndicator_strokeWidth = 8;

        public styleable() {
        }
    }

    public static final class xml {
        public static final int widget_info = 2130968576;

        public xml() {
        }
    }

    public R() {
    }
}
