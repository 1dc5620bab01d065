package com.ellevan;

public final class R {
	public static final class id {
		public static final int normal = 2131492907;
		
		public static final int showTitle = 2131492927;
		public static final int listMode = 2131492921;
		public static final int useLogo = 2131492928;

		public static final int small = 2131492939;
		public static final int large = 2131492938;
		public static final int wrap_content = 2131492929;

		public static final int showCustom = 2131492925;
		public static final int disableHome = 2131492923;
		public static final int showHome = 2131492926;
		public static final int homeAsUp = 2131492924;

		public static final int abs__home = 2131492866;

		public static final int picker_subtitle = 2131493078;
		public static final int com_facebook_picker_title = 2131493070;

		public static final int com_facebook_picker_search_text = 2131493080;
		public static final int com_facebook_picker_done_button = 2131493074;

		public static final int search_bar = 2131493006;
		public static final int search_go_btn = 2131493009;
		public static final int search_edit = 2131493308;

		public static final int com_facebook_picker_top_bar = 2131493073;
		public static final int search_src_text = 2131493007;

		public static final int com_facebook_picker_list_view = 2131493063;
		
		public static final int com_facebook_picker_list_section_header = 2131493072;

		public static final int com_facebook_picker_image = 2131493068;
		
		public static final int text = 2131493152;
		public static final int root = 2131493161;
		
		public static final int com_facebook_picker_checkbox_stub = 2131493071;
		
		
		public static final int com_facebook_picker_checkbox = 2131493067;
		
		public static final int abs__checkbox = 2131492952;
		
		public static final int icon = 2131493117;

		public static final int abs__action_bar = 2131492956;
		public static final int abs__action_bar_container = 2131492955;
		public static final int abs__action_bar_subtitle = 2131492941;
		public static final int abs__action_bar_title = 2131492940;
		public static final int abs__action_context_bar = 2131492957;
		public static final int abs__action_menu_divider = 2131492864;
		public static final int abs__action_menu_presenter = 2131492865;
		public static final int abs__action_mode_bar = 2131492961;
		public static final int abs__action_mode_bar_stub = 2131492960;
		public static final int abs__action_mode_close_button = 2131492944;
		public static final int abs__activity_chooser_view_content = 2131492945;
		public static final int abs__content = 2131492958;
		public static final int abs__default_activity_button = 2131492948;
		public static final int abs__expand_activities_button = 2131492946;
		public static final int abs__icon = 2131492950;
		public static final int abs__image = 2131492947;
		public static final int abs__imageButton = 2131492942;
		public static final int abs__list_item = 2131492949;
		public static final int abs__progress_circular = 2131492867;
		public static final int abs__progress_horizontal = 2131492868;
		public static final int abs__radio = 2131492953;
		public static final int abs__search_badge = 2131492964;
		public static final int abs__search_bar = 2131492963;
		public static final int abs__search_button = 2131492965;
		public static final int abs__search_close_btn = 2131492970;
		public static final int abs__search_edit_frame = 2131492966;
		public static final int abs__search_go_btn = 2131492972;
		public static final int abs__search_mag_icon = 2131492967;
		public static final int abs__search_plate = 2131492968;
		public static final int abs__search_src_text = 2131492969;
		public static final int abs__search_voice_btn = 2131492973;
		public static final int abs__shortcut = 2131492954;
		public static final int abs__split_action_bar = 2131492959;
		public static final int abs__submit_area = 2131492971;
		public static final int abs__textButton = 2131492943;
		public static final int abs__title = 2131492951;
		public static final int abs__up = 2131492869;

		public static final int com_facebook_body_frame = 2131493081;
		public static final int com_facebook_button_xout = 2131493083;
		public static final int com_facebook_login_activity_progress_bar = 2131493065;
		public static final int com_facebook_picker_activity_circle = 2131493064;
		public static final int com_facebook_picker_divider = 2131493075;
		public static final int com_facebook_picker_profile_pic_stub = 2131493069;
		public static final int com_facebook_picker_row_activity_circle = 2131493066;
		public static final int com_facebook_picker_title_bar = 2131493077;
		public static final int com_facebook_picker_title_bar_stub = 2131493076;
		public static final int com_facebook_search_bar_view = 2131493079;
		public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131493085;
		public static final int com_facebook_tooltip_bubble_view_text_body = 2131493084;
		public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131493082;
		public static final int com_facebook_usersettingsfragment_login_button = 2131493088;
		public static final int com_facebook_usersettingsfragment_logo_image = 2131493086;
		public static final int com_facebook_usersettingsfragment_profile_name = 2131493087;

		public static final int edit_query = 2131492962;
		public static final int hybrid = 2131492905;
		public static final int none = 2131492906;
		public static final int satellite = 2131492908;
		public static final int search_add_btn = 2131493010;
		public static final int search_voice_btn = 2131493309;
		public static final int submit_area = 2131493008;
		public static final int tabMode = 2131492922;
		public static final int terrain = 2131492909;
	}

	public static final class string {
		public static final int auto_sync_when_wifi_available = 2131689519;
		public static final int auto_update_place_info_when_wifi_available = 2131689524;

		public static final int wifi_and_mobile_network = 2131689925;

		public static final int select_language = 2131689840;
		public static final int wait_init_db = 2131689912;
		public static final int when_wifi_available = 2131689918;
		public static final int go = 2131689691;
		public static final int gps_satellites = 2131689693;
		
		public static final int event = 2131689642;
		
		public static final int event_notify = 2131689654;
		
		public static final int before = 2131689531;
		public static final int after = 2131689499;
		
		public static final int auto_update_place_info = 2131689521;
		public static final int welcome = 2131689916;
		public static final int enter_text = 2131689641 ;
		public static final int location_access_message = 2131689740;
		public static final int terms=2131689894;
		
		public static final int pick_photo=2131689793;
		public static final int network_access_message=2131689763;
		public static final int location_access_request=2131689741;
		
		public static final int disable_auto_update_place_info=2131689620;
		public static final int auto_update_place_info_while_charging=2131689527;
		
		public static final int tap_to_try_again = 2131689892 ;
		
		public static final int auto_sync = 2131689515;
		public static final int disable_auto_sync = 2131689618;
		public static final int facebook_login = 2131689666;
		public static final int guide = 2131689704;
		public static final int guide_to_8tory = 2131689710 ;
		public static final int facebook = 2131689665;

		public static final int pick_download_default_value = 2131689791;
		public static final int apk_update = 2131689502;

		public static final int half_hour = 2131689934;
		public static final int half_day = 2131689933;
		public static final int half_year = 2131689935;
		
		public static final int build = 2131689536;
		
		public static final int build_db = 2131689537;
		
		public static final int auth_client_needs_enabling_title = 2131689508;
		public static final int auth_client_needs_installation_title = 2131689509;
		public static final int auth_client_needs_update_title = 2131689510;
		public static final int auth_client_play_services_err_notification_msg = 2131689511;
		public static final int auth_client_requested_by_msg = 2131689512;
		public static final int auth_client_using_bad_version_title = 2131689513;
		public static final int com_facebook_usersettingsfragment_not_logged_in = 2131689578;
		public static final int com_facebook_loginview_logged_in_as = 2131689562;
		public static final int com_facebook_picker_done_button_text = 2131689566;
		public static final int com_facebook_choose_friends = 2131689553;
		public static final int com_facebook_nearby = 2131689565;

		public static final int app_name = 2131689504;
		
		public static final int flurry_api_key = 2131689681;
		
		public static final int tap_to_share = 2131689891;
		
		public static final int ga_trackingId = 2131689688;
		
	
		public static final int image_scale_type = 2131689722;
		
		public static final int com_facebook_logo_content_description = 2131689564;
		public static final int com_facebook_internet_permission_error_title = 2131689556;
		public static final int com_facebook_internet_permission_error_message = 2131689555;
		public static final int com_facebook_placepicker_subtitle_format = 2131689568;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131689569;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131689567;
		public static final int com_facebook_loginview_cancel_action = 2131689558;
		public static final int com_facebook_loginview_log_in_button = 2131689559;
		public static final int com_facebook_loginview_log_out_action = 2131689560;
		public static final int com_facebook_loginview_log_out_button = 2131689561;
		public static final int com_facebook_loginview_logged_in_using_facebook = 2131689563;
		public static final int com_facebook_usersettingsfragment_logged_in = 2131689577;
		public static final int com_facebook_usersettingsfragment_log_in_button = 2131689576;
		public static final int com_facebook_tooltip_default = 2131689575;
		public static final int com_facebook_loading = 2131689557;
		public static final int com_facebook_dialogloginactivity_ok_button = 2131689554;
		public static final int com_facebook_requesterror_reconnect = 2131689572;
		public static final int com_facebook_requesterror_relogin = 2131689573;
		public static final int com_facebook_requesterror_web_login = 2131689574;
		public static final int com_facebook_requesterror_password_changed = 2131689570;
		public static final int com_facebook_requesterror_permissions = 2131689571;

		public static final int abs__searchview_description_submit = 2131689486;
		
		public static final int common_google_play_services_unknown_issue = 2131689586;
		public static final int common_google_play_services_unsupported_title = 2131689588;
		public static final int common_google_play_services_unsupported_text = 2131689587;
		public static final int common_google_play_services_update_title = 2131689591;
		public static final int common_google_play_services_update_text = 2131689590;
		public static final int common_google_play_services_update_button = 2131689589;
		public static final int common_google_play_services_enable_title = 2131689581;
		public static final int common_google_play_services_enable_text = 2131689580;
		public static final int common_google_play_services_enable_button = 2131689579;
		public static final int common_google_play_services_install_title = 2131689585;
		public static final int common_google_play_services_install_text_phone = 2131689583;
		public static final int common_google_play_services_install_text_tablet = 2131689584;
		public static final int common_google_play_services_install_button = 2131689582;
		public static final int common_signin_button_text = 2131689592;
		public static final int common_signin_button_text_long = 2131689593;

		public static final int abs__action_bar_home_description = 2131689477;
		public static final int abs__action_bar_up_description = 2131689478;
		public static final int abs__action_menu_overflow_description = 2131689479;
		public static final int abs__action_mode_done = 2131689480;
		public static final int abs__activity_chooser_view_see_all = 2131689481;
		public static final int abs__activitychooserview_choose_application = 2131689482;
		public static final int abs__searchview_description_clear = 2131689483;
		public static final int abs__searchview_description_query = 2131689484;
		public static final int abs__searchview_description_search = 2131689485;
		public static final int abs__searchview_description_voice = 2131689487;
		public static final int abs__shareactionprovider_share_with = 2131689488;
		public static final int abs__shareactionprovider_share_with_application = 2131689489;

		public static final int auto_sync_default_value = 2131689516;
		public static final int auto_sync_value = 2131689518;
		public static final int auto_sync_when_wifi_available_value = 2131689520;
		public static final int auto_update_place_info_default_value = 2131689522;
		public static final int auto_update_place_info_value = 2131689523;
		public static final int auto_update_place_info_when_wifi_available_summary = 2131689525;
		public static final int auto_update_place_info_when_wifi_available_value = 2131689526;
		public static final int auto_update_place_info_while_charging_summary = 2131689528;
		public static final int bitmap_config = 2131689535;
		public static final int disable_auto_sync_value = 2131689619;
		public static final int disable_auto_update_place_info_value = 2131689621;
		public static final int immediately = 2131689723;
	}
	
	public static final class plurals {
        public static final int num_cm_distence=2131623940;
        public static final int num_days_ago=2131623941;
        public static final int num_hours_ago=2131623942;
        public static final int num_km_distence=2131623943;
        public static final int num_m_distence=2131623944;
        public static final int num_mins_ago=2131623945;
        public static final int num_months_ago=2131623946;
        public static final int num_secs_ago=2131623947;
        public static final int num_weeks_ago=2131623948;
        public static final int num_years_ago=2131623949;
        public static final int parrot_count=2131623953;
    }
	
	public static final class layout {
		public static final int main = 2130968751;
		public static final int search = 2130968808;
		public static final int search_plate = 2130968809;
		
		public static final int auto_complete_text = 2130968615;
		
		public static final int float_dialog=2130968714;
		public static final int float_dialog_port=2130968715;
		
		public static final int abs__search_dropdown_item_icons_2line = 2130968594;
		
		public static final int com_facebook_placepickerfragment_list_row = 2130968680;
		public static final int com_facebook_placepickerfragment = 2130968679;
		public static final int com_facebook_tooltip_bubble = 2130968682;
		public static final int com_facebook_picker_title_bar = 2130968677;
		public static final int com_facebook_picker_title_bar_stub = 2130968678;
		public static final int com_facebook_picker_list_section_header = 2130968675;
		public static final int com_facebook_picker_list_row = 2130968674;
		
		
		public static final int com_facebook_picker_checkbox = 2130968672;
		public static final int com_facebook_picker_image = 2130968673;
		
		public static final int com_facebook_friendpickerfragment = 2130968669;
		
		public static final int com_facebook_picker_search_box = 2130968676;

		public static final int com_facebook_login_activity_layout = 2130968670;
		public static final int com_facebook_picker_activity_circle_row = 2130968671;
		public static final int com_facebook_search_bar_layout = 2130968681;
		public static final int com_facebook_usersettingsfragment = 2130968683;

		public static final int abs__action_bar_home = 2130968576;
		public static final int abs__action_bar_tab = 2130968577;
		public static final int abs__action_bar_tab_bar_view = 2130968578;
		public static final int abs__action_bar_title_item = 2130968579;
		public static final int abs__action_menu_item_layout = 2130968580;
		public static final int abs__action_menu_layout = 2130968581;
		public static final int abs__action_mode_bar = 2130968582;
		public static final int abs__action_mode_close_item = 2130968583;
		public static final int abs__activity_chooser_view = 2130968584;
		public static final int abs__activity_chooser_view_list_item = 2130968585;
		public static final int abs__list_menu_item_checkbox = 2130968586;
		public static final int abs__list_menu_item_icon = 2130968587;
		public static final int abs__list_menu_item_radio = 2130968588;
		public static final int abs__popup_menu_item_layout = 2130968589;
		public static final int abs__screen_action_bar = 2130968590;
		public static final int abs__screen_action_bar_overlay = 2130968591;
		public static final int abs__screen_simple = 2130968592;
		public static final int abs__screen_simple_overlay_action_mode = 2130968593;
		public static final int abs__search_view = 2130968595;
		public static final int abs__simple_dropdown_hint = 2130968596;

		public static final int sherlock_spinner_dropdown_item = 2130968810;
		public static final int sherlock_spinner_item = 2130968811;
	}
	
	public static final class drawable {
		public static final int ic_hot_places = 2130837883;
		public static final int ic_places = 2130837942;
		
		public static final int ic_btn_search = 2130837858;
		public static final int ic_btn_add = 2130837857;
		public static final int ic_btn_speak_now = 2130837859;
		public static final int search=2130838242;
		
		public static final int textfield_search_empty = 2130838266;
		
		public static final int ic_menu_cancel_holo_light=2130837899;
		
		public static final int progressbar8 = 2130838229;
		public static final int tory8_logo_with_text = 2130838272;
		
		public static final int ic_search_not_found = 2130837945;
		
		public static final int ic_control_play = 2130837867;
		
		public static final int nn_100=2130838061;

		public static final int nn_0=2130838058;
		public static final int nn_1=2130838059;
		public static final int nn_2=2130838071;
		public static final int nn_3=2130838082;
		public static final int nn_4=2130838093;
		public static final int nn_5=2130838104;
		public static final int nn_6=2130838115;
		public static final int nn_7=2130838126;
		public static final int nn_8=2130838137;
		public static final int nn_9=2130838148;
		
		public static final int nn_10=2130838060;
		public static final int nn_11=2130838062;
		public static final int nn_12=2130838063;
		public static final int nn_13=2130838064;
		public static final int nn_14=2130838065;
		public static final int nn_15=2130838066;
		public static final int nn_16=2130838067;
		public static final int nn_17=2130838068;
		public static final int nn_18=2130838069;
		public static final int nn_19=2130838070;
		public static final int nn_20=2130838072;
		public static final int nn_21=2130838073;
		public static final int nn_22=2130838074;
		public static final int nn_23=2130838075;
		public static final int nn_24=2130838076;
		public static final int nn_25=2130838077;
		public static final int nn_26=2130838078;
		public static final int nn_27=2130838079;
		public static final int nn_28=2130838080;
		public static final int nn_29=2130838081;

		public static final int nn_30=2130838083;
		public static final int nn_31=2130838084;
		public static final int nn_32=2130838085;
		public static final int nn_33=2130838086;
		public static final int nn_34=2130838087;
		public static final int nn_35=2130838088;
		public static final int nn_36=2130838089;
		public static final int nn_37=2130838090;
		public static final int nn_38=2130838091;
		public static final int nn_39=2130838092;
		public static final int nn_40=2130838094;
		public static final int nn_41=2130838095;
		public static final int nn_42=2130838096;
		public static final int nn_43=2130838097;
		public static final int nn_44=2130838098;
		public static final int nn_45=2130838099;
		public static final int nn_46=2130838100;
		public static final int nn_47=2130838101;
		public static final int nn_48=2130838102;
		public static final int nn_49=2130838103;
		
		public static final int nn_50=2130838105;
		public static final int nn_51=2130838106;
		public static final int nn_52=2130838107;
		public static final int nn_53=2130838108;
		public static final int nn_54=2130838109;
		public static final int nn_55=2130838110;
		public static final int nn_56=2130838111;
		public static final int nn_57=2130838112;
		public static final int nn_58=2130838113;
		public static final int nn_59=2130838114;
		public static final int nn_60=2130838116;
		public static final int nn_61=2130838117;
		public static final int nn_62=2130838118;
		public static final int nn_63=2130838119;
		public static final int nn_64=2130838120;
		public static final int nn_65=2130838121;
		public static final int nn_66=2130838122;
		public static final int nn_67=2130838123;
		public static final int nn_68=2130838124;
		public static final int nn_69=2130838125;
		
		public static final int nn_70=2130838127;
		public static final int nn_71=2130838128;
		public static final int nn_72=2130838129;
		public static final int nn_73=2130838130;
		public static final int nn_74=2130838131;
		public static final int nn_75=2130838132;
		public static final int nn_76=2130838133;
		public static final int nn_77=2130838134;
		public static final int nn_78=2130838135;
		public static final int nn_79=2130838136;
		public static final int nn_80=2130838138;
		public static final int nn_81=2130838139;
		public static final int nn_82=2130838140;
		public static final int nn_83=2130838141;
		public static final int nn_84=2130838142;
		public static final int nn_85=2130838143;
		public static final int nn_86=2130838144;
		public static final int nn_87=2130838145;
		public static final int nn_88=2130838146;
		public static final int nn_89=2130838147;
		
		public static final int nn_90=2130838149;
		public static final int nn_91=2130838150;
		public static final int nn_92=2130838151;
		public static final int nn_93=2130838152;
		public static final int nn_94=2130838153;
		public static final int nn_95=2130838154;
		public static final int nn_96=2130838155;
		public static final int nn_97=2130838156;
		public static final int nn_98=2130838157;
		public static final int nn_99=2130838158;

		public static final int ic_action_drop = 2130837843;
		public static final int ic_action_share = 2130837850;
		public static final int ic_action_post = 2130837847;
		public static final int ic_stat_notify_story8 = 2130837952;
		
		public static final int btn_search_dialog=2130837692;
		public static final int btn_search_dialog_default=2130837693;
		public static final int btn_search_dialog_pressed=2130837694;
		public static final int btn_search_dialog_selected=2130837695;

		public static final int com_facebook_top_button = 2130837767;
		public static final int com_facebook_top_background = 2130837766;
		public static final int com_facebook_picker_top_button = 2130837753;
		public static final int com_facebook_list_divider = 2130837741;
		public static final int com_facebook_list_section_header_background = 2130837742;
		
		public static final int com_facebook_picker_default_separator_color = 2130838286;
		public static final int com_facebook_picker_list_selector_disabled = 2130837751;
		public static final int com_facebook_picker_list_pressed = 2130837748;
		public static final int com_facebook_picker_list_longpressed = 2130837747;
		public static final int com_facebook_picker_list_focused = 2130837746;
		public static final int com_facebook_picker_item_background = 2130837745;
		public static final int com_facebook_picker_list_selector = 2130837749;
		public static final int com_facebook_picker_list_selector_background_transition = 2130837750;
		
		public static final int com_facebook_profile_picture_blank_portrait = 2130837756;
		public static final int com_facebook_profile_picture_blank_square = 2130837757;
		public static final int com_facebook_button_grey_pressed = 2130837738;
		public static final int com_facebook_button_grey_normal = 2130837737;
		public static final int com_facebook_button_grey_focused = 2130837736;
		
		public static final int com_facebook_button_blue = 2130837729;
		public static final int com_facebook_button_blue_focused = 2130837730;
		public static final int com_facebook_button_blue_normal = 2130837731;
		public static final int com_facebook_button_blue_pressed = 2130837732;
		
		
		public static final int com_facebook_profile_default_icon = 2130837755;
		public static final int com_facebook_place_default_icon = 2130837754;
		public static final int com_facebook_button_check_off = 2130837734;
		public static final int com_facebook_button_check_on = 2130837735;
		public static final int com_facebook_button_check = 2130837733;
		public static final int com_facebook_picker_magnifier = 2130837752;
	
		public static final int com_facebook_usersettingsfragment_background_gradient = 2130837768;
		
		public static final int com_facebook_tooltip_black_bottomnub = 2130837759;
		public static final int com_facebook_tooltip_black_topnub = 2130837760;
		public static final int com_facebook_tooltip_black_xout = 2130837761;
		public static final int com_facebook_tooltip_black_background = 2130837758;
		public static final int com_facebook_tooltip_blue_bottomnub = 2130837763;
		public static final int com_facebook_tooltip_blue_topnub = 2130837764;
		public static final int com_facebook_tooltip_blue_xout = 2130837765;
		public static final int com_facebook_tooltip_blue_background = 2130837762;
		
		
		public static final int com_facebook_loginbutton_silver=2130837743;

		public static final int com_facebook_close=2130837739;
		public static final int com_facebook_logo=2130837744;
		
		public static final int abs__search_dropdown_dark = 2130837591;
		public static final int abs__search_dropdown_light = 2130837592;
		public static final int com_facebook_inverse_icon=2130837740;
		
		
		
		public static final int abs__ab_bottom_solid_dark_holo = 2130837511;
		public static final int abs__ab_bottom_solid_inverse_holo = 2130837512;
		public static final int abs__ab_bottom_solid_light_holo = 2130837513;
		public static final int abs__ab_bottom_transparent_dark_holo = 2130837514;
		public static final int abs__ab_bottom_transparent_light_holo = 2130837515;
		public static final int abs__ab_share_pack_holo_dark = 2130837516;
		public static final int abs__ab_share_pack_holo_light = 2130837517;
		public static final int abs__ab_solid_dark_holo = 2130837518;
		public static final int abs__ab_solid_light_holo = 2130837519;
		public static final int abs__ab_solid_shadow_holo = 2130837520;
		public static final int abs__ab_stacked_solid_dark_holo = 2130837521;
		public static final int abs__ab_stacked_solid_light_holo = 2130837522;
		public static final int abs__ab_stacked_transparent_dark_holo = 2130837523;
		public static final int abs__ab_stacked_transparent_light_holo = 2130837524;
		public static final int abs__ab_transparent_dark_holo = 2130837525;
		public static final int abs__ab_transparent_light_holo = 2130837526;
		public static final int abs__activated_background_holo_dark = 2130837527;
		public static final int abs__activated_background_holo_light = 2130837528;
		public static final int abs__cab_background_bottom_holo_dark = 2130837537;
		public static final int abs__cab_background_bottom_holo_light = 2130837538;
		public static final int abs__cab_background_top_holo_dark = 2130837539;
		public static final int abs__cab_background_top_holo_light = 2130837540;
		public static final int abs__ic_ab_back_holo_dark = 2130837541;
		public static final int abs__ic_ab_back_holo_light = 2130837542;
		public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837557;
		public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837558;
		public static final int abs__ic_menu_share_holo_dark = 2130837559;
		public static final int abs__ic_menu_share_holo_light = 2130837560;
		public static final int abs__ic_search_api_holo_light = 2130837562;
		public static final int abs__item_background_holo_dark = 2130837565;
		public static final int abs__item_background_holo_light = 2130837566;
		public static final int abs__list_divider_holo_dark = 2130837568;
		public static final int abs__list_focused_holo = 2130837570;
		public static final int abs__list_pressed_holo_dark = 2130837572;
		public static final int abs__list_pressed_holo_light = 2130837573;
		public static final int abs__list_selector_background_transition_holo_light = 2130837575;
		public static final int abs__list_selector_disabled_holo_light = 2130837577;
		public static final int abs__list_selector_holo_dark = 2130837578;
		
		public static final int abs__progress_bg_holo_dark = 2130837582;
		public static final int abs__progress_bg_holo_light = 2130837583;
		public static final int abs__progress_horizontal_holo_dark = 2130837584;
		public static final int abs__progress_horizontal_holo_light = 2130837585;
		public static final int abs__progress_medium_holo = 2130837586;
		public static final int abs__progress_primary_holo_dark = 2130837587;
		public static final int abs__progress_primary_holo_light = 2130837588;
		public static final int abs__progress_secondary_holo_dark = 2130837589;
		public static final int abs__progress_secondary_holo_light = 2130837590;
		
		public static final int abs__spinner_48_inner_holo = 2130837593;
		public static final int abs__spinner_48_outer_holo = 2130837594;
		public static final int abs__spinner_ab_default_holo_dark = 2130837595;
		public static final int abs__spinner_ab_default_holo_light = 2130837596;
		public static final int abs__spinner_ab_disabled_holo_dark = 2130837597;
		public static final int abs__spinner_ab_disabled_holo_light = 2130837598;
		public static final int abs__spinner_ab_focused_holo_dark = 2130837599;
		public static final int abs__spinner_ab_focused_holo_light = 2130837600;
		public static final int abs__spinner_ab_holo_dark = 2130837601;
		public static final int abs__spinner_ab_holo_light = 2130837602;
		public static final int abs__spinner_ab_pressed_holo_dark = 2130837603;
		public static final int abs__spinner_ab_pressed_holo_light = 2130837604;
		public static final int abs__tab_indicator_ab_holo = 2130837605;
		public static final int abs__tab_selected_focused_holo = 2130837606;
		public static final int abs__tab_selected_holo = 2130837607;
		public static final int abs__tab_selected_pressed_holo = 2130837608;
		public static final int abs__tab_unselected_pressed_holo = 2130837609;
		public static final int abs__textfield_search_default_holo_dark = 2130837610;
		public static final int abs__textfield_search_default_holo_light = 2130837611;
		
		public static final int abs__textfield_search_right_default_holo_dark = 2130837612;
		public static final int abs__textfield_search_right_default_holo_light = 2130837613;
		public static final int abs__textfield_search_right_selected_holo_dark = 2130837614;
		public static final int abs__textfield_search_right_selected_holo_light = 2130837615;
		public static final int abs__textfield_search_selected_holo_dark = 2130837616;
		public static final int abs__textfield_search_selected_holo_light = 2130837617;
		public static final int abs__textfield_searchview_holo_dark = 2130837618;
		public static final int abs__textfield_searchview_holo_light = 2130837619;
		public static final int abs__textfield_searchview_right_holo_dark = 2130837620;
		public static final int abs__textfield_searchview_right_holo_light = 2130837621;
		public static final int abs__toast_frame = 2130837622;

		public static final int abs__btn_cab_done_default_holo_dark = 2130837529;
		public static final int abs__btn_cab_done_default_holo_light = 2130837530;
		public static final int abs__btn_cab_done_focused_holo_dark = 2130837531;
		public static final int abs__btn_cab_done_focused_holo_light = 2130837532;
		public static final int abs__btn_cab_done_holo_dark = 2130837533;
		public static final int abs__btn_cab_done_holo_light = 2130837534;
		public static final int abs__btn_cab_done_pressed_holo_dark = 2130837535;
		public static final int abs__btn_cab_done_pressed_holo_light = 2130837536;
		public static final int abs__ic_cab_done_holo_dark = 2130837543;
		public static final int abs__ic_cab_done_holo_light = 2130837544;
		public static final int abs__ic_clear = 2130837545;
		public static final int abs__ic_clear_disabled = 2130837546;
		public static final int abs__ic_clear_holo_light = 2130837547;
		public static final int abs__ic_clear_normal = 2130837548;
		public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837549;
		public static final int abs__ic_clear_search_api_holo_light = 2130837550;
		public static final int abs__ic_commit_search_api_holo_dark = 2130837551;
		public static final int abs__ic_commit_search_api_holo_light = 2130837552;
		public static final int abs__ic_go = 2130837553;
		public static final int abs__ic_go_search_api_holo_light = 2130837554;
		public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837555;
		public static final int abs__ic_menu_moreoverflow_holo_light = 2130837556;
		public static final int abs__ic_search = 2130837561;
		public static final int abs__ic_voice_search = 2130837563;
		public static final int abs__ic_voice_search_api_holo_light = 2130837564;
		public static final int abs__list_activated_holo = 2130837567;
		public static final int abs__list_divider_holo_light = 2130837569;
		public static final int abs__list_longpressed_holo = 2130837571;
		public static final int abs__list_selector_background_transition_holo_dark = 2130837574;
		public static final int abs__list_selector_disabled_holo_dark = 2130837576;
		public static final int abs__list_selector_holo_light = 2130837579;
		public static final int abs__menu_dropdown_panel_holo_dark = 2130837580;
		public static final int abs__menu_dropdown_panel_holo_light = 2130837581;

		public static final int common_signin_btn_icon_dark = 2130837769;
		public static final int common_signin_btn_icon_disabled_dark = 2130837770;
		public static final int common_signin_btn_icon_disabled_focus_dark = 2130837771;
		public static final int common_signin_btn_icon_disabled_focus_light = 2130837772;
		public static final int common_signin_btn_icon_disabled_light = 2130837773;
		public static final int common_signin_btn_icon_focus_dark = 2130837774;
		public static final int common_signin_btn_icon_focus_light = 2130837775;
		public static final int common_signin_btn_icon_light = 2130837776;
		public static final int common_signin_btn_icon_normal_dark = 2130837777;
		public static final int common_signin_btn_icon_normal_light = 2130837778;
		public static final int common_signin_btn_icon_pressed_dark = 2130837779;
		public static final int common_signin_btn_icon_pressed_light = 2130837780;
		public static final int common_signin_btn_text_dark = 2130837781;
		public static final int common_signin_btn_text_disabled_dark = 2130837782;
		public static final int common_signin_btn_text_disabled_focus_dark = 2130837783;
		public static final int common_signin_btn_text_disabled_focus_light = 2130837784;
		public static final int common_signin_btn_text_disabled_light = 2130837785;
		public static final int common_signin_btn_text_focus_dark = 2130837786;
		public static final int common_signin_btn_text_focus_light = 2130837787;
		public static final int common_signin_btn_text_light = 2130837788;
		public static final int common_signin_btn_text_normal_dark = 2130837789;
		public static final int common_signin_btn_text_normal_light = 2130837790;
		public static final int common_signin_btn_text_pressed_dark = 2130837791;
		public static final int common_signin_btn_text_pressed_light = 2130837792;

		public static final int n_0=2130838025;
		public static final int n_1=2130838026;
		public static final int n_100=2130838027;
		public static final int n_1x=2130838028;
		public static final int n_2=2130838029;
		public static final int n_2x=2130838030;
		public static final int n_3=2130838031;
		public static final int n_3x=2130838032;
		public static final int n_4=2130838033;
		public static final int n_4x=2130838034;
		public static final int n_5=2130838035;
		public static final int n_5x=2130838036;
		public static final int n_6=2130838037;
		public static final int n_6x=2130838038;
		public static final int n_7=2130838039;
		public static final int n_7x=2130838040;
		public static final int n_8=2130838041;
		public static final int n_8x=2130838042;
		public static final int n_9=2130838043;
		public static final int n_9x=2130838044;
		public static final int n_x0=2130838045;
		public static final int n_x1=2130838046;
		public static final int n_x2=2130838047;
		public static final int n_x3=2130838048;
		public static final int n_x4=2130838049;
		public static final int n_x5=2130838050;
		public static final int n_x6=2130838051;
		public static final int n_x7=2130838052;
		public static final int n_x8=2130838053;
		public static final int n_x9=2130838054;

		public static final int progress8_1 = 2130838220;
		public static final int progress8_2 = 2130838221;
		public static final int progress8_3 = 2130838222;
		public static final int progress8_4 = 2130838223;
		public static final int progress8_5 = 2130838224;
		public static final int progress8_6 = 2130838225;

		public static final int textfield_background = 2130838261;
		public static final int textfield_background_left = 2130838262;
		public static final int textfield_background_right = 2130838263;
		public static final int textfield_background_right_pressed = 2130838264;
		public static final int textfield_search = 2130838265;
	}

	public static final class style {
		public static final int PanelDialog = 2131755044;
		public static final int FloatDialog=2131755039;
		
		public static final int com_facebook_loginview_default_style=2131755233;
		public static final int com_facebook_loginview_silver_style=2131755234;
	
		public static final int Theme_Sherlock=2131755119;
		public static final int Theme_Sherlock_NoActionBar=2131755124;
		public static final int Theme_Sherlock_Light=2131755120;
		public static final int Theme_Sherlock_Light_NoActionBar = 2131755122;
		public static final int Theme_Sherlock_Light_DarkActionBar = 2131755121;

		public static final int Sherlock___Theme=2131755049;
		public static final int Sherlock___Theme_Light=2131755051;
		public static final int Sherlock___Theme_DarkActionBar=2131755050;
		
		public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large=2131755086;
		public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small=2131755087;

		public static final int Widget_Sherlock_ActionBar = 2131755134;
		public static final int Sherlock___Widget_SearchAutoCompleteTextView=2131755058;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu=2131755103;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large=2131755104;
		public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small=2131755105;
		public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 2131755083;
		public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 2131755084;
	
		
		public static final int tooltip_bubble_text=2131755273;

		public static final int Sherlock___TextAppearance_Small = 2131755048;
		public static final int Sherlock___Widget_ActionBar = 2131755052;
		public static final int Sherlock___Widget_ActionMode = 2131755053;
		public static final int Sherlock___Widget_ActivityChooserView = 2131755054;
		public static final int Sherlock___Widget_Holo_DropDownItem = 2131755055;
		public static final int Sherlock___Widget_Holo_ListView = 2131755056;
		public static final int Sherlock___Widget_Holo_Spinner = 2131755057;

		public static final int TextAppearance_Sherlock = 2131755081;
		public static final int TextAppearance_Sherlock_Light_SearchResult = 2131755082;
		public static final int TextAppearance_Sherlock_Light_Small = 2131755085;
		public static final int TextAppearance_Sherlock_SearchResult = 2131755088;
		public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 2131755089;
		public static final int TextAppearance_Sherlock_SearchResult_Title = 2131755090;
		public static final int TextAppearance_Sherlock_Small = 2131755091;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131755092;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131755093;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131755094;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131755095;
		public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131755096;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131755097;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131755098;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131755099;
		public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131755100;
		public static final int TextAppearance_Sherlock_Widget_DropDownHint = 2131755101;
		public static final int TextAppearance_Sherlock_Widget_DropDownItem = 2131755102;
		public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131755106;

		public static final int Widget = 2131755128;
		public static final int Widget_Sherlock_ActionBar_Solid = 2131755135;
		public static final int Widget_Sherlock_ActionBar_TabBar = 2131755136;
		public static final int Widget_Sherlock_ActionBar_TabText = 2131755137;
		public static final int Widget_Sherlock_ActionBar_TabView = 2131755138;
		public static final int Widget_Sherlock_ActionButton = 2131755139;
		public static final int Widget_Sherlock_ActionButton_CloseMode = 2131755140;
		public static final int Widget_Sherlock_ActionButton_Overflow = 2131755141;
		public static final int Widget_Sherlock_ActionMode = 2131755142;
		public static final int Widget_Sherlock_ActivityChooserView = 2131755143;
		public static final int Widget_Sherlock_Button_Small = 2131755144;
		public static final int Widget_Sherlock_DropDownItem_Spinner = 2131755145;
		public static final int Widget_Sherlock_Light_ActionBar = 2131755146;
		public static final int Widget_Sherlock_Light_ActionBar_Solid = 2131755147;
		public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131755148;
		public static final int Widget_Sherlock_Light_ActionBar_TabBar = 2131755149;
		public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131755150;
		public static final int Widget_Sherlock_Light_ActionBar_TabText = 2131755151;
		public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131755152;
		public static final int Widget_Sherlock_Light_ActionBar_TabView = 2131755153;
		public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131755154;
		public static final int Widget_Sherlock_Light_ActionButton = 2131755155;
		public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 2131755156;
		public static final int Widget_Sherlock_Light_ActionButton_Overflow = 2131755157;
		public static final int Widget_Sherlock_Light_ActionMode = 2131755158;
		public static final int Widget_Sherlock_Light_ActionMode_Inverse = 2131755159;
		public static final int Widget_Sherlock_Light_ActivityChooserView = 2131755160;
		public static final int Widget_Sherlock_Light_Button_Small = 2131755161;
		public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 2131755162;
		public static final int Widget_Sherlock_Light_ListPopupWindow = 2131755163;
		public static final int Widget_Sherlock_Light_ListView_DropDown = 2131755164;
		public static final int Widget_Sherlock_Light_PopupMenu = 2131755165;
		public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131755166;
		public static final int Widget_Sherlock_Light_ProgressBar = 2131755167;
		public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131755168;
		public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131755169;
		public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131755170;
		public static final int Widget_Sherlock_ListPopupWindow = 2131755171;
		public static final int Widget_Sherlock_ListView_DropDown = 2131755172;
		public static final int Widget_Sherlock_PopupMenu = 2131755173;
		public static final int Widget_Sherlock_PopupWindow_ActionMode = 2131755174;
		public static final int Widget_Sherlock_ProgressBar = 2131755175;
		public static final int Widget_Sherlock_ProgressBar_Horizontal = 2131755176;
		public static final int Widget_Sherlock_SearchAutoCompleteTextView = 2131755177;
		public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131755178;
		public static final int Widget_Sherlock_TextView_SpinnerItem = 2131755179;
	}

	
	
	
	
	
	public static final class dimen{
		public static final int abs__action_bar_default_height=2131427328;
		public static final int abs__action_bar_subtitle_bottom_margin =  2131427330;
		public static final int abs__action_bar_subtitle_text_size =  2131427331;
		public static final int abs__action_bar_subtitle_top_margin =  2131427332;
		public static final int abs__action_bar_title_text_size =  2131427333;
		public static final int abs__action_button_min_width =  2131427334;
		public static final int abs__dropdownitem_text_padding_left =  2131427337;
		
		
		public static final int com_facebook_picker_place_image_size=2131427467;
		
		public static final int com_facebook_loginview_padding_bottom=2131427462;
		public static final int com_facebook_loginview_padding_left=2131427463;
		public static final int com_facebook_loginview_padding_right=2131427464;
		public static final int com_facebook_loginview_padding_top=2131427465;
		
		public static final int com_facebook_loginview_compound_drawable_padding=2131427461;
		
		public static final int com_facebook_loginview_text_size=2131427466;
		
		// Avatar
		public static final int avatar_round_border_size=2131427355;
		public static final int avatar_square_border_size=2131427356;
		
		public static final int com_facebook_profilepictureview_preset_size_large=2131427468;
		public static final int com_facebook_profilepictureview_preset_size_normal=2131427469;
		public static final int com_facebook_profilepictureview_preset_size_small=2131427470;
		
		public static final int com_facebook_tooltip_horizontal_padding=2131427471;
		public static final int com_facebook_usersettingsfragment_profile_picture_height=2131427472;
		public static final int com_facebook_usersettingsfragment_profile_picture_width=2131427473;
	
		public static final int abs__config_prefDialogWidth=2131427335;
		public static final int abs__search_view_preferred_width = 2131427339;
		public static final int abs__search_view_text_min_width = 2131427340;
		public static final int abs__dropdownitem_icon_width=2131427336;
		public static final int abs__dropdownitem_text_padding_right=2131427338;
		public static final int abs__action_bar_icon_vertical_padding=2131427329;
		
		public static final int abs__dialog_min_width_major = 2131427536;
		public static final int abs__dialog_min_width_minor = 2131427537;
		
		public static final int notification_large_icon_height=2131427516;
	    public static final int notification_large_icon_width=2131427517;
		
	    public static final int com_facebook_picker_divider_width=2131427538;

	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	

	public static final class mipmap {
		public static final int ic_launcher_gallery = 2130903040;
	}
}
