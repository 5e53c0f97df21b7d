/*
 * Holds int identifiers for string resources, one public constant per resource name, shared by the
 * library's code and layouts so that text is looked up by number rather than by literal. The
 * constants are listed in case-sensitive name order, with all upper-case names before the
 * lower-case ones, and each value is larger than the one above it, so name order and number order
 * agree throughout. Every field is a compile-time constant, so Java copies the value into each
 * class that reads it, and a caller compiled against an old value keeps that value until it is
 * recompiled.
 */
package nl.mirofen.android.lib;

/**
 * Being final with only a private constructor, the class can neither be subclassed nor
 * instantiated, so it serves purely as a namespace for the constants below; R$string is used as it
 * stands.
 */
public final class R$string {
    /**
     * The access-level names take seven consecutive values, 2131820544 for FREE up to 2131820550
     * for the last one, in the alphabetical order of their suffixes. Code that maps an access
     * level to its label can rely on each of these being distinct, but should look names up by
     * field rather than by adding an offset to FREE.
     */
    public static final int ACCESS_LEVEL_FREE = 2131820544;
    public static final int ACCESS_LEVEL_NO_ACCESS = 2131820545;
    public static final int ACCESS_LEVEL_PERSONAL = 2131820546;
    public static final int ACCESS_LEVEL_PREMIUM = 2131820547;
    public static final int ACCESS_LEVEL_REGISTERED = 2131820548;
    public static final int ACCESS_LEVEL_TRIAL = 2131820549;
    public static final int ACCESS_LEVEL_VERONICA = 2131820550;
    /**
     * EDIT sits alone between the access-level block and the collectable block; its value,
     * 2131820667, is larger than 2131820550 and smaller than 2131820702, which keeps the ascending
     * order that follows the names.
     */
    public static final int EDIT = 2131820667;
    /**
     * One label constant per collectable kind, in alphabetical order of the kind suffix, from
     * ARTICLE at 2131820702 to VIDEO_ARTICLE at 2131820728, with no two sharing a value. Spellings
     * such as GIVEWAY, SERIE and SEARCHITEM are part of the field names and must be matched
     * exactly by any code that refers to them.
     */
    public static final int GENERIC_COLLECTABLE_ARTICLE = 2131820702;
    public static final int GENERIC_COLLECTABLE_BROADCAST = 2131820703;
    public static final int GENERIC_COLLECTABLE_CATEGORY = 2131820704;
    public static final int GENERIC_COLLECTABLE_CHANNEL = 2131820705;
    public static final int GENERIC_COLLECTABLE_EDITORIAL_LAYOUT = 2131820706;
    public static final int GENERIC_COLLECTABLE_EDITORIAL_PANEL = 2131820707;
    public static final int GENERIC_COLLECTABLE_EDITORIAL_SERIES = 2131820708;
    public static final int GENERIC_COLLECTABLE_EPISODE = 2131820709;
    public static final int GENERIC_COLLECTABLE_GALLERY_ARTICLE = 2131820710;
    public static final int GENERIC_COLLECTABLE_GIVEWAY = 2131820711;
    public static final int GENERIC_COLLECTABLE_MAGAZINE = 2131820712;
    public static final int GENERIC_COLLECTABLE_MOVIE = 2131820713;
    public static final int GENERIC_COLLECTABLE_PERSON = 2131820714;
    public static final int GENERIC_COLLECTABLE_PHOTO_POLL = 2131820715;
    public static final int GENERIC_COLLECTABLE_PRODUCTION = 2131820716;
    public static final int GENERIC_COLLECTABLE_PROGRAM = 2131820717;
    public static final int GENERIC_COLLECTABLE_PROGRAM_GAP = 2131820718;
    public static final int GENERIC_COLLECTABLE_SEARCHITEM = 2131820719;
    public static final int GENERIC_COLLECTABLE_SEASON = 2131820720;
    public static final int GENERIC_COLLECTABLE_SERIE = 2131820721;
    public static final int GENERIC_COLLECTABLE_TAGREFERENCE = 2131820722;
    public static final int GENERIC_COLLECTABLE_TAG_ATTRIBUTE = 2131820723;
    public static final int GENERIC_COLLECTABLE_TAG_GENRE = 2131820724;
    public static final int GENERIC_COLLECTABLE_TAG_NICAM = 2131820725;
    public static final int GENERIC_COLLECTABLE_TAG_SPECIAL = 2131820726;
    public static final int GENERIC_COLLECTABLE_TEXT_POLL = 2131820727;
    public static final int GENERIC_COLLECTABLE_VIDEO_ARTICLE = 2131820728;
    /**
     * License is the one mixed-case name in the upper-case part; under a case-sensitive sort it
     * lands after the GENERIC_ names and before READY, which is why it sits here and not among the
     * lower-case names further down.
     */
    public static final int License = 2131820729;
    public static final int READY = 2131820746;
    /**
     * Each role has a PLURAL and a SINGLE constant with adjacent values, PLURAL first because it
     * sorts first; for actors, PLURAL is 2131820747 and SINGLE is 2131820748. Code that chooses
     * between them on a count has to pick the field by name, since the pairing is by naming only
     * and nothing here enforces it.
     */
    public static final int ROLE_ACTOR_PLURAL = 2131820747;
    public static final int ROLE_ACTOR_SINGLE = 2131820748;
    public static final int ROLE_DIRECTOR_PLURAL = 2131820749;
    public static final int ROLE_DIRECTOR_SINGLE = 2131820750;
    public static final int ROLE_GUEST_PLURAL = 2131820751;
    public static final int ROLE_GUEST_SINGLE = 2131820752;
    public static final int ROLE_PRESENTER_PLURAL = 2131820753;
    public static final int ROLE_PRESENTER_SINGLE = 2131820754;
    public static final int ROLE_PRODUCER_PLURAL = 2131820755;
    public static final int ROLE_PRODUCER_SINGLE = 2131820756;
    public static final int ROLE_WRITER_PLURAL = 2131820757;
    public static final int ROLE_WRITER_SINGLE = 2131820758;
    /**
     * The short filter names run from ALL at 2131820759 to SERIES at 2131820765, seven values in a
     * row for seven filters.
     */
    public static final int SEARCH_FILTER_ALL = 2131820759;
    public static final int SEARCH_FILTER_EDITORIALS = 2131820760;
    public static final int SEARCH_FILTER_EXTRAS = 2131820761;
    public static final int SEARCH_FILTER_MOVIES = 2131820762;
    public static final int SEARCH_FILTER_ONDEMAND = 2131820763;
    public static final int SEARCH_FILTER_PROGRAMS = 2131820764;
    public static final int SEARCH_FILTER_SERIES = 2131820765;
    /**
     * Each SEARCH_FILTER_TITLE_ constant matches the SEARCH_FILTER_ constant with the same suffix
     * and lies exactly 7 above it; for example, TITLE_ALL is 2131820766, which is 2131820759 plus
     * 7. This spacing holds only while both lists keep the same seven suffixes in the same order,
     * so any code should use the named fields and not compute one from the other.
     */
    public static final int SEARCH_FILTER_TITLE_ALL = 2131820766;
    public static final int SEARCH_FILTER_TITLE_EDITORIALS = 2131820767;
    public static final int SEARCH_FILTER_TITLE_EXTRAS = 2131820768;
    public static final int SEARCH_FILTER_TITLE_MOVIES = 2131820769;
    public static final int SEARCH_FILTER_TITLE_ONDEMAND = 2131820770;
    public static final int SEARCH_FILTER_TITLE_PROGRAMS = 2131820771;
    public static final int SEARCH_FILTER_TITLE_SERIES = 2131820772;
    /**
     * The abc_ names start the lower-case part and run without a break from 2131820775 to
     * 2131820801; they cover action-bar, menu-shortcut, search-view, share and toolbar text.
     */
    public static final int abc_action_bar_home_description = 2131820775;
    public static final int abc_action_bar_up_description = 2131820776;
    public static final int abc_action_menu_overflow_description = 2131820777;
    public static final int abc_action_mode_done = 2131820778;
    public static final int abc_activity_chooser_view_see_all = 2131820779;
    public static final int abc_activitychooserview_choose_application = 2131820780;
    public static final int abc_capital_off = 2131820781;
    public static final int abc_capital_on = 2131820782;
    public static final int abc_menu_alt_shortcut_label = 2131820783;
    public static final int abc_menu_ctrl_shortcut_label = 2131820784;
    public static final int abc_menu_delete_shortcut_label = 2131820785;
    public static final int abc_menu_enter_shortcut_label = 2131820786;
    public static final int abc_menu_function_shortcut_label = 2131820787;
    public static final int abc_menu_meta_shortcut_label = 2131820788;
    public static final int abc_menu_shift_shortcut_label = 2131820789;
    public static final int abc_menu_space_shortcut_label = 2131820790;
    public static final int abc_menu_sym_shortcut_label = 2131820791;
    public static final int abc_prepend_shortcut_label = 2131820792;
    public static final int abc_search_hint = 2131820793;
    public static final int abc_searchview_description_clear = 2131820794;
    public static final int abc_searchview_description_query = 2131820795;
    public static final int abc_searchview_description_search = 2131820796;
    public static final int abc_searchview_description_submit = 2131820797;
    public static final int abc_searchview_description_voice = 2131820798;
    public static final int abc_shareactionprovider_share_with = 2131820799;
    public static final int abc_shareactionprovider_share_with_application = 2131820800;
    public static final int abc_toolbar_collapse_description = 2131820801;
    /**
     * From here on, values often skip numbers from one constant to the next, as with
     * adactivity_no_type at 2131820815 and adsize_too_big at 2131820818; only the rising order
     * matters, not that the values are consecutive.
     */
    public static final int action_cant_be_completed = 2131820806;
    public static final int adactivity_missing = 2131820814;
    public static final int adactivity_no_type = 2131820815;
    public static final int adsize_too_big = 2131820818;
    public static final int allow = 2131820824;
    public static final int already_expanded = 2131820825;
    public static final int an_close_browser = 2131820827;
    /**
     * The apn_ constants name failure messages for lazy WebView loading, the OMID enable step and
     * WebView teardown, as their names indicate; their values run from 2131820829 to 2131820836.
     */
    public static final int apn_enable_lazy_webview_failure_already_enabled = 2131820829;
    public static final int apn_enable_lazy_webview_failure_non_banner = 2131820830;
    public static final int apn_enable_lazy_webview_failure_request_in_progress = 2131820831;
    public static final int apn_load_webview_failure_disabled_lazy_load = 2131820832;
    public static final int apn_load_webview_failure_is_not_lazy_load = 2131820833;
    public static final int apn_load_webview_failure_repeated_loadLazyAd = 2131820834;
    public static final int apn_omid_enable_failure = 2131820835;
    public static final int apn_webview_failed_to_destroy = 2131820836;
    public static final int app_name = 2131820838;
    public static final int appid = 2131820846;
    public static final int back = 2131820847;
    public static final int blank_ad = 2131820849;
    public static final int busy_loading = 2131820858;
    public static final int cancel_request = 2131820865;
    /**
     * The common_google_play_services_ names, followed by common_open_on_phone and the two sign-in
     * button texts, run from 2131820956 to 2131820973 with no skipped value.
     */
    public static final int common_google_play_services_enable_button = 2131820956;
    public static final int common_google_play_services_enable_text = 2131820957;
    public static final int common_google_play_services_enable_title = 2131820958;
    public static final int common_google_play_services_install_button = 2131820959;
    public static final int common_google_play_services_install_text = 2131820960;
    public static final int common_google_play_services_install_title = 2131820961;
    public static final int common_google_play_services_notification_channel_name = 2131820962;
    public static final int common_google_play_services_notification_ticker = 2131820963;
    public static final int common_google_play_services_unknown_issue = 2131820964;
    public static final int common_google_play_services_unsupported_text = 2131820965;
    public static final int common_google_play_services_update_button = 2131820966;
    public static final int common_google_play_services_update_text = 2131820967;
    public static final int common_google_play_services_update_title = 2131820968;
    public static final int common_google_play_services_updating_text = 2131820969;
    public static final int common_google_play_services_wear_update_text = 2131820970;
    public static final int common_open_on_phone = 2131820971;
    public static final int common_signin_button_text = 2131820972;
    public static final int common_signin_button_text_long = 2131820973;
    /**
     * conversion_pixel and its three suffixed forms take four consecutive values, 2131820981 to
     * 2131820984, because the bare name sorts before the names that extend it.
     */
    public static final int console_message = 2131820978;
    public static final int conversion_pixel = 2131820981;
    public static final int conversion_pixel_delay = 2131820982;
    public static final int conversion_pixel_fail = 2131820983;
    public static final int conversion_pixel_success = 2131820984;
    public static final int create_calendar_event = 2131820987;
    public static final int csr_instantiation_failure = 2131820988;
    public static final int deny = 2131821003;
    public static final int destroy_int = 2131821004;
    public static final int empty_queue = 2131821025;
    /**
     * fetch_url comes before fetcher_start_auto, because "fetch_" sorts before "fetche" when the
     * fifth character is compared, an underscore against a lower-case letter.
     */
    public static final int fetch_url = 2131821097;
    public static final int fetcher_start_auto = 2131821098;
    public static final int fetcher_start_single = 2131821099;
    public static final int fire_cb_requester_null = 2131821104;
    public static final int fire_responseurl_null = 2131821105;
    public static final int fire_tracker_succesfully_message = 2131821106;
    public static final int first_opensdk_launch = 2131821108;
    public static final int forward = 2131821110;
    public static final int found_n_in_xml = 2131821111;
    public static final int fullscreen_video_hide_error = 2131821113;
    public static final int fullscreen_video_show_error = 2131821114;
    /**
     * The get_ names mirror many of the set_ names further down, but each getter message has its
     * own value. For instance, get_period is 2131821132 and set_period is 2131821502, so a getter
     * label and its setter label can never be confused by value.
     */
    public static final int get_ad_listener = 2131821120;
    public static final int get_ad_sizes = 2131821121;
    public static final int get_allowed_sizes = 2131821122;
    public static final int get_auto_refresh = 2131821123;
    public static final int get_bg = 2131821124;
    public static final int get_gender = 2131821125;
    public static final int get_height = 2131821126;
    public static final int get_max_height = 2131821127;
    public static final int get_max_width = 2131821128;
    public static final int get_opens_native_browser = 2131821129;
    public static final int get_override_max_size = 2131821130;
    public static final int get_period = 2131821132;
    public static final int get_placement_id = 2131821133;
    public static final int get_should_resume = 2131821134;
    public static final int get_width = 2131821135;
    public static final int handler_message_pass = 2131821141;
    public static final int hidden = 2131821186;
    public static final int html5_geo_permission_prompt = 2131821188;
    public static final int html5_geo_permission_prompt_title = 2131821189;
    /**
     * The http_ message names run from 2131821190 to 2131821199 in alphabetical order of their
     * suffixes, so http_url_malformed comes last even though http_get_url_malformed appears
     * earlier, at 2131821193.
     */
    public static final int http_bad_status = 2131821190;
    public static final int http_get_io = 2131821191;
    public static final int http_get_unknown_exception = 2131821192;
    public static final int http_get_url_malformed = 2131821193;
    public static final int http_io = 2131821194;
    public static final int http_ooo = 2131821195;
    public static final int http_timeout = 2131821196;
    public static final int http_unknown = 2131821197;
    public static final int http_unreachable = 2131821198;
    public static final int http_url_malformed = 2131821199;
    public static final int ignoring_url = 2131821201;
    public static final int init = 2131821210;
    public static final int instance_exception = 2131821211;
    public static final int instantiating_class = 2131821212;
    public static final int js_alert = 2131821217;
    public static final int kit_name = 2131821226;
    public static final int load_ad_int = 2131821241;
    public static final int loading = 2131821242;
    public static final int making_adman = 2131821254;
    public static final int max_size_not_set = 2131821256;
    /**
     * The mediated_ and mediation_ messages form one run from 2131821257 to 2131821266, and it
     * runs on past mediated_view_null because "mediated" sorts before "mediation".
     */
    public static final int mediated_no_ads = 2131821257;
    public static final int mediated_request = 2131821258;
    public static final int mediated_request_error = 2131821259;
    public static final int mediated_request_exception = 2131821260;
    public static final int mediated_request_null_activity = 2131821261;
    public static final int mediated_view_null = 2131821262;
    public static final int mediation_adding_invalid = 2131821263;
    public static final int mediation_finish = 2131821264;
    public static final int mediation_instantiation_failure = 2131821265;
    public static final int mediation_timeout = 2131821266;
    public static final int moot_restart = 2131821270;
    public static final int native_tag = 2131821300;
    public static final int new_ad_since = 2131821301;
    public static final int new_adview = 2131821302;
    public static final int no_ad_url = 2131821305;
    public static final int no_connectivity = 2131821306;
    public static final int no_identification = 2131821308;
    public static final int no_response = 2131821313;
    public static final int no_size_info = 2131821316;
    public static final int no_user_interaction = 2131821317;
    public static final int not_first_opensdk_launch = 2131821318;
    public static final int notify_url = 2131821319;
    public static final int number_format = 2131821320;
    /**
     * The opening_ names share a prefix but differ in suffix; opening_native_current follows
     * opening_native directly, at 2131821338, because a name that extends another sorts right
     * after it.
     */
    public static final int open_browser = 2131821334;
    public static final int opening_app_store = 2131821335;
    public static final int opening_inapp = 2131821336;
    public static final int opening_native = 2131821337;
    public static final int opening_native_current = 2131821338;
    public static final int opening_url = 2131821339;
    public static final int opening_url_failed = 2131821340;
    public static final int passed_context_error = 2131821357;
    public static final int permissions_internet = 2131821358;
    public static final int permissions_missing_location = 2131821359;
    public static final int permissions_missing_network_state = 2131821360;
    public static final int placement_id = 2131821371;
    public static final int play_vide_no_uri = 2131821375;
    public static final int refresh = 2131821391;
    /**
     * request_delayed_by_x_ms and found_n_in_xml carry x and n in their names; how any number is
     * placed into the text depends on the resource string, not on anything in this class.
     */
    public static final int request_delayed_by_x_ms = 2131821447;
    public static final int request_manager_owner_error = 2131821448;
    public static final int request_parameter_override_attempt = 2131821449;
    public static final int resize = 2131821451;
    public static final int response_blank = 2131821452;
    public static final int response_body = 2131821453;
    public static final int response_error = 2131821454;
    public static final int response_header = 2131821455;
    public static final int response_json_error = 2131821456;
    public static final int response_no_ads = 2131821457;
    public static final int result_cb_bad_response = 2131821458;
    public static final int result_cb_ignored = 2131821459;
    public static final int s1 = 2131821460;
    public static final int s2 = 2131821461;
    public static final int s3 = 2131821462;
    public static final int s4 = 2131821463;
    public static final int s5 = 2131821464;
    public static final int s6 = 2131821465;
    public static final int s7 = 2131821466;
    public static final int screen_off_stop = 2131821467;
    public static final int screen_on_start = 2131821468;
    public static final int search_menu_title = 2131821473;
    /**
     * The set_ names run from set_ad_listener at 2131821485 to set_width at 2131821506 with no
     * skipped value, taking 22 values in all.
     */
    public static final int set_ad_listener = 2131821485;
    public static final int set_ad_sizes = 2131821486;
    /**
     * The two set_ad_sizes_ variants follow set_ad_sizes directly, at 2131821487 and 2131821488,
     * so the base message and its empty and null cases are kept together.
     */
    public static final int set_ad_sizes_no_elements = 2131821487;
    public static final int set_ad_sizes_null = 2131821488;
    public static final int set_allow_banner = 2131821489;
    public static final int set_allow_native = 2131821490;
    public static final int set_allow_video = 2131821491;
    public static final int set_allowed_sizes = 2131821492;
    public static final int set_auto_refresh = 2131821493;
    public static final int set_bg = 2131821494;
    public static final int set_count_on_ad_load = 2131821495;
    public static final int set_gender = 2131821496;
    public static final int set_height = 2131821497;
    public static final int set_max_size = 2131821498;
    public static final int set_opens_native_browser = 2131821499;
    public static final int set_orientation_properties = 2131821500;
    public static final int set_override_max_size = 2131821501;
    public static final int set_period = 2131821502;
    public static final int set_placement_id = 2131821503;
    public static final int set_should_resume = 2131821504;
    public static final int set_size = 2131821505;
    public static final int set_width = 2131821506;
    public static final int show_int = 2131821521;
    public static final int show_loading_indicator_xml = 2131821522;
    public static final int start = 2131821552;
    public static final int status_bar_notification_info_overflow = 2131821554;
    public static final int stop = 2131821555;
    public static final int store_picture_accept = 2131821556;
    public static final int store_picture_decline = 2131821557;
    public static final int store_picture_error = 2131821558;
    public static final int store_picture_message = 2131821559;
    public static final int store_picture_title = 2131821560;
    /**
     * The three tagmanager_preview_dialog_ constants take consecutive values, 2131821564 to
     * 2131821566, for button, message and title.
     */
    public static final int tagmanager_preview_dialog_button = 2131821564;
    public static final int tagmanager_preview_dialog_message = 2131821565;
    public static final int tagmanager_preview_dialog_title = 2131821566;
    public static final int too_old = 2131821617;
    public static final int transition_direction = 2131821620;
    public static final int transition_duration = 2131821621;
    public static final int transition_type = 2131821622;
    /**
     * The tw__ names use a double underscore, which sorts before any letter, so this whole block
     * comes ahead of ua and unhidden; it runs without a break from 2131821624 to 2131821648.
     */
    public static final int tw__allow_btn_txt = 2131821624;
    public static final int tw__composer_hint = 2131821625;
    public static final int tw__cta_text = 2131821626;
    public static final int tw__install = 2131821627;
    public static final int tw__like_tweet = 2131821628;
    public static final int tw__liked_tweet = 2131821629;
    public static final int tw__loading_tweet = 2131821630;
    public static final int tw__login_btn_txt = 2131821631;
    public static final int tw__max_tweet_chars = 2131821632;
    public static final int tw__not_now_btn_txt = 2131821633;
    public static final int tw__pause = 2131821634;
    public static final int tw__play = 2131821635;
    public static final int tw__play_store = 2131821636;
    public static final int tw__post_tweet = 2131821637;
    /**
     * The _long and _short date-format names sort in that order, giving 2131821638 and 2131821639.
     */
    public static final int tw__relative_date_format_long = 2131821638;
    public static final int tw__relative_date_format_short = 2131821639;
    public static final int tw__replay = 2131821640;
    public static final int tw__retweeted_by_format = 2131821641;
    public static final int tw__share_content_format = 2131821642;
    public static final int tw__share_email_desc = 2131821643;
    public static final int tw__share_email_title = 2131821644;
    public static final int tw__share_subject_format = 2131821645;
    public static final int tw__share_tweet = 2131821646;
    public static final int tw__tweet_content_description = 2131821647;
    public static final int tw__tweet_media = 2131821648;
    public static final int ua = 2131821649;
    public static final int unhidden = 2131821650;
    public static final int unknown_exception = 2131821651;
    public static final int unsupported_encoding = 2131821652;
    public static final int unsupported_mraid = 2131821653;
    /**
     * The webclient_ and webview_ messages take 2131821680 to 2131821682; webclient_error sorts
     * first because "webc" comes before "webv".
     */
    public static final int webclient_error = 2131821680;
    public static final int webview_loading = 2131821681;
    public static final int webview_received_error = 2131821682;
    /**
     * The xml_ names are the last block, running without a break from 2131821684 to 2131821693.
     * Their names match attribute and setter names above, such as xml_set_period and set_period,
     * but each has a separate value.
     */
    public static final int xml_ad_height = 2131821684;
    public static final int xml_ad_width = 2131821685;
    public static final int xml_load_landing_page_in_background = 2131821686;
    public static final int xml_resize_ad_to_fit_container = 2131821687;
    public static final int xml_set_auto_refresh = 2131821688;
    public static final int xml_set_expands_to_full_screen_width = 2131821689;
    public static final int xml_set_opens_native_browser = 2131821690;
    public static final int xml_set_period = 2131821691;
    public static final int xml_set_should_reload = 2131821692;
    public static final int xml_set_test = 2131821693;

    /**
     * With a private constructor and no method that calls it, no object of this class can be
     * created from outside, so the constants are reached only through the class name.
     */
    private R$string() {
    }
}
