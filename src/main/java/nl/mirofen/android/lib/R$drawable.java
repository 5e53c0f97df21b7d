/*
 * Maps drawable resource names to the int IDs that Android resource APIs such as
 * Resources.getDrawable and ImageView.setImageResource take, as one flat table of public static
 * final constants with no behaviour of its own. Every value carries the same top two bytes, the
 * package byte 0x7f and the type byte 0x08, and differs only in its low 16-bit entry number. Down
 * the list, names run alphabetically and each ID is larger than the one above it. The entry
 * numbers skip values between some neighbours, so an ID cannot be derived from another by
 * counting.
 */
package nl.mirofen.android.lib;

/**
 * The class is final and holds only constants, so it cannot be extended and keeps no state, and
 * reading its fields needs no setup or locking. Each field is a static final int set from a
 * literal, so Java treats it as a compile-time constant and copies the value into every class that
 * reads it. Such a field can also serve as a switch case label. A changed value here reaches those
 * readers only after they are recompiled.
 */
public final class R$drawable {
    /**
     * Reading the ID as 0xPPTTEEEE gives package 0x7f, type 0x08 and entry 0x0000, the lowest
     * entry in the table. The field below, 0x7f080001, is entry 1. Because the top byte 0x7f is
     * below 0x80, every ID here is a positive int. None is 0, the value Android resource APIs
     * treat as no resource.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080000;
    public static final int abc_action_bar_item_background_material = 0x7f080001;
    public static final int abc_btn_borderless_material = 0x7f080002;
    public static final int abc_btn_check_material = 0x7f080003;
    public static final int abc_btn_check_material_anim = 0x7f080004;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080005;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080006;
    public static final int abc_btn_colored_material = 0x7f080007;
    public static final int abc_btn_default_mtrl_shape = 0x7f080008;
    public static final int abc_btn_radio_material = 0x7f080009;
    public static final int abc_btn_radio_material_anim = 0x7f08000a;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000b;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08000c;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000d;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000e;
    public static final int abc_cab_background_internal_bg = 0x7f08000f;
    public static final int abc_cab_background_top_material = 0x7f080010;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080011;
    public static final int abc_control_background_material = 0x7f080012;
    public static final int abc_dialog_material_background = 0x7f080013;
    public static final int abc_edit_text_material = 0x7f080014;
    public static final int abc_ic_ab_back_material = 0x7f080015;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080016;
    public static final int abc_ic_clear_material = 0x7f080017;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080018;
    public static final int abc_ic_go_search_api_material = 0x7f080019;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001a;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001b;
    public static final int abc_ic_menu_overflow_material = 0x7f08001c;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001d;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001e;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_search_api_material = 0x7f080020;
    public static final int abc_ic_voice_search_api_material = 0x7f080021;
    public static final int abc_item_background_holo_dark = 0x7f080022;
    public static final int abc_item_background_holo_light = 0x7f080023;
    public static final int abc_list_divider_material = 0x7f080024;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080025;
    public static final int abc_list_focused_holo = 0x7f080026;
    public static final int abc_list_longpressed_holo = 0x7f080027;
    public static final int abc_list_pressed_holo_dark = 0x7f080028;
    public static final int abc_list_pressed_holo_light = 0x7f080029;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08002a;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08002b;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08002c;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08002d;
    public static final int abc_list_selector_holo_dark = 0x7f08002e;
    public static final int abc_list_selector_holo_light = 0x7f08002f;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080030;
    public static final int abc_popup_background_mtrl_mult = 0x7f080031;
    public static final int abc_ratingbar_indicator_material = 0x7f080032;
    public static final int abc_ratingbar_material = 0x7f080033;
    public static final int abc_ratingbar_small_material = 0x7f080034;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080035;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080036;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080037;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080038;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080039;
    public static final int abc_seekbar_thumb_material = 0x7f08003a;
    public static final int abc_seekbar_tick_mark_material = 0x7f08003b;
    public static final int abc_seekbar_track_material = 0x7f08003c;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08003d;
    public static final int abc_spinner_textfield_background_material = 0x7f08003e;
    public static final int abc_star_black_48dp = 0x7f08003f;
    public static final int abc_star_half_black_48dp = 0x7f080040;
    public static final int abc_switch_thumb_material = 0x7f080041;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080042;
    public static final int abc_tab_indicator_material = 0x7f080043;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080044;
    public static final int abc_text_cursor_material = 0x7f080045;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080046;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080047;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080048;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080049;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08004a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08004b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08004c;
    public static final int abc_textfield_search_material = 0x7f08004d;
    public static final int abc_vector_test = 0x7f08004e;
    /**
     * The fourteen avatar_ fields take back-to-back entries 0x53 through 0x60. The field above,
     * abc_vector_test, sits at 0x4e, so entries 0x4f to 0x52 lie unused between two names that are
     * neighbours in sort order. This is a concrete case where adding 1 to the previous ID gives a
     * wrong result.
     */
    public static final int avatar_chill = 0x7f080053;
    public static final int avatar_chime = 0x7f080054;
    public static final int avatar_crane = 0x7f080055;
    public static final int avatar_et = 0x7f080056;
    public static final int avatar_greet = 0x7f080057;
    public static final int avatar_ipad = 0x7f080058;
    public static final int avatar_love = 0x7f080059;
    public static final int avatar_mic = 0x7f08005a;
    public static final int avatar_oops = 0x7f08005b;
    public static final int avatar_peek = 0x7f08005c;
    public static final int avatar_sherlock = 0x7f08005d;
    public static final int avatar_shy = 0x7f08005e;
    public static final int avatar_surprise = 0x7f08005f;
    public static final int avatar_thumbup = 0x7f080060;
    /**
     * The boarding_avatar_ fields repeat the fourteen avatar_ suffixes in the same order at a
     * fixed offset of 0x3d (61). For example, avatar_chill 0x7f080053 plus 0x3d gives
     * boarding_avatar_chill 0x7f080090, and avatar_thumbup 0x7f080060 plus 0x3d gives 0x7f08009d.
     * The offset is a property of these values only, not a rule the table keeps, so matching the
     * two sets by name does not depend on it.
     */
    public static final int boarding_avatar_chill = 0x7f080090;
    public static final int boarding_avatar_chime = 0x7f080091;
    public static final int boarding_avatar_crane = 0x7f080092;
    public static final int boarding_avatar_et = 0x7f080093;
    public static final int boarding_avatar_greet = 0x7f080094;
    public static final int boarding_avatar_ipad = 0x7f080095;
    public static final int boarding_avatar_love = 0x7f080096;
    public static final int boarding_avatar_mic = 0x7f080097;
    public static final int boarding_avatar_oops = 0x7f080098;
    public static final int boarding_avatar_peek = 0x7f080099;
    public static final int boarding_avatar_sherlock = 0x7f08009a;
    public static final int boarding_avatar_shy = 0x7f08009b;
    public static final int boarding_avatar_surprise = 0x7f08009c;
    public static final int boarding_avatar_thumbup = 0x7f08009d;
    /**
     * btn_alert_ is a two-state pair at adjacent entries 0xa6 and 0xa7. The same pairing of one
     * state name with _normal recurs for btn_favorite_ (0xbf, 0xc0) and btn_watchlist_ (0xff,
     * 0x100), each pair one entry apart.
     */
    public static final int btn_alert_enabled = 0x7f0800a6;
    public static final int btn_alert_normal = 0x7f0800a7;
    /**
     * The four btn_checkbox_ fields, at 0xb3 to 0xb6, hold two still states and two transition
     * names between them. The four btn_radio_ fields further down, at 0xdd to 0xe0, follow the
     * same shape.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800b3;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b4;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800b5;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b6;
    public static final int btn_favorite_active = 0x7f0800bf;
    public static final int btn_favorite_normal = 0x7f0800c0;
    /**
     * The six btn_photo_ sizes sort by name, so their IDs run l, m, s, xl, xs, xxl from 0xce to
     * 0xd3 rather than from smallest to largest. Taking sizes in ID order, or by an offset from
     * the first one, gives the alphabetical order of the suffixes and not their size order.
     */
    public static final int btn_photo_l = 0x7f0800ce;
    public static final int btn_photo_m = 0x7f0800cf;
    public static final int btn_photo_s = 0x7f0800d0;
    public static final int btn_photo_xl = 0x7f0800d1;
    public static final int btn_photo_xs = 0x7f0800d2;
    public static final int btn_photo_xxl = 0x7f0800d3;
    /**
     * btn_play_ has seven fields: the six sizes plus btn_play_red_m, which falls between m and s
     * by name and takes entry 0xd8. The photo and play sets therefore do not line up entry for
     * entry. btn_photo_s is 0xd0 - 0xce = 2 past its set's start, while btn_play_s is 0xd9 - 0xd6
     * = 3 past its start.
     */
    public static final int btn_play_l = 0x7f0800d6;
    public static final int btn_play_m = 0x7f0800d7;
    public static final int btn_play_red_m = 0x7f0800d8;
    public static final int btn_play_s = 0x7f0800d9;
    public static final int btn_play_xl = 0x7f0800da;
    public static final int btn_play_xs = 0x7f0800db;
    public static final int btn_play_xxl = 0x7f0800dc;
    public static final int btn_radio_off_mtrl = 0x7f0800dd;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800de;
    public static final int btn_radio_on_mtrl = 0x7f0800df;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800e0;
    public static final int btn_watchlist_enabled = 0x7f0800ff;
    public static final int btn_watchlist_normal = 0x7f080100;
    public static final int busy_loading_background = 0x7f080102;
    public static final int common_full_open_on_phone = 0x7f080140;
    /**
     * The common_ sign-in fields form a grid of icon and text variants, each in dark and light.
     * Each of these has plain, focused, normal and normal_background forms, and each variant also
     * has one disabled form. That gives 9 + 9 = 18 entries, 0x141 through 0x152 (0x152 - 0x141 + 1
     * = 18), right after common_full_open_on_phone at 0x140.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f080141;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080142;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080143;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080144;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080145;
    public static final int common_google_signin_btn_icon_light = 0x7f080146;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080147;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080148;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080149;
    public static final int common_google_signin_btn_text_dark = 0x7f08014a;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f08014b;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f08014c;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08014d;
    public static final int common_google_signin_btn_text_disabled = 0x7f08014e;
    public static final int common_google_signin_btn_text_light = 0x7f08014f;
    public static final int common_google_signin_btn_text_light_focused = 0x7f080150;
    public static final int common_google_signin_btn_text_light_normal = 0x7f080151;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f080152;
    public static final int facebook_logo = 0x7f08017f;
    public static final int footer_swoosh = 0x7f080186;
    /**
     * The glance_checkbox_ trio gives three states, enabled, error and normal, at consecutive
     * entries 0x18c to 0x18e. The IDs carry no state meaning of their own, so selecting a state
     * means choosing one of these names.
     */
    public static final int glance_checkbox_enabled = 0x7f08018c;
    public static final int glance_checkbox_error = 0x7f08018d;
    public static final int glance_checkbox_normal = 0x7f08018e;
    public static final int googleg_disabled_color_18 = 0x7f08018f;
    public static final int googleg_standard_color_18 = 0x7f080190;
    public static final int ic_launcher = 0x7f0801f9;
    /**
     * Even names that look like one family are not contiguous. The icn_ run goes 0x2e8, 0x2e9,
     * 0x2ea, then jumps to 0x2f0 and again to 0x2f7, and ic_launcher above it sits far off at
     * 0x1f9.
     */
    public static final int icn_add = 0x7f0802e8;
    public static final int icn_add_small = 0x7f0802e9;
    public static final int icn_alert = 0x7f0802ea;
    public static final int icn_close = 0x7f0802f0;
    public static final int icn_drag = 0x7f0802f7;
    public static final int icn_expand = 0x7f0802f8;
    public static final int icn_favorite_big = 0x7f0802fb;
    public static final int icn_genre = 0x7f0802fc;
    public static final int icn_play_live = 0x7f080300;
    public static final int icn_remove = 0x7f080301;
    public static final int icn_search = 0x7f080302;
    public static final int icn_searchbar_cancel = 0x7f080304;
    public static final int icn_share = 0x7f080307;
    public static final int icn_video_indicator = 0x7f08030b;
    public static final int icn_watchlist = 0x7f08030c;
    public static final int icn_win_header = 0x7f08030e;
    public static final int loading_image_gray = 0x7f080326;
    /**
     * The top-bar logo comes as one plain form and three _small forms: plain, prepressed and
     * pressed. The four take adjacent entries 0x327 to 0x32a.
     */
    public static final int logo_top_bar_sg = 0x7f080327;
    public static final int logo_top_bar_sg_small = 0x7f080328;
    public static final int logo_top_bar_sg_small_prepressed = 0x7f080329;
    public static final int logo_top_bar_sg_small_pressed = 0x7f08032a;
    /**
     * The mrk_ fields break into two runs, 0x359 to 0x35b and then 0x35e to 0x35f, so these five
     * markers cannot be addressed as one range.
     */
    public static final int mrk_clip = 0x7f080359;
    public static final int mrk_favorite = 0x7f08035a;
    public static final int mrk_favorite_small = 0x7f08035b;
    public static final int mrk_gemist = 0x7f08035e;
    public static final int mrk_live = 0x7f08035f;
    /**
     * The notification_ fields and the single notify_ field form one unbroken run of 13 entries,
     * 0x36b through 0x377, since 0x377 - 0x36b + 1 = 13.
     */
    public static final int notification_action_background = 0x7f08036b;
    public static final int notification_background = 0x7f08036c;
    public static final int notification_bg = 0x7f08036d;
    public static final int notification_bg_low = 0x7f08036e;
    public static final int notification_bg_low_normal = 0x7f08036f;
    public static final int notification_bg_low_pressed = 0x7f080370;
    public static final int notification_bg_normal = 0x7f080371;
    public static final int notification_bg_normal_pressed = 0x7f080372;
    public static final int notification_icon_background = 0x7f080373;
    public static final int notification_template_icon_bg = 0x7f080374;
    public static final int notification_template_icon_low_bg = 0x7f080375;
    public static final int notification_tile_bg = 0x7f080376;
    public static final int notify_panel_notification_icon_bg = 0x7f080377;
    /**
     * The two placeholder names are spelled differently, placehold_ and placeholder_. A lookup by
     * name string, for example through Resources.getIdentifier, must match each spelling exactly.
     */
    public static final int placehold_cont_big_16x9 = 0x7f08037d;
    public static final int placeholder_movie = 0x7f080382;
    /**
     * The platform_ fields come in 12 pairs, each base name followed one entry later by its _small
     * form, filling 0x385 through 0x39c (24 entries). Throughout this run, a base ID plus 1 is its
     * small form; for example, 0x7f080385 + 1 = 0x7f080386.
     */
    public static final int platform_hbogo = 0x7f080385;
    public static final int platform_hbogo_small = 0x7f080386;
    public static final int platform_itunes = 0x7f080387;
    public static final int platform_itunes_small = 0x7f080388;
    public static final int platform_kijk = 0x7f080389;
    public static final int platform_kijk_small = 0x7f08038a;
    public static final int platform_myprime = 0x7f08038b;
    public static final int platform_myprime_small = 0x7f08038c;
    public static final int platform_netflix = 0x7f08038d;
    public static final int platform_netflix_small = 0x7f08038e;
    public static final int platform_nlziet = 0x7f08038f;
    public static final int platform_nlziet_small = 0x7f080390;
    public static final int platform_npo = 0x7f080391;
    public static final int platform_npo_small = 0x7f080392;
    public static final int platform_pathethuis = 0x7f080393;
    public static final int platform_pathethuis_small = 0x7f080394;
    public static final int platform_rtlxl = 0x7f080395;
    public static final int platform_rtlxl_small = 0x7f080396;
    public static final int platform_upc = 0x7f080397;
    public static final int platform_upc_small = 0x7f080398;
    public static final int platform_videoland = 0x7f080399;
    public static final int platform_videoland_small = 0x7f08039a;
    public static final int platform_ziggo = 0x7f08039b;
    public static final int platform_ziggo_small = 0x7f08039c;
    /**
     * Between progress at 0x39f and spinner_bg_full at 0x422 the entry numbers jump by 0x83 (131).
     * The distance between two IDs says nothing about how many fields lie between them.
     */
    public static final int progress = 0x7f08039f;
    public static final int spinner_bg_full = 0x7f080422;
    public static final int swoosh_klein_wit = 0x7f08042a;
    public static final int test_level_drawable = 0x7f08042e;
    public static final int toast_background = 0x7f08043e;
    /**
     * The two tooltip frames are a dark/light pair at adjacent entries 0x43f and 0x440, with dark
     * first because it sorts first.
     */
    public static final int tooltip_frame_dark = 0x7f08043f;
    public static final int tooltip_frame_light = 0x7f080440;
    /**
     * Every tw__ field, from here to the end of the table, fills one unbroken run from 0x442 to
     * 0x4b1, which is 0x6f + 1 = 112 entries. The double underscore is part of each name, so a
     * string lookup must include both underscores.
     */
    public static final int tw__action_heart_off_default = 0x7f080442;
    public static final int tw__action_heart_on_default = 0x7f080443;
    public static final int tw__app_info_layout_border = 0x7f080444;
    public static final int tw__bg_media_badge = 0x7f080445;
    public static final int tw__btn_composer_tweet = 0x7f080446;
    public static final int tw__call_to_action = 0x7f080447;
    public static final int tw__composer_close = 0x7f080448;
    public static final int tw__composer_logo_blue = 0x7f080449;
    public static final int tw__composer_logo_white = 0x7f08044a;
    public static final int tw__gif_badge = 0x7f08044b;
    /**
     * The 60 heart animation frames fill 0x44c through 0x487, and frame n sits at 0x7f08044c + n.
     * For example, frame 00010 is 0x7f080456 and frame 00059 is 0x7f080487. The five-digit
     * zero-padded suffix keeps alphabetical order equal to numeric order, which is why the IDs
     * climb with the frame number. Without the padding, frame 10 would sort before frame 2.
     */
    public static final int tw__heart_animation_detail_60fps_00000 = 0x7f08044c;
    public static final int tw__heart_animation_detail_60fps_00001 = 0x7f08044d;
    public static final int tw__heart_animation_detail_60fps_00002 = 0x7f08044e;
    public static final int tw__heart_animation_detail_60fps_00003 = 0x7f08044f;
    public static final int tw__heart_animation_detail_60fps_00004 = 0x7f080450;
    public static final int tw__heart_animation_detail_60fps_00005 = 0x7f080451;
    public static final int tw__heart_animation_detail_60fps_00006 = 0x7f080452;
    public static final int tw__heart_animation_detail_60fps_00007 = 0x7f080453;
    public static final int tw__heart_animation_detail_60fps_00008 = 0x7f080454;
    public static final int tw__heart_animation_detail_60fps_00009 = 0x7f080455;
    public static final int tw__heart_animation_detail_60fps_00010 = 0x7f080456;
    public static final int tw__heart_animation_detail_60fps_00011 = 0x7f080457;
    public static final int tw__heart_animation_detail_60fps_00012 = 0x7f080458;
    public static final int tw__heart_animation_detail_60fps_00013 = 0x7f080459;
    public static final int tw__heart_animation_detail_60fps_00014 = 0x7f08045a;
    public static final int tw__heart_animation_detail_60fps_00015 = 0x7f08045b;
    public static final int tw__heart_animation_detail_60fps_00016 = 0x7f08045c;
    public static final int tw__heart_animation_detail_60fps_00017 = 0x7f08045d;
    public static final int tw__heart_animation_detail_60fps_00018 = 0x7f08045e;
    public static final int tw__heart_animation_detail_60fps_00019 = 0x7f08045f;
    public static final int tw__heart_animation_detail_60fps_00020 = 0x7f080460;
    public static final int tw__heart_animation_detail_60fps_00021 = 0x7f080461;
    public static final int tw__heart_animation_detail_60fps_00022 = 0x7f080462;
    public static final int tw__heart_animation_detail_60fps_00023 = 0x7f080463;
    public static final int tw__heart_animation_detail_60fps_00024 = 0x7f080464;
    public static final int tw__heart_animation_detail_60fps_00025 = 0x7f080465;
    public static final int tw__heart_animation_detail_60fps_00026 = 0x7f080466;
    public static final int tw__heart_animation_detail_60fps_00027 = 0x7f080467;
    public static final int tw__heart_animation_detail_60fps_00028 = 0x7f080468;
    public static final int tw__heart_animation_detail_60fps_00029 = 0x7f080469;
    public static final int tw__heart_animation_detail_60fps_00030 = 0x7f08046a;
    public static final int tw__heart_animation_detail_60fps_00031 = 0x7f08046b;
    public static final int tw__heart_animation_detail_60fps_00032 = 0x7f08046c;
    public static final int tw__heart_animation_detail_60fps_00033 = 0x7f08046d;
    public static final int tw__heart_animation_detail_60fps_00034 = 0x7f08046e;
    public static final int tw__heart_animation_detail_60fps_00035 = 0x7f08046f;
    public static final int tw__heart_animation_detail_60fps_00036 = 0x7f080470;
    public static final int tw__heart_animation_detail_60fps_00037 = 0x7f080471;
    public static final int tw__heart_animation_detail_60fps_00038 = 0x7f080472;
    public static final int tw__heart_animation_detail_60fps_00039 = 0x7f080473;
    public static final int tw__heart_animation_detail_60fps_00040 = 0x7f080474;
    public static final int tw__heart_animation_detail_60fps_00041 = 0x7f080475;
    public static final int tw__heart_animation_detail_60fps_00042 = 0x7f080476;
    public static final int tw__heart_animation_detail_60fps_00043 = 0x7f080477;
    public static final int tw__heart_animation_detail_60fps_00044 = 0x7f080478;
    public static final int tw__heart_animation_detail_60fps_00045 = 0x7f080479;
    public static final int tw__heart_animation_detail_60fps_00046 = 0x7f08047a;
    public static final int tw__heart_animation_detail_60fps_00047 = 0x7f08047b;
    public static final int tw__heart_animation_detail_60fps_00048 = 0x7f08047c;
    public static final int tw__heart_animation_detail_60fps_00049 = 0x7f08047d;
    public static final int tw__heart_animation_detail_60fps_00050 = 0x7f08047e;
    public static final int tw__heart_animation_detail_60fps_00051 = 0x7f08047f;
    public static final int tw__heart_animation_detail_60fps_00052 = 0x7f080480;
    public static final int tw__heart_animation_detail_60fps_00053 = 0x7f080481;
    public static final int tw__heart_animation_detail_60fps_00054 = 0x7f080482;
    public static final int tw__heart_animation_detail_60fps_00055 = 0x7f080483;
    public static final int tw__heart_animation_detail_60fps_00056 = 0x7f080484;
    public static final int tw__heart_animation_detail_60fps_00057 = 0x7f080485;
    public static final int tw__heart_animation_detail_60fps_00058 = 0x7f080486;
    public static final int tw__heart_animation_detail_60fps_00059 = 0x7f080487;
    /**
     * tw__ic_gif_badge at 0x488 and tw__gif_badge at 0x44b are separate fields with separate IDs
     * despite their similar names. Each resolves to its own drawable entry.
     */
    public static final int tw__ic_gif_badge = 0x7f080488;
    public static final int tw__ic_inline_share = 0x7f080489;
    public static final int tw__ic_logo_blue = 0x7f08048a;
    public static final int tw__ic_logo_default = 0x7f08048b;
    public static final int tw__ic_logo_white = 0x7f08048c;
    public static final int tw__ic_play_default = 0x7f08048d;
    public static final int tw__ic_play_pressed = 0x7f08048e;
    public static final int tw__ic_retweet_dark = 0x7f08048f;
    public static final int tw__ic_retweet_light = 0x7f080490;
    public static final int tw__ic_seekbar_bg = 0x7f080491;
    public static final int tw__ic_seekbar_progress_bg = 0x7f080492;
    public static final int tw__ic_seekbar_secondary_bg = 0x7f080493;
    public static final int tw__ic_tweet_photo_error_dark = 0x7f080494;
    public static final int tw__ic_tweet_photo_error_light = 0x7f080495;
    public static final int tw__ic_tweet_verified = 0x7f080496;
    /**
     * Each tw__ic_video_ action, pause, play and replay, has a plain form followed by a _pressed
     * form one entry later, across 0x497 to 0x49c.
     */
    public static final int tw__ic_video_pause = 0x7f080497;
    public static final int tw__ic_video_pause_pressed = 0x7f080498;
    public static final int tw__ic_video_play = 0x7f080499;
    public static final int tw__ic_video_play_pressed = 0x7f08049a;
    public static final int tw__ic_video_replay = 0x7f08049b;
    public static final int tw__ic_video_replay_pressed = 0x7f08049c;
    public static final int tw__ic_vine_badge = 0x7f08049d;
    public static final int tw__install_button_border = 0x7f08049e;
    public static final int tw__like_action = 0x7f08049f;
    /**
     * tw__login_btn at 0x4a0 is followed by six state variants and then
     * tw__login_btn_text_color_light at 0x4a7. Although that last name mentions a text color, it
     * sits in this drawable table and so carries the 0x08 type byte like every other field here.
     */
    public static final int tw__login_btn = 0x7f0804a0;
    public static final int tw__login_btn_default = 0x7f0804a1;
    public static final int tw__login_btn_default_light = 0x7f0804a2;
    public static final int tw__login_btn_disabled = 0x7f0804a3;
    public static final int tw__login_btn_light = 0x7f0804a4;
    public static final int tw__login_btn_pressed = 0x7f0804a5;
    public static final int tw__login_btn_pressed_light = 0x7f0804a6;
    public static final int tw__login_btn_text_color_light = 0x7f0804a7;
    public static final int tw__player_overlay = 0x7f0804a8;
    public static final int tw__seekbar_thumb = 0x7f0804a9;
    public static final int tw__share_action = 0x7f0804aa;
    public static final int tw__share_email_header = 0x7f0804ab;
    public static final int tw__transparent = 0x7f0804ac;
    /**
     * The three tw__video_ button fields, pause, play and replay, take entries 0x4ad to 0x4af.
     * Their order matches the tw__ic_video_ fields above, since both sort by the same suffixes.
     */
    public static final int tw__video_pause_btn = 0x7f0804ad;
    public static final int tw__video_play_btn = 0x7f0804ae;
    public static final int tw__video_replay_btn = 0x7f0804af;
    public static final int tw__video_seekbar = 0x7f0804b0;
    /**
     * The table's entry numbers span 0x0000 to 0x04b1, a range of 0x4b2 = 1202 values. This class
     * names only 346 of them, so many entry numbers in that range have no field here.
     */
    public static final int tw__vine_badge = 0x7f0804b1;

    /**
     * This private no-argument constructor is the only one, so no instance can be created from
     * outside. Together with final and all-static fields, that leaves the class usable only
     * through its constants.
     */
    private R$drawable() {}
}
