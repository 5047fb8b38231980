/*
 * Holds 390 named int constants and nothing else: no methods, no mutable state and no code that
 * runs. Each field is public, static and final with a literal value, so it is a compile-time
 * constant, and any code that reads one gets the number copied in when that code is compiled. The
 * values rise strictly in listing order from 2131165192 to 2131165788, so no two names share a
 * number. Some stretches of values are one apart and others have gaps, so an ID's position in the
 * list never lets you compute its value.
 */
package com.fenvetix.platform;

/**
 * The class is final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no fields of its own and all use goes through
 * the static names. Reading a constant variable does not trigger class initialization, so touching
 * these fields never runs anything in this class.
 */
public final class R$string
{
	/**
	 * Lowest value in the class. A class that reads this field compiles the literal 2131165192
	 * into itself, so after any value here changes, every class that reads it must be recompiled
	 * or it keeps the old number. The first run has 13 consecutive values, 2131165192 through
	 * 2131165204.
	 */
	public static final int abc_action_bar_home_description = 2131165192;
	public static final int abc_action_bar_up_description = 2131165193;
	public static final int abc_action_menu_overflow_description = 2131165194;
	public static final int abc_action_mode_done = 2131165195;
	public static final int abc_activity_chooser_view_see_all = 2131165196;
	public static final int abc_activitychooserview_choose_application = 2131165197;
	public static final int abc_searchview_description_clear = 2131165198;
	public static final int abc_searchview_description_query = 2131165199;
	public static final int abc_searchview_description_search = 2131165200;
	public static final int abc_searchview_description_submit = 2131165201;
	public static final int abc_searchview_description_voice = 2131165202;
	public static final int abc_shareactionprovider_share_with = 2131165203;
	public static final int abc_shareactionprovider_share_with_application = 2131165204;
	/**
	 * The values now step irregularly: 2131165213, then 215, 216, 217 and 221. Neighbouring names
	 * are therefore not always one apart, and code must name each constant rather than add an
	 * offset to another one.
	 */
	public static final int action_settings = 2131165213;
	public static final int addbankcard = 2131165215;
	public static final int again_send = 2131165216;
	public static final int agin_exit = 2131165217;
	public static final int app_name = 2131165221;
	/**
	 * These two fields are adjacent at 2131165226 and 227, and the next field jumps to 2131165240,
	 * a gap of 13.
	 */
	public static final int bankcard_default_status = 2131165226;
	public static final int bankcardinfo = 2131165227;
	public static final int bookmark_picker_name = 2131165240;
	/**
	 * These 24 fields run one apart from 2131165246 to 2131165269 (269 minus 246 is 23, plus one).
	 * Each is a constant expression, so any of them can serve as a case label in a switch on an
	 * int.
	 */
	public static final int button_add_calendar = 2131165246;
	public static final int button_add_contact = 2131165247;
	public static final int button_book_search = 2131165248;
	public static final int button_cancel = 2131165249;
	public static final int button_custom_product_search = 2131165250;
	public static final int button_dial = 2131165251;
	public static final int button_email = 2131165252;
	public static final int button_exit_logout = 2131165253;
	public static final int button_get_directions = 2131165254;
	public static final int button_mms = 2131165255;
	public static final int button_ok = 2131165256;
	public static final int button_open_browser = 2131165257;
	public static final int button_product_search = 2131165258;
	public static final int button_search_book_contents = 2131165259;
	public static final int button_share_app = 2131165260;
	public static final int button_share_bookmark = 2131165261;
	public static final int button_share_by_email = 2131165262;
	public static final int button_share_by_sms = 2131165263;
	public static final int button_share_clipboard = 2131165264;
	public static final int button_share_contact = 2131165265;
	public static final int button_show_map = 2131165266;
	public static final int button_sms = 2131165267;
	public static final int button_web_search = 2131165268;
	public static final int button_wifi = 2131165269;
	/**
	 * Two adjacent values, 2131165271 and 272, sit between the button_ run and the next long run.
	 */
	public static final int card_end_num_bottom = 2131165271;
	public static final int card_end_num_title = 2131165272;
	/**
	 * An unbroken run of 59 values starts here at 2131165278 and ends at credit_card_expiration,
	 * 2131165336 (336 minus 278 plus one). A field added with a value inside this range would
	 * equal one already taken.
	 */
	public static final int com_cancel = 2131165278;
	public static final int com_complete = 2131165279;
	public static final int com_confirm = 2131165280;
	public static final int com_next = 2131165281;
	public static final int com_quit = 2131165282;
	public static final int com_update = 2131165283;
	public static final int common_get_image_vercode_fail = 2131165284;
	public static final int complete = 2131165285;
	public static final int contents_contact = 2131165286;
	public static final int contents_email = 2131165287;
	public static final int contents_location = 2131165288;
	public static final int contents_phone = 2131165289;
	public static final int contents_sms = 2131165290;
	public static final int contents_text = 2131165291;
	/**
	 * Within that run, the 43 names that begin with core_ hold consecutive values from 2131165292
	 * to 2131165334.
	 */
	public static final int core_demo_get_my_info = 2131165292;
	public static final int core_demo_get_other_info = 2131165293;
	public static final int core_download_fenvetix = 2131165294;
	public static final int core_download_fenvetix_complete = 2131165295;
	public static final int core_download_fenvetix_complete_prompt = 2131165296;
	public static final int core_download_fenvetix_fail = 2131165297;
	public static final int core_downloading_fenvetix = 2131165298;
	public static final int core_downloading_progress = 2131165299;
	public static final int core_email = 2131165300;
	public static final int core_evenote_title = 2131165301;
	public static final int core_file_upload = 2131165302;
	public static final int core_get_other_info_format = 2131165303;
	public static final int core_get_user_info_format = 2131165304;
	public static final int core_install = 2131165305;
	public static final int core_more = 2131165306;
	public static final int core_not_yet_authorized = 2131165307;
	public static final int core_please_swipe_card = 2131165308;
	public static final int core_plz_choose_wechat = 2131165309;
	public static final int core_qq = 2131165310;
	public static final int core_qzone = 2131165311;
	public static final int core_share_content = 2131165312;
	public static final int core_share_content_short = 2131165313;
	public static final int core_share_to_favorite = 2131165314;
	public static final int core_share_to_format = 2131165315;
	public static final int core_share_to_moment = 2131165316;
	public static final int core_share_to_qzone = 2131165317;
	public static final int core_share_to_wechat = 2131165318;
	public static final int core_sinaweibo = 2131165319;
	public static final int core_sm_item_auth = 2131165320;
	public static final int core_sm_item_demo = 2131165321;
	public static final int core_sm_item_fl_tc = 2131165322;
	public static final int core_sm_item_fl_weibo = 2131165323;
	public static final int core_sm_item_visit_website = 2131165324;
	public static final int core_sm_item_visit_wechat = 2131165325;
	public static final int core_sm_item_wechat = 2131165326;
	public static final int core_upgrade_fenvetix = 2131165327;
	public static final int core_website = 2131165328;
	public static final int core_wechat = 2131165329;
	public static final int core_wechat_demo_title = 2131165330;
	public static final int core_wechatfavorite = 2131165331;
	public static final int core_wechatmoments = 2131165332;
	public static final int core_weibo_oauth_regiseter = 2131165333;
	public static final int core_weibo_upload_content = 2131165334;
	public static final int credit_card_3_number = 2131165335;
	public static final int credit_card_expiration = 2131165336;
	/**
	 * Between 2131165340 and 2131165380 the fields are sparse: 340, 345, 358, 362, 376, 379 and
	 * 380. The gaps between them are 5, 13, 4, 14, 3 and 1.
	 */
	public static final int day_name_format = 2131165340;
	public static final int device_not_support_photo = 2131165345;
	public static final int fillcheckcode = 2131165358;
	public static final int hello_world = 2131165362;
	public static final int input_identify_code_invalid = 2131165376;
	public static final int input_phone_number_invalid_reminder = 2131165379;
	public static final int invalid_date = 2131165380;
	/**
	 * This name breaks the alphabetical order, sitting between invalid_date and the lockscreen_
	 * names. Its value, 2131165391, still lies between theirs (380 and 395), so the listing keeps
	 * numeric order even where name order slips.
	 */
	public static final int fenvetix_map_key = 2131165391;
	/**
	 * Four consecutive values, 2131165395 to 398. The next field jumps by 20, to 2131165418.
	 */
	public static final int lockscreen_access_pattern_cell_added = 2131165395;
	public static final int lockscreen_access_pattern_cleared = 2131165396;
	public static final int lockscreen_access_pattern_detected = 2131165397;
	public static final int lockscreen_access_pattern_start = 2131165398;
	public static final int month_name_format = 2131165418;
	/**
	 * The five msg_ names take 2131165421 through 425 in a row. The single field after them sits
	 * at 431.
	 */
	public static final int msg_bulk_mode_scanned = 2131165421;
	public static final int msg_camera_framework_bug = 2131165422;
	public static final int msg_default_mms_subject = 2131165423;
	public static final int msg_default_status = 2131165424;
	public static final int msg_intent_failed = 2131165425;
	public static final int now_fill = 2131165431;
	/**
	 * The plat_ names form the largest block: 196 fields with consecutive values from 2131165441
	 * to 2131165636. Because 636 minus 441 plus one is exactly 196, no value in that range is left
	 * for a new field without a clash.
	 */
	public static final int plat_account = 2131165441;
	public static final int plat_aging_login = 2131165442;
	public static final int plat_agree = 2131165443;
	public static final int plat_back_dialog_title = 2131165444;
	public static final int plat_back_when_cashier_pay = 2131165445;
	public static final int plat_bankcard_id = 2131165446;
	public static final int plat_bill_manage = 2131165447;
	public static final int plat_bill_manage_prototal = 2131165448;
	public static final int plat_change_mobile_to_register = 2131165449;
	public static final int plat_confim_login_fenvetix_password = 2131165450;
	public static final int plat_confim_login_password_error = 2131165451;
	public static final int plat_confirm = 2131165452;
	public static final int plat_confirm_pay = 2131165453;
	public static final int plat_delete_account_histroy = 2131165454;
	public static final int plat_delete_account_histroy_message = 2131165455;
	/**
	 * plat_dialog_swipe and plat_dialog_swipe1 are two independent constants, 2131165456 and 457.
	 * The suffix 1 is part of the name only and adds nothing to the value.
	 */
	public static final int plat_dialog_swipe = 2131165456;
	public static final int plat_dialog_swipe1 = 2131165457;
	public static final int plat_download = 2131165458;
	public static final int plat_emv_finished_toast = 2131165459;
	public static final int plat_error_dialog_title = 2131165460;
	public static final int plat_find_password = 2131165461;
	public static final int plat_forget_gestrue_pwd_login_prompt = 2131165462;
	public static final int plat_forget_password = 2131165463;
	public static final int plat_forget_password_label = 2131165464;
	public static final int plat_forget_password_title = 2131165465;
	public static final int plat_gesture_forgot_pwd = 2131165466;
	public static final int plat_gesture_input_five_error = 2131165467;
	public static final int plat_gesture_pwd_error_prompt = 2131165468;
	public static final int plat_gesture_pwd_what_error = 2131165469;
	public static final int plat_get_sms_code = 2131165470;
	public static final int plat_get_sms_verifyCode = 2131165471;
	public static final int plat_get_verification_code = 2131165472;
	public static final int plat_http_error = 2131165473;
	public static final int plat_iccard_demotion_used = 2131165474;
	public static final int plat_input = 2131165475;
	public static final int plat_input_ID_Card = 2131165476;
	public static final int plat_input_ID_Card_error = 2131165477;
	public static final int plat_input_ID_Card_hint_prompt = 2131165478;
	public static final int plat_input_SMS_verifyCode = 2131165479;
	public static final int plat_input_SMS_verifyCode_error_prompt = 2131165480;
	public static final int plat_input_card_no = 2131165481;
	public static final int plat_input_mobile_number = 2131165482;
	public static final int plat_input_mobile_number_error_pompt = 2131165483;
	public static final int plat_input_new_password = 2131165484;
	public static final int plat_input_pay_password_error = 2131165485;
	public static final int plat_input_pay_password_null = 2131165486;
	public static final int plat_input_pay_password_prompt = 2131165487;
	public static final int plat_input_pay_password_prompt_again = 2131165488;
	public static final int plat_input_right_verifycode = 2131165489;
	public static final int plat_input_verifycode = 2131165490;
	public static final int plat_input_your_verifycode_error = 2131165491;
	public static final int plat_is_exist_user_prompt = 2131165492;
	public static final int plat_login = 2131165493;
	public static final int plat_login_by_phone = 2131165494;
	public static final int plat_login_device_verify_error_prompt = 2131165495;
	public static final int plat_login_fenvetix_password = 2131165496;
	public static final int plat_login_password = 2131165497;
	public static final int plat_login_success = 2131165498;
	public static final int plat_logout = 2131165499;
	public static final int plat_mobileNumber_verifyCode = 2131165500;
	public static final int plat_mobile_number = 2131165501;
	public static final int plat_network_unavailable = 2131165502;
	public static final int plat_new_password = 2131165503;
	public static final int plat_next_path = 2131165504;
	public static final int plat_other_user_login = 2131165505;
	public static final int plat_passwod_information_text = 2131165506;
	public static final int plat_password_change_password_prompt = 2131165507;
	public static final int plat_password_not_same = 2131165508;
	public static final int plat_password_security_answer_hint = 2131165509;
	public static final int plat_password_security_find_pay_pwd_message = 2131165510;
	public static final int plat_password_security_find_pay_pwd_title = 2131165511;
	public static final int plat_password_security_label = 2131165512;
	public static final int plat_password_security_miss_text = 2131165513;
	public static final int plat_password_security_miss_text_prompt = 2131165514;
	public static final int plat_password_security_miss_text_prompt1 = 2131165515;
	public static final int plat_password_security_phone_text = 2131165516;
	/**
	 * The six fields suffixed 0 through 5 take 2131165517 through 522. The digit in a name does
	 * not match the value's last digit, for example prompt0 is 517, so neither can be worked out
	 * from the other.
	 */
	public static final int plat_password_security_prompt0 = 2131165517;
	public static final int plat_password_security_prompt1 = 2131165518;
	public static final int plat_password_security_prompt2 = 2131165519;
	public static final int plat_password_security_prompt3 = 2131165520;
	public static final int plat_password_security_prompt4 = 2131165521;
	public static final int plat_password_security_prompt5 = 2131165522;
	public static final int plat_password_security_title = 2131165523;
	public static final int plat_password_security_title1 = 2131165524;
	public static final int plat_pay_by_card = 2131165525;
	public static final int plat_pay_wallet_none_question_prompt = 2131165526;
	public static final int plat_phone_no_get_sms_code = 2131165527;
	public static final int plat_please_again_input_login_password = 2131165528;
	public static final int plat_please_confim_login_password = 2131165529;
	public static final int plat_please_input_login_password = 2131165530;
	public static final int plat_please_input_new_login_password = 2131165531;
	public static final int plat_plese_input_your_password = 2131165532;
	public static final int plat_plese_input_your_password_error = 2131165533;
	public static final int plat_plese_input_your_phonenumber = 2131165534;
	public static final int plat_plese_input_your_phonenumber_error = 2131165535;
	public static final int plat_prompt = 2131165536;
	public static final int plat_protocal = 2131165537;
	public static final int plat_quick_protocol = 2131165538;
	public static final int plat_reDownload = 2131165539;
	public static final int plat_reacquire_verifyCode = 2131165540;
	public static final int plat_read_card_again = 2131165541;
	public static final int plat_read_card_error = 2131165542;
	public static final int plat_real_name_protocol = 2131165543;
	public static final int plat_register = 2131165544;
	public static final int plat_register_success = 2131165545;
	public static final int plat_repeat_get = 2131165546;
	public static final int plat_reset_gesture_password = 2131165547;
	public static final int plat_reset_gesture_password_error = 2131165548;
	public static final int plat_reset_gesture_password_prompt = 2131165549;
	public static final int plat_reset_login_password = 2131165550;
	public static final int plat_reset_new_password = 2131165551;
	public static final int plat_reset_password_pormpt = 2131165552;
	public static final int plat_reset_pwd_success_prompt = 2131165553;
	public static final int plat_select_hongbao = 2131165554;
	public static final int plat_select_one_device_to_connect = 2131165555;
	/**
	 * The unsuffixed plat_select_swipe is 2131165556, and swipe0, swipe1 and swipe2 follow at 557,
	 * 558 and 559. So swipe0 is one above the plain name, not the same value.
	 */
	public static final int plat_select_swipe = 2131165556;
	public static final int plat_select_swipe0 = 2131165557;
	public static final int plat_select_swipe1 = 2131165558;
	public static final int plat_select_swipe2 = 2131165559;
	public static final int plat_select_swipe_btn = 2131165560;
	public static final int plat_select_swipe_connect_failed = 2131165561;
	public static final int plat_select_swipe_getksn_title = 2131165562;
	public static final int plat_select_swipe_querylist_hint = 2131165563;
	public static final int plat_select_swipe_title = 2131165564;
	public static final int plat_select_swipe_toast = 2131165565;
	public static final int plat_send_message_verifycode = 2131165566;
	public static final int plat_service_agreement_prompt = 2131165567;
	public static final int plat_session_expired = 2131165568;
	public static final int plat_set_gesture_password = 2131165569;
	public static final int plat_set_gesture_password_error = 2131165570;
	public static final int plat_set_gesture_password_prompt = 2131165571;
	public static final int plat_set_login_fenvetix_password = 2131165572;
	public static final int plat_set_new_login_password = 2131165573;
	public static final int plat_set_pay_change_password = 2131165574;
	public static final int plat_set_pay_input_password = 2131165575;
	public static final int plat_set_pay_input_password_notice_off = 2131165576;
	public static final int plat_set_pay_input_password_notice_on = 2131165577;
	public static final int plat_set_pay_password = 2131165578;
	public static final int plat_set_pay_password_notice = 2131165579;
	public static final int plat_set_success = 2131165580;
	public static final int plat_show_password = 2131165581;
	public static final int plat_skip = 2131165582;
	public static final int plat_string_cashier_title = 2131165583;
	public static final int plat_string_length_not_valid = 2131165584;
	public static final int plat_sumbit = 2131165585;
	/**
	 * The 43 names that begin with plat_swipe_ run from 2131165586 to 2131165628 without a gap.
	 * plat_swiper_help, with a different prefix, follows at 629.
	 */
	public static final int plat_swipe_bind = 2131165586;
	public static final int plat_swipe_bind_finish = 2131165587;
	public static final int plat_swipe_bind_now = 2131165588;
	public static final int plat_swipe_bluetooth = 2131165589;
	public static final int plat_swipe_bluetooth_choose = 2131165590;
	public static final int plat_swipe_bluetooth_not_found = 2131165591;
	public static final int plat_swipe_bluetooth_search = 2131165592;
	public static final int plat_swipe_bluetooth_search_other = 2131165593;
	public static final int plat_swipe_buy = 2131165594;
	public static final int plat_swipe_cancel = 2131165595;
	public static final int plat_swipe_citiaoka = 2131165596;
	public static final int plat_swipe_connect_bluetooth = 2131165597;
	public static final int plat_swipe_connecting = 2131165598;
	public static final int plat_swipe_disabled = 2131165599;
	public static final int plat_swipe_error_hint = 2131165600;
	public static final int plat_swipe_help = 2131165601;
	public static final int plat_swipe_iccard_demotion_used = 2131165602;
	public static final int plat_swipe_input_password = 2131165603;
	public static final int plat_swipe_input_password_hint = 2131165604;
	public static final int plat_swipe_input_password_timeout_hint = 2131165605;
	public static final int plat_swipe_input_password_timeout_title = 2131165606;
	public static final int plat_swipe_insert_hint = 2131165607;
	public static final int plat_swipe_open_bluetooth = 2131165608;
	public static final int plat_swipe_please_swipe = 2131165609;
	public static final int plat_swipe_prompt_bind_finish_hint = 2131165610;
	public static final int plat_swipe_prompt_bind_swipe_error_hint = 2131165611;
	public static final int plat_swipe_prompt_communication_error_hint = 2131165612;
	public static final int plat_swipe_prompt_conflict0 = 2131165613;
	public static final int plat_swipe_prompt_conflict1 = 2131165614;
	public static final int plat_swipe_prompt_disabled = 2131165615;
	public static final int plat_swipe_prompt_swipe_error_hint = 2131165616;
	public static final int plat_swipe_prompt_swipe_signin_error_hint = 2131165617;
	public static final int plat_swipe_prompt_unbind = 2131165618;
	public static final int plat_swipe_readIC_error = 2131165619;
	public static final int plat_swipe_reading_card = 2131165620;
	public static final int plat_swipe_retry = 2131165621;
	public static final int plat_swipe_retry_select = 2131165622;
	public static final int plat_swipe_retry_swipe = 2131165623;
	public static final int plat_swipe_searching = 2131165624;
	public static final int plat_swipe_set = 2131165625;
	public static final int plat_swipe_starting_card = 2131165626;
	public static final int plat_swipe_timeout_title = 2131165627;
	public static final int plat_swipe_try_again = 2131165628;
	public static final int plat_swiper_help = 2131165629;
	/**
	 * The last fields of the plat_ block end at 2131165636, the top of the 196-value run that
	 * began at 441.
	 */
	public static final int plat_take_photo = 2131165630;
	public static final int plat_to_login = 2131165631;
	public static final int plat_to_realname = 2131165632;
	public static final int plat_to_set_pay_password = 2131165633;
	public static final int plat_upgrade = 2131165634;
	public static final int plat_visitor_pay_prompt_first = 2131165635;
	public static final int plat_visitor_pay_prompt_second = 2131165636;
	/**
	 * After the plat_ block, values resume at 2131165640 and then jump to 646 and 647, then 650
	 * and 651, so this group has no steady step.
	 */
	public static final int please_input_chinese_name = 2131165640;
	public static final int please_input_sms_code = 2131165646;
	public static final int please_input_sms_code_error = 2131165647;
	public static final int please_input_your_identifiId = 2131165650;
	public static final int please_input_your_name = 2131165651;
	/**
	 * The eight pull_to_ names take consecutive values from 2131165653 to 660. The load labels
	 * come first, then the refresh labels.
	 */
	public static final int pull_to_load_loading_label = 2131165653;
	public static final int pull_to_load_pull_label = 2131165654;
	public static final int pull_to_load_release_label = 2131165655;
	public static final int pull_to_load_tap_label = 2131165656;
	public static final int pull_to_refresh_pull_label = 2131165657;
	public static final int pull_to_refresh_refreshing_label = 2131165658;
	public static final int pull_to_refresh_release_label = 2131165659;
	public static final int pull_to_refresh_tap_label = 2131165660;
	/**
	 * The 14 names with the real_name_ prefix run from 2131165663 to 676. The realname_ names
	 * below, without the inner underscore, are a separate run starting at 678.
	 */
	public static final int real_identifier_owener_of_bankcard = 2131165663;
	public static final int real_name_bankcard_reminder = 2131165664;
	public static final int real_name_become_vip = 2131165665;
	public static final int real_name_input_register_phone_in_bank = 2131165666;
	public static final int real_name_invalidate_bankcard = 2131165667;
	public static final int real_name_owner_of_bankcard = 2131165668;
	public static final int real_name_plase_input_credit_card_expiration = 2131165669;
	public static final int real_name_please_input_your_backcard = 2131165670;
	public static final int real_name_plese_input_credit_card_last_number = 2131165671;
	public static final int real_name_sumbit_verify = 2131165672;
	public static final int real_name_user_privilege = 2131165673;
	public static final int real_name_vetify_reminder = 2131165674;
	public static final int real_name_vip_privilege = 2131165675;
	public static final int real_name_why_real_indentify = 2131165676;
	/**
	 * These five realname_ fields hold 2131165678 to 682. Value 677, between this run and the
	 * previous one, belongs to no field here.
	 */
	public static final int realname_error_msg_01 = 2131165678;
	public static final int realname_error_msg_02 = 2131165679;
	public static final int realname_fail = 2131165680;
	public static final int realname_use_another_card = 2131165681;
	public static final int realnameexplain = 2131165682;
	/**
	 * This field at 2131165689 directly precedes the 12 result_ names at 690 to 701, forming one
	 * run of 13.
	 */
	public static final int replacephonenumberprotocol = 2131165689;
	public static final int result_address_book = 2131165690;
	public static final int result_calendar = 2131165691;
	public static final int result_decode_fail = 2131165692;
	public static final int result_email_address = 2131165693;
	public static final int result_geo = 2131165694;
	public static final int result_isbn = 2131165695;
	public static final int result_product = 2131165696;
	public static final int result_sms = 2131165697;
	public static final int result_tel = 2131165698;
	public static final int result_text = 2131165699;
	public static final int result_uri = 2131165700;
	public static final int result_wifi = 2131165701;
	/**
	 * Three isolated values follow: 2131165733, 740 and 742. Each stands alone, with gaps of 32, 7
	 * and 2 from the value before it.
	 */
	public static final int submit_audit = 2131165733;
	public static final int switch_phone_camera = 2131165740;
	public static final int title_activity_main = 2131165742;
	/**
	 * The 12 ui_ names hold consecutive values from 2131165748 to 759.
	 */
	public static final int ui_SMS_verifyCode = 2131165748;
	public static final int ui_alert_dialog_default_message = 2131165749;
	public static final int ui_cancel = 2131165750;
	public static final int ui_certain = 2131165751;
	public static final int ui_count_prompt = 2131165752;
	public static final int ui_count_prompt2 = 2131165753;
	public static final int ui_email_error = 2131165754;
	public static final int ui_get_verifycode = 2131165755;
	public static final int ui_input_your_verifycode = 2131165756;
	public static final int ui_network_not_avaiable = 2131165757;
	public static final int ui_progress_dialog_default_message = 2131165758;
	public static final int ui_progress_dialog_location_message = 2131165759;
	/**
	 * The three wifi_ names take 2131165776 to 778 in a row.
	 */
	public static final int wifi_changing_network = 2131165776;
	public static final int wifi_ssid_label = 2131165777;
	public static final int wifi_type_label = 2131165778;
	/**
	 * The final run has six xlistview_ values, 2131165783 to 788: two footer hints, then three
	 * header hints and the last-time entry.
	 */
	public static final int xlistview_footer_hint_normal = 2131165783;
	public static final int xlistview_footer_hint_ready = 2131165784;
	public static final int xlistview_header_hint_loading = 2131165785;
	public static final int xlistview_header_hint_normal = 2131165786;
	public static final int xlistview_header_hint_ready = 2131165787;
	/**
	 * Highest value in the class. 2131165788 is 16317859 below Integer.MAX_VALUE (2147483647), so
	 * every value here fits a signed int without overflow, and none is negative.
	 */
	public static final int xlistview_header_last_time = 2131165788;
}
