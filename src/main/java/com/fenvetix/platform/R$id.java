/*
 * Holds a flat table of named int ids as public static final fields, with no methods and no
 * instance state, so other classes only ever read a field and use its number. Most fields have an
 * initializer literal and are therefore compile-time constants, which the Java compiler copies
 * into every class that reads them. A referencing class keeps the old number after a value here is
 * edited, until that class is also recompiled. Sixteen fields are instead blank finals that the
 * static initializer at the end fills in. Those are ordinary runtime values, read from this class
 * after it has been initialized.
 */
package com.fenvetix.platform;

/**
 * Only static fields and one static initializer are declared, and no constructor is written, so
 * Java supplies an implicit public no-argument constructor. An instance would carry no state of
 * its own. The dollar sign is a legal identifier character, which makes R$id a normal top-level
 * class that callers must name with that exact spelling.
 */
public final class R$id
{

    /**
     * Each field with an initializer here is a constant variable in the Java sense. A read such as
     * R$id.action_bar compiles to the literal 2131427419 in the calling class and does not by
     * itself trigger initialization of R$id. Such fields can also serve as case labels in a switch
     * statement.
     */
    public static final int action_bar = 2131427419;
    public static final int action_bar_activity_content = 2131427411;
    public static final int action_bar_container = 2131427418;
    public static final int action_bar_overlay_layout = 2131427422;
    public static final int action_bar_root = 2131427417;
    public static final int action_bar_subtitle = 2131427426;
    public static final int action_bar_title = 2131427425;
    public static final int action_context_bar = 2131427420;
    public static final int action_menu_divider = 2131427412;
    public static final int action_menu_presenter = 2131427413;
    public static final int action_mode_close_button = 2131427427;
    public static final int activity_chooser_view_content = 2131427428;
    /**
     * The sixteen fields from here to activity_setting_real_name_webview have no initializer, so
     * they are blank finals and not constant expressions. Java requires each to be assigned
     * exactly once in the static initializer below. Dropping or repeating an assignment there is a
     * compile error. Because they are not constants, they cannot be used as switch case labels. A
     * read from another class goes through this class at run time and triggers its initialization
     * on first use.
     */
    public static final int activity_real_name_credit_card_3_number_textview;
    public static final int activity_real_name_expiration_textview;
    public static final int activity_real_name_bankcarinfo_card_textview;
    public static final int activity_setttins_realname_creditcard_linear;
    public static final int activity_setting_accountsafe_realname_root;
    public static final int activity_settings_real_name_getverifycode;
    public static final int activity_real_name_bankcarinfo_phonenumber_edittext;
    public static final int activity_real_name_bankcarinfo_real_name_edittext;
    public static final int activity_real_name_bankcarinfo_identifier_edittext;
    public static final int activity_real_name_bankcarinfo_submit_verify_button;
    public static final int activity_setting_real_name_scrollview;
    public static final int activity_setting_real_name_why_textview;
    public static final int activity_setting_real_name_user_privilege_textview;
    public static final int activity_setting_real_name_vip_privilege_textview;
    public static final int activity_setting_real_name_become_vip_textview;
    public static final int activity_setting_real_name_webview;
    /**
     * The row-style ids are nearly contiguous. left_icon is 2131427813 and left_text_container is
     * 2131427814, then right_box, right_line, right_text, right_icon and right_arrow run from
     * 2131427815 to 2131427819. The three-line texts occupy 2131427832 to 2131427838, with
     * center_imageview at 2131427835 between left_third_line_text and right_first_line_text.
     * Declaration order here differs from numeric order, so sorting by value and sorting by source
     * position give different sequences.
     */
    public static final int right_line = 2131427816;
    public static final int right_box = 2131427815;
    public static final int right_text = 2131427817;
    public static final int right_icon = 2131427818;
    public static final int right_arrow = 2131427819;
    public static final int left_text_container = 2131427814;
    public static final int left_icon = 2131427813;
    public static final int left_second_line_text = 2131427833;
    /**
     * The dialog ids, including ui_alert_dialog_top_title_divider declared further down, form an
     * unbroken run from 2131427996 (alert_dialog_title_linear) to 2131428011
     * (alert_dialog_right_button). For example, the title image, title text and top divider take
     * 2131427997, 2131427998 and 2131427999. The message text is 2131428001 and the left, middle
     * and right buttons are 2131428005, 2131428008 and 2131428011.
     */
    public static final int alert_dialog_bottom_linear = 2131428003;
    public static final int alert_dialog_middle_button = 2131428008;
    public static final int alert_dialog_middle_button_linear = 2131428007;
    public static final int alert_dialog_left_button = 2131428005;
    public static final int alert_dialog_message_textview = 2131428001;
    public static final int alert_dialog_middle_layout = 2131428000;
    public static final int alert_dialog_title_imageview = 2131427997;
    public static final int alert_dialog_title_linear = 2131427996;
    public static final int alert_dialog_right_button_linear = 2131428010;
    public static final int alert_dialog_right_button = 2131428011;
    public static final int altert_dialog_title_textview = 2131427998;
    public static final int alter_dialog_bottom_horizontal_line = 2131428002;
    public static final int alter_dialog_left_button_linear = 2131428004;
    public static final int tv = 2131427777;
    public static final int item_navsubmenu_root_linear = 2131427757;
    public static final int layout_payment_info = 2131427889;
    public static final int ic_checked = 2131427758;
    public static final int bottom_right_text_1 = 2131427793;
    public static final int lock_pattern_bottom_left_btn = 2131427909;
    public static final int id_upgrade_image_logo = 2131427859;
    public static final int holder = 2131428037;
    public static final int id_visitor_payment_prompt = 2131427870;
    public static final int list_dialog_layout_middle_linear = 2131428018;
    public static final int id_message = 2131427959;
    public static final int bottom_left_text = 2131427791;
    public static final int ivory_text = 2131427875;
    public static final int img_text_layout = 2131427953;
    public static final int xlistview_header_hint_textview = 2131428062;
    public static final int bottom_right_arrow = 2131427795;
    public static final int checkbox = 2131427436;
    public static final int id_photo_marker = 2131427612;
    /**
     * The keypad ids key_0 to key_9, key_Dot and key_Del are scattered through the file but hold
     * the twelve consecutive values 2131427844 to 2131427855. Their numeric order is 7, 8, 9, 4,
     * 5, 6, 1, 2, 3, Dot, 0, Del, not digit order. For example, key_0 + 1 gives 2131427855, which
     * is key_Del and not key_1 (2131427850). Code must therefore map a key id to its digit by
     * naming each field, never by arithmetic from key_0.
     */
    public static final int key_9 = 2131427846;
    public static final int plat_activity_input_get_verifycode_button = 2131428017;
    public static final int id_cancel_btn = 2131427901;
    public static final int id_progressBar = 2131427799;
    public static final int nav_center_text = 2131427810;
    /**
     * The tab ids step by three per tab. tab1, tab1image and tab1tips are 2131427820, 2131427821
     * and 2131427822, and tab2 starts at 2131427823. tab4tips is 2131427831. This pattern holds
     * only for the literals written here; no code enforces it.
     */
    public static final int tab2image = 2131427824;
    public static final int vercode_image = 2131427685;
    public static final int wrap_content = 2131427362;
    public static final int center_imageview = 2131427835;
    public static final int tab2tips = 2131427825;
    public static final int shortcut = 2131427437;
    public static final int key_8 = 2131427845;
    public static final int textView2 = 2131427891;
    public static final int list_dialog_layout_listview = 2131428020;
    /**
     * preview_0 through preview_8 are 2131428048 through 2131428056 in ascending order, so
     * preview_n equals preview_0 + n for n from 0 to 8 with the values shown. Any loop that relies
     * on this breaks as soon as one literal here is edited out of sequence. The compiler does not
     * check the relation.
     */
    public static final int preview_1 = 2131428049;
    public static final int plat_activity_login_forget_password_textview = 2131427866;
    public static final int id_again = 2131427613;
    public static final int xlistview_header_progressbar = 2131428065;
    public static final int xlistview_header_arrow = 2131428064;
    public static final int radio = 2131427438;
    public static final int id_use = 2131427615;
    public static final int key_0 = 2131427854;
    public static final int key_2 = 2131427851;

    public static final int tab4image = 2131427830;
    public static final int icon = 2131427433;
    public static final int edit_query = 2131427439;
    public static final int right_third_line_text = 2131427838;
    public static final int tab3image = 2131427827;
    public static final int key_6 = 2131427849;
    public static final int tab2 = 2131427823;
    public static final int preview_0 = 2131428048;
    /**
     * progress_circular (2131427415) and progress_horizontal (2131427416) are adjacent.
     * action_menu_divider (2131427412), action_menu_presenter (2131427413) and home (2131427414)
     * sit just below them. All of these are plain ids with no numeric relation to any progress or
     * menu setting.
     */
    public static final int progress_horizontal = 2131427416;
    public static final int title = 2131427434;
    public static final int id_take = 2131427614;
    public static final int plat_activity_input_verifycode_edittext = 2131427520;
    public static final int left_third_line_text = 2131427834;
    public static final int progress_circular = 2131427415;
    public static final int lock_pattern_view = 2131427906;
    /**
     * bold (2131427359) and italic (2131427360) are adjacent ids, while normal is 2131427328, far
     * below them. Their values are not style flags, so combining them with bitwise OR yields an
     * unrelated number rather than a bold-italic style.
     */
    public static final int bold = 2131427359;
    public static final int normal = 2131427328;
    public static final int clip_horizontal = 2131427353;
    public static final int id_prompt_text1 = 2131427515;
    public static final int bottom_top_view = 2131427788;
    public static final int time = 2131427391;
    public static final int scrollView = 2131427921;
    public static final int left_swipe_txt = 2131427965;
    public static final int id_prompt_text0 = 2131427510;
    public static final int lockHeight = 2131427400;
    public static final int key_3 = 2131427852;
    public static final int middle = 2131427397;
    public static final int beginning = 2131427396;
    public static final int et_answer = 2131427884;
    public static final int preview_4 = 2131428052;
    public static final int id_fragment_container = 2131427934;
    public static final int tab1tips = 2131427822;
    public static final int id_register_confim_password_layout = 2131427924;
    public static final int base_container = 2131427863;
    public static final int key_5 = 2131427848;
    public static final int pay_type_text = 2131427944;
    public static final int multiple_checkbox = 2131428026;
    public static final int xlistview_header_content = 2131428060;
    public static final int bottom_color_bar = 2131427780;
    public static final int tab3tips = 2131427828;
    public static final int second_item_text = 2131427841;
    public static final int pullUpFromBottom = 2131427407;
    public static final int id_inputMobileView = 2131427911;
    public static final int id_data_list = 2131427962;
    public static final int nav_bottom_image = 2131427812;
    public static final int tab4tips = 2131427831;
    public static final int key_1 = 2131427850;
    public static final int hint_txt = 2131427925;
    public static final int id_text_context = 2131427899;
    public static final int edit_bottom = 2131427941;
    public static final int top_color_bar = 2131427778;
    public static final int id_pw_text = 2131427516;
    public static final int switch_text = 2131427781;
    public static final int left_first_line_text = 2131427832;
    public static final int id_question_layout = 2131427509;
    public static final int pull_to_refresh_text = 2131428031;
    public static final int id_webview = 2131427897;
    public static final int visitor_next_btn = 2131427872;
    public static final int bottom_box_layout = 2131427789;
    public static final int switch_image = 2131427782;
    public static final int id_verify_prompt_text = 2131427917;
    public static final int et_add_bankcard = 2131427571;
    /**
     * The list header and footer ids run from xlistview_footer_content at 2131428057 to
     * xlistview_header_progressbar at 2131428065. The footer content, progress bar and hint come
     * first, then the header content, text, hint text, time, arrow and progress bar.
     */
    public static final int xlistview_footer_progressbar = 2131428058;
    public static final int preview_2 = 2131428050;
    public static final int key_Del = 2131427855;
    public static final int top_left_icon = 2131427784;
    public static final int testContainer = 2131427873;
    public static final int id_bottom_btn_layout = 2131427900;
    public static final int right_second_line_text = 2131427837;
    public static final int tab1= 2131427820;
    public static final int id_nofify_text = 2131427513;
    public static final int tab4 = 2131427829;
    public static final int tab1image = 2131427821;
    public static final int xlistview_footer_hint_textview = 2131428059;
    public static final int id_item = 2131427797;
    public static final int textImeMultiLine = 2131427371;
    public static final int plat_activity_verify_imageview = 2131427920;
    public static final int date = 2131427390;
    public static final int id_input_phone_number_editText = 2131427915;
    public static final int key_7 = 2131427844;
    public static final int payment_switch_text = 2131427895;
    public static final int xlistview_header_time = 2131428063;
    public static final int preview_3 = 2131428051;
    public static final int forget = 2131427885;
    public static final int square = 2131427398;
    public static final int right_first_line_text = 2131427836;
    public static final int id_register_input_pay_pwd = 2131427888;
    public static final int lock_pattern_bottom_right_btn = 2131427910;
    public static final int dialog = 2131427409;

    public static final int row = 2131428022;
    public static final int plat_activity_input_verifycode_linear = 2131427912;
    public static final int plat_activity_verifycode_edit = 2131427919;
    public static final int plat_regsiter_button = 2131427867;
    public static final int plat_activity_reset_new_password_linear = 2131427913;
    public static final int vercode_password = 2131427686;
    public static final int plat_activity_input_verifycode_lable_textview = 2131428016;
    public static final int plat_login_button = 2131427868;
    public static final int id_question_list = 2131427517;
    public static final int plat_activity_login_password_edit = 2131427865;
    public static final int plat_activity_login_phone_edit = 2131427864;
    public static final int id_verify_layout = 2131427918;
    public static final int id_input_ID_card_edit = 2131427914;

    public static final int id_question_title = 2131427511;
    public static final int lock_pattern_top_prompt_text = 2131427907;
    public static final int iv_wechatmoents = 2131427674;
    public static final int id_title_decrition = 2131427597;
    public static final int key_4 = 2131427847;
    public static final int id_gesture_navigation_bar = 2131427903;
    public static final int id_index_title = 2131427796;
    public static final int preview_5 = 2131428053;
    public static final int id_text_context_layout = 2131427898;
    public static final int image = 2131427430;
    public static final int pull_to_refresh_text_date = 2131428032;
    public static final int bottom_left_icon = 2131427790;
    public static final int key_Dot = 2131427853;
    public static final int lock_pattern_bottom_layout = 2131427908;
    public static final int root = 2131427896;
    public static final int id_right_img = 2131427937;
    public static final int xlistview_footer_content = 2131428057;
    public static final int gif_movie_view = 2131427926;
    public static final int swipe_types_ll = 2131427927;
    public static final int stop_img = 2131427964;
    public static final int right_swipe_txt = 2131427966;
    /**
     * GONE, INVISIBLE and VISIBLE hold 2131427358, 2131427357 and 2131427356. They are large id
     * numbers like every other field here. Their names do not make them equal to any small
     * visibility flag, and nothing in this class gives them that meaning.
     */
    public static final int GONE = 2131427358;
    public static final int INVISIBLE = 2131427357;
    public static final int ImageButtonRight = 2131427803;
    public static final int LinearLayout1 = 2131427626;
    public static final int LinearLayoutPoi = 2131427800;
    public static final int LinearLayoutPopup = 2131427659;
    public static final int PoiAddress = 2131427802;
    public static final int PoiName = 2131427801;
    public static final int VISIBLE = 2131427356;
    public static final int alert_dialog_left_divider_view = 2131428006;
    public static final int alert_dialog_middle_divider_line = 2131428009;
    public static final int alignBounds = 2131427340;
    public static final int alignMargins = 2131427341;
    public static final int always = 2131427403;
    public static final int auto_fit = 2131427337;
    public static final int backSlash = 2131427393;
    public static final int balance_pay_amount = 2131427943;
    public static final int balance_pay_label = 2131427942;
    public static final int bluetooth_hint = 2131427459;
    public static final int bluetooth_id_progressBar = 2131427463;
    public static final int bluetooth_loading_finish_ll = 2131427458;
    public static final int bluetooth_loading_ll = 2131427465;
    public static final int bluetooth_search_ll = 2131427460;
    public static final int both = 2131427408;
    public static final int bottom = 2131427343;
    public static final int bottom_box = 2131427787;
    public static final int bottom_right_box = 2131427792;
    public static final int bottom_right_text_2 = 2131427794;
    public static final int calendar_grid = 2131427804;
    public static final int camera_preview = 2131427611;
    /**
     * The positional ids from top (2131427342) to end (2131427355) are fourteen consecutive
     * values: top, bottom, left, right, center_vertical, fill_vertical, center_horizontal,
     * fill_horizontal, center, fill, clip_vertical, clip_horizontal, start, end. As ids rather
     * than bit masks, OR-ing two of them is not a combined position. For example, top | bottom is
     * not an id defined here.
     */
    public static final int center = 2131427350;
    public static final int center_container = 2131427779;
    public static final int center_horizontal = 2131427348;
    public static final int center_vertical = 2131427346;
    public static final int clip_vertical = 2131427352;
    public static final int collapseActionView = 2131427405;
    public static final int container_answer = 2131427883;
    public static final int dashed = 2131427395;
    public static final int datetime = 2131427389;
    public static final int default_activity_button = 2131427431;
    public static final int default_type_list = 2131427928;
    public static final int device_address = 2131427750;
    public static final int device_name = 2131427749;
    /**
     * The ids listMode (2131427329) through disableHome (2131427336) are consecutive. The run is
     * listMode, tabMode, useLogo, showHome, homeAsUp, showTitle, showCustom, disableHome. Each is
     * a single id value, not a flag meant to be added or OR-ed with the others.
     */
    public static final int disableHome = 2131427336;
    public static final int dropdown = 2131427410;
    public static final int end = 2131427355;
    public static final int expand_activities_button = 2131427429;
    public static final int expanded_menu = 2131427435;
    public static final int fill = 2131427351;
    public static final int fill_horizontal = 2131427349;
    public static final int fill_parent = 2131427361;
    public static final int fill_vertical = 2131427347;
    public static final int first_item_down_line_text = 2131427840;
    public static final int first_item_up_line_text = 2131427839;
    public static final int first_line_right_text = 2131427842;
    public static final int first_line_text = 2131427806;
    public static final int gif_view_ll = 2131427963;
    public static final int help = 2131427464;
    public static final int home = 2131427414;
    public static final int homeAsUp = 2131427333;
    public static final int horizontal = 2131427339;
    public static final int id_add_new_card = 2131427599;
    public static final int id_answer = 2131427514;
    public static final int id_answer_layout = 2131427512;
    public static final int id_avatar_img = 2131427904;
    public static final int id_btn_servicephone = 2131427519;
    public static final int id_common_guide_button = 2131427935;
    public static final int id_confim_btn = 2131427902;
    public static final int id_drop_text = 2131427936;
    public static final int id_error_decrition = 2131427598;
    public static final int id_image = 2131427939;
    public static final int id_item_img = 2131427954;
    public static final int id_multipleline_textview_layout = 2131427805;
    public static final int id_notification_content = 2131427956;
    public static final int id_notification_title = 2131427955;
    public static final int id_password = 2131427958;
    public static final int id_password_divider = 2131427923;
    public static final int id_refresh = 2131427798;
    public static final int id_register_password_layout = 2131427922;
    public static final int id_search = 2131428040;
    public static final int id_search_layout = 2131428038;
    public static final int id_service_agreement_TextView = 2131427916;
    public static final int id_title_text = 2131427957;
    public static final int id_upgrade_fail_image_logo = 2131427860;
    public static final int id_upgrade_fail_prompt_text = 2131427861;
    public static final int id_upgrade_progressBar = 2131427617;
    public static final int id_upgrade_prompt_text = 2131427616;
    public static final int id_visitor_payment_layout = 2131427869;
    /**
     * never, ifRoom, always, withText and collapseActionView occupy 2131427401 to 2131427405 in
     * that order. A comparison must match one exact field, since none of these values contains
     * another as a bit.
     */
    public static final int ifRoom = 2131427402;
    public static final int imageView = 2131427525;
    public static final int index_layout = 2131428042;
    public static final int italic = 2131427360;
    public static final int iv_qq = 2131427675;
    public static final int iv_qzone = 2131427676;
    public static final int iv_wechat = 2131427673;
    public static final int iv_weibo_sina = 2131427672;
    public static final int left = 2131427344;
    public static final int listMode = 2131427329;
    public static final int list_dialog_layout_title_textview = 2131428019;
    public static final int list_item = 2131427432;
    public static final int list_view = 2131427462;
    public static final int lockWidth = 2131427399;
    public static final int lock_pattern_view_layout = 2131427905;
    public static final int message_view = 2131427886;
    public static final int miss_pw = 2131427960;
    public static final int multiple_summary = 2131428025;
    public static final int multiple_title = 2131428024;
    public static final int nav_back = 2131427808;
    public static final int nav_right_btn = 2131427809;
    public static final int nav_right_progress = 2131427811;
    public static final int navigation_bar = 2131427862;
    public static final int never = 2131427401;
    public static final int none = 2131427363;
    public static final int notice = 2131427887;
    public static final int null_text = 2131428041;
    public static final int number = 2131427385;
    public static final int numberDecimal = 2131427387;
    public static final int numberSigned = 2131427386;
    public static final int other_type_list = 2131427931;
    public static final int other_type_rel = 2131427929;
    public static final int other_type_select_img = 2131427930;
    public static final int pay_pwd_question = 2131427882;
    public static final int payment_container = 2131427892;
    public static final int payment_type_image = 2131427893;
    public static final int payment_type_list = 2131427945;
    public static final int payment_type_text = 2131427894;
    public static final int phone = 2131427388;
    public static final int plat_bankcardid_next = 2131427572;
    public static final int preview_6 = 2131428054;
    public static final int preview_7 = 2131428055;
    public static final int preview_8 = 2131428056;
    public static final int progress_dialog_layout_message = 2131428028;
    public static final int progress_dialog_layout_progressBar = 2131428027;
    public static final int pullDownFromTop = 2131427406;
    public static final int pull_to_refresh_image = 2131428029;
    public static final int pull_to_refresh_progress = 2131428030;
    public static final int pw = 2131427961;
    public static final int quick_pay_amount = 2131427947;
    public static final int quick_pay_label = 2131427946;
    public static final int red_packet_pay_amount = 2131427950;
    public static final int red_packet_pay_label = 2131427949;
    public static final int red_packet_pay_layout = 2131427948;
    public static final int right = 2131427345;
    public static final int search = 2131427461;
    public static final int search_badge = 2131427441;
    public static final int search_bar = 2131427440;
    public static final int search_box = 2131428039;
    public static final int search_button = 2131427442;
    public static final int search_close_btn = 2131427447;
    public static final int search_edit_frame = 2131427443;
    public static final int search_go_btn = 2131427449;
    public static final int search_mag_icon = 2131427444;
    public static final int search_plate = 2131427445;
    public static final int search_src_text = 2131427446;
    public static final int search_voice_btn = 2131427450;
    public static final int second_line_right_text = 2131427843;
    public static final int second_line_text = 2131427807;
    public static final int selected = 2131427751;
    public static final int sencha_ip = 2131427879;
    public static final int sencha_remote_switch = 2131427877;
    public static final int sencha_switch = 2131427880;
    public static final int sencha_text = 2131427878;
    public static final int showCustom = 2131427335;
    public static final int showHome = 2131427332;
    public static final int showTitle = 2131427334;
    public static final int slash = 2131427392;
    public static final int solid = 2131427394;
    public static final int split_action_bar = 2131427421;
    public static final int start = 2131427354;
    public static final int submit_area = 2131427448;
    public static final int swipe_name_txt = 2131427932;
    public static final int swipe_pay_amount = 2131427952;
    public static final int swipe_pay_label = 2131427951;
    public static final int swipe_select_img = 2131427933;
    public static final int tab3 = 2131427826;
    public static final int tabMode = 2131427330;
    public static final int tag = 2131428023;
    public static final int test_ip = 2131427876;
    public static final int test_save = 2131427881;
    public static final int test_switch = 2131427874;
    /**
     * The text-entry ids form one run from text at 2131427364 to time at 2131427391. The textCap
     * and textAuto names come first, then textMultiLine, textImeMultiLine, textNoSuggestions,
     * textUri, the email and message names, textPersonName, textPostalAddress, textPassword,
     * textVisiblePassword, textWebEditText, textFilter and textPhonetic. number, numberSigned,
     * numberDecimal, phone, datetime, date and time follow. Each is a distinct sequential id, so
     * OR-ing them does not build a combined input setting. Equality is the only meaningful test.
     */
    public static final int text = 2131427364;
    public static final int textAutoComplete = 2131427369;
    public static final int textAutoCorrect = 2131427368;
    public static final int textCapCharacters = 2131427365;
    public static final int textCapSentences = 2131427367;
    public static final int textCapWords = 2131427366;
    public static final int textEmailAddress = 2131427374;
    public static final int textEmailSubject = 2131427375;
    public static final int textFilter = 2131427383;
    public static final int textLongMessage = 2131427377;
    public static final int textMultiLine = 2131427370;
    public static final int textNoSuggestions = 2131427372;
    public static final int textPassword = 2131427380;
    public static final int textPersonName = 2131427378;
    public static final int textPhonetic = 2131427384;
    public static final int textPostalAddress = 2131427379;
    public static final int textShortMessage = 2131427376;
    public static final int textUri = 2131427373;
    public static final int textView = 2131427890;
    public static final int textView1 = 2131427671;
    public static final int textVisiblePassword = 2131427381;
    public static final int textWebEditText = 2131427382;
    public static final int top = 2131427342;
    public static final int top_action_bar = 2131427423;
    public static final int top_box = 2131427783;
    public static final int top_left_text = 2131427785;
    public static final int top_right_box = 2131427786;
    public static final int tv_addbankcard = 2131427570;
    public static final int tv_cancel = 2131427677;
    public static final int tv_option = 2131427759;
    public static final int tv_version = 2131427518;
    public static final int txt_bottom = 2131427940;
    public static final int txt_title = 2131427938;
    public static final int ui_alert_dialog_top_title_divider = 2131427999;
    public static final int ui_id_bar_graph_content_view = 2131428014;
    public static final int ui_id_bar_graph_scroll_view = 2131428013;
    public static final int ui_id_bar_graph_title_center = 2131428012;
    public static final int ui_id_bar_graph_title_right = 2131428015;
    public static final int ui_id_imageView = 2131428021;
    public static final int ui_id_item_bottom_text = 2131428035;
    public static final int ui_id_item_center_rect = 2131428034;
    public static final int ui_id_item_top_text = 2131428033;
    public static final int ui_id_progressBar = 2131427736;
    public static final int up = 2131427424;
    public static final int useLogo = 2131427331;
    public static final int vertical = 2131427338;
    public static final int view_content = 2131428036;
    public static final int visitor_cardNo_EditTxt = 2131427871;
    public static final int withText = 2131427404;
    public static final int xlistview_header_text = 2131428061;

    static {
        // The JVM runs this block once, when R$id is first initialized, and it assigns every blank
        // final declared above. The assignments are in alphabetical order rather than declaration
        // order. That has no effect on the results, because each statement stores a literal and
        // none reads another field. Until this block finishes, a read of these fields, which can
        // only happen during a circular class initialization, would see the default value 0.
        activity_real_name_bankcarinfo_card_textview = 2131427556;
        activity_real_name_bankcarinfo_identifier_edittext = 2131427562;
        activity_real_name_bankcarinfo_phonenumber_edittext = 2131427560;
        activity_real_name_bankcarinfo_real_name_edittext = 2131427561;
        activity_real_name_bankcarinfo_submit_verify_button = 2131427563;
        activity_real_name_credit_card_3_number_textview = 2131427559;
        activity_real_name_expiration_textview = 2131427558;
        activity_setting_accountsafe_realname_root = 2131427555;
        activity_setting_real_name_become_vip_textview = 2131427568;
        activity_setting_real_name_scrollview = 2131427564;
        activity_setting_real_name_user_privilege_textview = 2131427566;
        activity_setting_real_name_vip_privilege_textview = 2131427567;
        activity_setting_real_name_webview = 2131427569;
        activity_setting_real_name_why_textview = 2131427565;
        // Fifteen of the sixteen values assigned here form the unbroken run 2131427555 to
        // 2131427569. This one is 2131427521, which sits just after
        // plat_activity_input_verifycode_edittext at 2131427520. A range check that assumes all
        // real-name ids fall between 2131427555 and 2131427569 would therefore miss
        // activity_settings_real_name_getverifycode.
        activity_settings_real_name_getverifycode = 2131427521;
        activity_setttins_realname_creditcard_linear = 2131427557;
    }
}
