/*
 * Maps readable names to fixed int identifiers for the drawable resources of the
 * androidx.mediarouter package, one public static final int per name, under the nested-class name
 * R$drawable. The class has no behavior: callers read a field by name and use the int it holds, so
 * the only shared state is these values, and none of them can change once the class is
 * initialized. Most fields take their value from a literal initializer. Four are declared without
 * one and are filled by the static block at the end, which runs once when the class is first
 * initialized. The private constructor leaves static field access as the only way to use the
 * class.
 */
package androidx.mediarouter;

/**
 * Final, with only static members, so there is nothing to subclass or override. Reading one of the
 * four fields set in the static block forces this class to initialize first, while reading a
 * literal-initialized field does not.
 */
public final class R$drawable {
    /**
     * Each field with a literal initializer is a constant variable in the Java sense. Classes that
     * read it get the number copied in when they are compiled, so changing a value here has no
     * effect on them until they are rebuilt, and such fields may appear in switch case labels.
     * Names run in alphabetical order and values rise with them, starting here at 2131230720.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230720;
    public static final int abc_action_bar_item_background_material = 2131230721;
    public static final int abc_btn_borderless_material = 2131230722;
    public static final int abc_btn_check_material = 2131230723;
    public static final int abc_btn_check_material_anim = 2131230724;
    /**
     * The 000 and 015 suffixes are not offsets. This value is 2131230725 and the next is
     * 2131230726, only one apart, so no ID should be worked out from the digits in a name.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230725;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230726;
    public static final int abc_btn_colored_material = 2131230727;
    public static final int abc_btn_default_mtrl_shape = 2131230728;
    public static final int abc_btn_radio_material = 2131230729;
    public static final int abc_btn_radio_material_anim = 2131230730;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230732;
    /**
     * Same here: the suffixes 00001 and 00012 differ by eleven, but the values 2131230733 and
     * 2131230734 differ by one.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230733;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230734;
    public static final int abc_cab_background_internal_bg = 2131230735;
    public static final int abc_cab_background_top_material = 2131230736;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230737;
    public static final int abc_control_background_material = 2131230738;
    public static final int abc_dialog_material_background = 2131230739;
    public static final int abc_edit_text_material = 2131230740;
    public static final int abc_ic_ab_back_material = 2131230741;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230742;
    public static final int abc_ic_clear_material = 2131230743;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230744;
    public static final int abc_ic_go_search_api_material = 2131230745;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230747;
    public static final int abc_ic_menu_overflow_material = 2131230748;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230750;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230751;
    public static final int abc_ic_search_api_material = 2131230752;
    public static final int abc_ic_voice_search_api_material = 2131230753;
    public static final int abc_item_background_holo_dark = 2131230754;
    public static final int abc_item_background_holo_light = 2131230755;
    public static final int abc_list_divider_material = 2131230756;
    public static final int abc_list_divider_mtrl_alpha = 2131230757;
    public static final int abc_list_focused_holo = 2131230758;
    public static final int abc_list_longpressed_holo = 2131230759;
    public static final int abc_list_pressed_holo_dark = 2131230760;
    public static final int abc_list_pressed_holo_light = 2131230761;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230762;
    public static final int abc_list_selector_background_transition_holo_light = 2131230763;
    public static final int abc_list_selector_disabled_holo_dark = 2131230764;
    public static final int abc_list_selector_disabled_holo_light = 2131230765;
    public static final int abc_list_selector_holo_dark = 2131230766;
    public static final int abc_list_selector_holo_light = 2131230767;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230768;
    public static final int abc_popup_background_mtrl_mult = 2131230769;
    public static final int abc_ratingbar_indicator_material = 2131230770;
    public static final int abc_ratingbar_material = 2131230771;
    public static final int abc_ratingbar_small_material = 2131230772;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230773;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230774;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230775;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230776;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230777;
    public static final int abc_seekbar_thumb_material = 2131230778;
    public static final int abc_seekbar_tick_mark_material = 2131230779;
    public static final int abc_seekbar_track_material = 2131230780;
    public static final int abc_spinner_mtrl_am_alpha = 2131230781;
    public static final int abc_spinner_textfield_background_material = 2131230782;
    /**
     * Values skip here, from 2131230782 straight to 2131230785. Neighbouring names are not always
     * one apart, so an ID cannot be reached by adding an offset to another one across a skip.
     */
    public static final int abc_switch_thumb_material = 2131230785;
    public static final int abc_switch_track_mtrl_alpha = 2131230786;
    public static final int abc_tab_indicator_material = 2131230787;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230788;
    public static final int abc_text_cursor_material = 2131230789;
    /**
     * Another skip, from 2131230789 to 2131230793, a step of four.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230793;
    public static final int abc_textfield_default_mtrl_alpha = 2131230794;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230795;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230796;
    public static final int abc_textfield_search_material = 2131230797;
    public static final int abc_vector_test = 2131230798;
    /**
     * A wider jump, from 2131230798 to 2131230899, a step of 101. The btn_ prefix sorts after
     * abc_, so name order and value order still agree.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230899;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230900;
    public static final int btn_checkbox_unchecked_mtrl = 2131230901;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230902;
    public static final int btn_radio_off_mtrl = 2131230941;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230942;
    public static final int btn_radio_on_mtrl = 2131230943;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230944;
    public static final int ic_audiotrack_dark = 2131231145;
    public static final int ic_audiotrack_light = 2131231146;
    public static final int ic_checked_checkbox = 2131231165;
    public static final int ic_dialog_close_dark = 2131231185;
    public static final int ic_dialog_close_light = 2131231186;
    /**
     * The sixteen collapse frames 00 through 15 take consecutive values, so frame n equals
     * 2131231192 plus n. For n = 15 that gives 2131231207, matching ic_group_collapse_15. This
     * arithmetic holds only within this run.
     */
    public static final int ic_group_collapse_00 = 2131231192;
    public static final int ic_group_collapse_01 = 2131231193;
    public static final int ic_group_collapse_02 = 2131231194;
    public static final int ic_group_collapse_03 = 2131231195;
    public static final int ic_group_collapse_04 = 2131231196;
    public static final int ic_group_collapse_05 = 2131231197;
    public static final int ic_group_collapse_06 = 2131231198;
    public static final int ic_group_collapse_07 = 2131231199;
    public static final int ic_group_collapse_08 = 2131231200;
    public static final int ic_group_collapse_09 = 2131231201;
    public static final int ic_group_collapse_10 = 2131231202;
    public static final int ic_group_collapse_11 = 2131231203;
    public static final int ic_group_collapse_12 = 2131231204;
    public static final int ic_group_collapse_13 = 2131231205;
    public static final int ic_group_collapse_14 = 2131231206;
    public static final int ic_group_collapse_15 = 2131231207;
    /**
     * The expand run starts right after collapse ends, at 2131231207 + 1 = 2131231208, and is
     * likewise consecutive up to ic_group_expand_15 at 2131231223.
     */
    public static final int ic_group_expand_00 = 2131231208;
    public static final int ic_group_expand_01 = 2131231209;
    public static final int ic_group_expand_02 = 2131231210;
    public static final int ic_group_expand_03 = 2131231211;
    public static final int ic_group_expand_04 = 2131231212;
    public static final int ic_group_expand_05 = 2131231213;
    public static final int ic_group_expand_06 = 2131231214;
    public static final int ic_group_expand_07 = 2131231215;
    public static final int ic_group_expand_08 = 2131231216;
    public static final int ic_group_expand_09 = 2131231217;
    public static final int ic_group_expand_10 = 2131231218;
    public static final int ic_group_expand_11 = 2131231219;
    public static final int ic_group_expand_12 = 2131231220;
    public static final int ic_group_expand_13 = 2131231221;
    public static final int ic_group_expand_14 = 2131231222;
    public static final int ic_group_expand_15 = 2131231223;
    /**
     * A skip from 2131231223 to 2131231226. The media fields come in dark/light pairs one apart,
     * for example pause at 2131231226 and 2131231227, with another skip before stop at 2131231233.
     */
    public static final int ic_media_pause_dark = 2131231226;
    public static final int ic_media_pause_light = 2131231227;
    public static final int ic_media_play_dark = 2131231228;
    public static final int ic_media_play_light = 2131231229;
    public static final int ic_media_stop_dark = 2131231233;
    public static final int ic_media_stop_light = 2131231234;
    /**
     * Connected frames alternate dark and light, so frame n dark is 2131231240 + 2n and its light
     * twin is one higher. For n = 30 the dark value is 2131231300 and the light value 2131231301,
     * as declared below. Frames run 00 to 30, which is thirty-one per theme.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231240;
    public static final int ic_mr_button_connected_00_light = 2131231241;
    public static final int ic_mr_button_connected_01_dark = 2131231242;
    public static final int ic_mr_button_connected_01_light = 2131231243;
    public static final int ic_mr_button_connected_02_dark = 2131231244;
    public static final int ic_mr_button_connected_02_light = 2131231245;
    public static final int ic_mr_button_connected_03_dark = 2131231246;
    public static final int ic_mr_button_connected_03_light = 2131231247;
    public static final int ic_mr_button_connected_04_dark = 2131231248;
    public static final int ic_mr_button_connected_04_light = 2131231249;
    public static final int ic_mr_button_connected_05_dark = 2131231250;
    public static final int ic_mr_button_connected_05_light = 2131231251;
    public static final int ic_mr_button_connected_06_dark = 2131231252;
    public static final int ic_mr_button_connected_06_light = 2131231253;
    public static final int ic_mr_button_connected_07_dark = 2131231254;
    public static final int ic_mr_button_connected_07_light = 2131231255;
    public static final int ic_mr_button_connected_08_dark = 2131231256;
    public static final int ic_mr_button_connected_08_light = 2131231257;
    public static final int ic_mr_button_connected_09_dark = 2131231258;
    public static final int ic_mr_button_connected_09_light = 2131231259;
    public static final int ic_mr_button_connected_10_dark = 2131231260;
    public static final int ic_mr_button_connected_10_light = 2131231261;
    public static final int ic_mr_button_connected_11_dark = 2131231262;
    public static final int ic_mr_button_connected_11_light = 2131231263;
    public static final int ic_mr_button_connected_12_dark = 2131231264;
    public static final int ic_mr_button_connected_12_light = 2131231265;
    public static final int ic_mr_button_connected_13_dark = 2131231266;
    public static final int ic_mr_button_connected_13_light = 2131231267;
    public static final int ic_mr_button_connected_14_dark = 2131231268;
    public static final int ic_mr_button_connected_14_light = 2131231269;
    public static final int ic_mr_button_connected_15_dark = 2131231270;
    public static final int ic_mr_button_connected_15_light = 2131231271;
    public static final int ic_mr_button_connected_16_dark = 2131231272;
    public static final int ic_mr_button_connected_16_light = 2131231273;
    public static final int ic_mr_button_connected_17_dark = 2131231274;
    public static final int ic_mr_button_connected_17_light = 2131231275;
    public static final int ic_mr_button_connected_18_dark = 2131231276;
    public static final int ic_mr_button_connected_18_light = 2131231277;
    public static final int ic_mr_button_connected_19_dark = 2131231278;
    public static final int ic_mr_button_connected_19_light = 2131231279;
    public static final int ic_mr_button_connected_20_dark = 2131231280;
    public static final int ic_mr_button_connected_20_light = 2131231281;
    public static final int ic_mr_button_connected_21_dark = 2131231282;
    public static final int ic_mr_button_connected_21_light = 2131231283;
    public static final int ic_mr_button_connected_22_dark = 2131231284;
    public static final int ic_mr_button_connected_22_light = 2131231285;
    public static final int ic_mr_button_connected_23_dark = 2131231286;
    public static final int ic_mr_button_connected_23_light = 2131231287;
    public static final int ic_mr_button_connected_24_dark = 2131231288;
    public static final int ic_mr_button_connected_24_light = 2131231289;
    public static final int ic_mr_button_connected_25_dark = 2131231290;
    public static final int ic_mr_button_connected_25_light = 2131231291;
    public static final int ic_mr_button_connected_26_dark = 2131231292;
    public static final int ic_mr_button_connected_26_light = 2131231293;
    public static final int ic_mr_button_connected_27_dark = 2131231294;
    public static final int ic_mr_button_connected_27_light = 2131231295;
    public static final int ic_mr_button_connected_28_dark = 2131231296;
    public static final int ic_mr_button_connected_28_light = 2131231297;
    public static final int ic_mr_button_connected_29_dark = 2131231298;
    public static final int ic_mr_button_connected_29_light = 2131231299;
    public static final int ic_mr_button_connected_30_dark = 2131231300;
    public static final int ic_mr_button_connected_30_light = 2131231301;
    /**
     * Connecting frames continue directly after connected_30_light (2131231301 + 1) with the same
     * two-step pattern. Frame n dark is 2131231302 + 2n, so frame 30 dark is 2131231362 and its
     * light twin 2131231363.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231302;
    public static final int ic_mr_button_connecting_00_light = 2131231303;
    public static final int ic_mr_button_connecting_01_dark = 2131231304;
    public static final int ic_mr_button_connecting_01_light = 2131231305;
    public static final int ic_mr_button_connecting_02_dark = 2131231306;
    public static final int ic_mr_button_connecting_02_light = 2131231307;
    public static final int ic_mr_button_connecting_03_dark = 2131231308;
    public static final int ic_mr_button_connecting_03_light = 2131231309;
    public static final int ic_mr_button_connecting_04_dark = 2131231310;
    public static final int ic_mr_button_connecting_04_light = 2131231311;
    public static final int ic_mr_button_connecting_05_dark = 2131231312;
    public static final int ic_mr_button_connecting_05_light = 2131231313;
    public static final int ic_mr_button_connecting_06_dark = 2131231314;
    public static final int ic_mr_button_connecting_06_light = 2131231315;
    public static final int ic_mr_button_connecting_07_dark = 2131231316;
    public static final int ic_mr_button_connecting_07_light = 2131231317;
    public static final int ic_mr_button_connecting_08_dark = 2131231318;
    public static final int ic_mr_button_connecting_08_light = 2131231319;
    public static final int ic_mr_button_connecting_09_dark = 2131231320;
    public static final int ic_mr_button_connecting_09_light = 2131231321;
    public static final int ic_mr_button_connecting_10_dark = 2131231322;
    public static final int ic_mr_button_connecting_10_light = 2131231323;
    public static final int ic_mr_button_connecting_11_dark = 2131231324;
    public static final int ic_mr_button_connecting_11_light = 2131231325;
    public static final int ic_mr_button_connecting_12_dark = 2131231326;
    public static final int ic_mr_button_connecting_12_light = 2131231327;
    public static final int ic_mr_button_connecting_13_dark = 2131231328;
    public static final int ic_mr_button_connecting_13_light = 2131231329;
    public static final int ic_mr_button_connecting_14_dark = 2131231330;
    public static final int ic_mr_button_connecting_14_light = 2131231331;
    public static final int ic_mr_button_connecting_15_dark = 2131231332;
    public static final int ic_mr_button_connecting_15_light = 2131231333;
    public static final int ic_mr_button_connecting_16_dark = 2131231334;
    public static final int ic_mr_button_connecting_16_light = 2131231335;
    public static final int ic_mr_button_connecting_17_dark = 2131231336;
    public static final int ic_mr_button_connecting_17_light = 2131231337;
    public static final int ic_mr_button_connecting_18_dark = 2131231338;
    public static final int ic_mr_button_connecting_18_light = 2131231339;
    public static final int ic_mr_button_connecting_19_dark = 2131231340;
    public static final int ic_mr_button_connecting_19_light = 2131231341;
    public static final int ic_mr_button_connecting_20_dark = 2131231342;
    public static final int ic_mr_button_connecting_20_light = 2131231343;
    public static final int ic_mr_button_connecting_21_dark = 2131231344;
    public static final int ic_mr_button_connecting_21_light = 2131231345;
    public static final int ic_mr_button_connecting_22_dark = 2131231346;
    public static final int ic_mr_button_connecting_22_light = 2131231347;
    public static final int ic_mr_button_connecting_23_dark = 2131231348;
    public static final int ic_mr_button_connecting_23_light = 2131231349;
    public static final int ic_mr_button_connecting_24_dark = 2131231350;
    public static final int ic_mr_button_connecting_24_light = 2131231351;
    public static final int ic_mr_button_connecting_25_dark = 2131231352;
    public static final int ic_mr_button_connecting_25_light = 2131231353;
    public static final int ic_mr_button_connecting_26_dark = 2131231354;
    public static final int ic_mr_button_connecting_26_light = 2131231355;
    public static final int ic_mr_button_connecting_27_dark = 2131231356;
    public static final int ic_mr_button_connecting_27_light = 2131231357;
    public static final int ic_mr_button_connecting_28_dark = 2131231358;
    public static final int ic_mr_button_connecting_28_light = 2131231359;
    public static final int ic_mr_button_connecting_29_dark = 2131231360;
    public static final int ic_mr_button_connecting_29_light = 2131231361;
    public static final int ic_mr_button_connecting_30_dark = 2131231362;
    public static final int ic_mr_button_connecting_30_light = 2131231363;
    /**
     * The disabled, disconnected and grey values follow on from 2131231364 through 2131231368
     * without a skip.
     */
    public static final int ic_mr_button_disabled_dark = 2131231364;
    public static final int ic_mr_button_disabled_light = 2131231365;
    public static final int ic_mr_button_disconnected_dark = 2131231366;
    public static final int ic_mr_button_disconnected_light = 2131231367;
    public static final int ic_mr_button_grey = 2131231368;
    /**
     * After a jump to 2131231455, the checkbox and volume values run consecutively through
     * 2131231463. Plain alphabetical order puts speaker_group_dark and speaker_group_light between
     * speaker_dark and speaker_light, so dark/light pairs are not always adjacent here.
     */
    public static final int ic_unchecked_checkbox = 2131231455;
    public static final int ic_vol_mute = 2131231456;
    public static final int ic_vol_type_speaker_dark = 2131231457;
    public static final int ic_vol_type_speaker_group_dark = 2131231458;
    public static final int ic_vol_type_speaker_group_light = 2131231459;
    public static final int ic_vol_type_speaker_light = 2131231460;
    public static final int ic_vol_type_tv_dark = 2131231461;
    public static final int ic_vol_type_tv_light = 2131231462;
    public static final int ic_vol_unmute = 2131231463;
    /**
     * The mr_button values run from 2131231547. Each _static variant sits right after its plain
     * dark or light name.
     */
    public static final int mr_button_connected_dark = 2131231547;
    public static final int mr_button_connected_light = 2131231548;
    public static final int mr_button_connecting_dark = 2131231549;
    public static final int mr_button_connecting_light = 2131231550;
    public static final int mr_button_dark = 2131231551;
    public static final int mr_button_dark_static = 2131231552;
    public static final int mr_button_light = 2131231553;
    public static final int mr_button_light_static = 2131231554;
    /**
     * No initializer here: this is a blank final, assigned once in the static block below. Without
     * a constant initializer it is not a constant variable. Readers therefore fetch it at run
     * time, initializing this class if needed, and it cannot serve as a switch case label, unlike
     * its literal-initialized neighbours.
     */
    public static final int mr_cast_checkbox;
    public static final int mr_cast_group_seekbar_track = 2131231556;
    /**
     * Also a blank final set in the static block. Its value, 2131231557, sits between
     * mr_cast_group_seekbar_track (2131231556) and mr_cast_route_seekbar_track (2131231558), so
     * the ascending order holds even though the assignment is written later.
     */
    public static final int mr_cast_mute_button;
    public static final int mr_cast_route_seekbar_track = 2131231558;
    public static final int mr_cast_stop = 2131231559;
    public static final int mr_cast_thumb = 2131231560;
    public static final int mr_dialog_close_dark = 2131231561;
    public static final int mr_dialog_close_light = 2131231562;
    public static final int mr_dialog_material_background_dark = 2131231563;
    public static final int mr_dialog_material_background_light = 2131231564;
    /**
     * Both group fields are blank finals too, set to 2131231565 and 2131231566. These fill the
     * step between mr_dialog_material_background_light at 2131231564 and mr_media_pause_dark at
     * 2131231567.
     */
    public static final int mr_group_collapse;
    public static final int mr_group_expand;
    public static final int mr_media_pause_dark = 2131231567;
    public static final int mr_media_pause_light = 2131231568;
    public static final int mr_media_play_dark = 2131231569;
    public static final int mr_media_play_light = 2131231570;
    public static final int mr_media_stop_dark = 2131231571;
    public static final int mr_media_stop_light = 2131231572;
    public static final int mr_vol_type_audiotrack_dark = 2131231573;
    public static final int mr_vol_type_audiotrack_light = 2131231574;
    /**
     * The notification values skip 2131231596 between notification_action_background and
     * notification_bg, then run consecutively to 2131231607.
     */
    public static final int notification_action_background = 2131231595;
    public static final int notification_bg = 2131231597;
    public static final int notification_bg_low = 2131231598;
    public static final int notification_bg_low_normal = 2131231599;
    public static final int notification_bg_low_pressed = 2131231600;
    public static final int notification_bg_normal = 2131231601;
    public static final int notification_bg_normal_pressed = 2131231602;
    public static final int notification_icon_background = 2131231603;
    public static final int notification_template_icon_bg = 2131231604;
    public static final int notification_template_icon_low_bg = 2131231605;
    public static final int notification_tile_bg = 2131231606;
    public static final int notify_panel_notification_icon_bg = 2131231607;
    /**
     * The last pair, well above the rest at 2131231807 and 2131231808, still follows name order
     * and ends the ascending sequence.
     */
    public static final int tooltip_frame_dark = 2131231807;
    public static final int tooltip_frame_light = 2131231808;

    /**
     * Private and empty, so no instance can be created; the class is used only through its static
     * fields.
     */
    private R$drawable() {
    }

    static {
        // Runs once during class initialization. Each blank final above must be assigned exactly
        // once here, or the class does not compile. 2131231555 slots between
        // mr_button_light_static (2131231554) and mr_cast_group_seekbar_track (2131231556).
        mr_cast_checkbox = 2131231555;
        // Assigned here rather than at its declaration, so code outside this class that reads
        // mr_cast_mute_button sees 2131231557 only after this block has run.
        mr_cast_mute_button = 2131231557;
        // mr_group_collapse takes 2131231565, one below mr_group_expand.
        mr_group_collapse = 2131231565;
        // This is the last assignment. After it, the four blank finals hold fixed values and, like
        // every field here, can never be reassigned.
        mr_group_expand = 2131231566;
    }
}
