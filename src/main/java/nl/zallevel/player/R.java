package nl.zallevel.player;

/**
 * Resource identifiers.
 */
public final class R {

    private R() {
    }

    public static final class attr {
        public static final int spAdBubbleProgressBackgroundColor = 0x7f0402c5;
        public static final int spAdBubbleProgressForegroundColor = 0x7f0402c6;
        public static final int spBackgroundColor = 0x7f0402c7;
        public static final int spDirection = 0x7f0402c8;
        public static final int spDisabledWidgetColor = 0x7f0402c9;
        public static final int spFillColor = 0x7f0402ca;
        public static final int spHighlightedTextColor = 0x7f0402cb;
        public static final int spPlayButton = 0x7f0402cc;
        public static final int spPlayerAppearance = 0x7f0402cd;
        public static final int spPrimaryColor = 0x7f0402ce;
        public static final int spProgressBackgroundColor = 0x7f0402cf;
        public static final int spProgressForegroundColor = 0x7f0402d0;
        public static final int spScrubberThumb = 0x7f0402d1;
        public static final int spScrubberThumbDisabled = 0x7f0402d2;
        public static final int spScrubberThumbPressed = 0x7f0402d3;
        public static final int spSeparatorColor = 0x7f0402d4;
        public static final int spSmallLogo = 0x7f0402d5;
        public static final int spTextColor = 0x7f0402d6;
        public static final int spWidgetColor = 0x7f0402d7;

        private attr() {
        }
    }

    public static final class bool {
        public static final int spIsTablet = 0x7f05000a;

        private bool() {
        }
    }

    public static final class color {
        public static final int sp_semi_transparent = 0x7f0600dd;

        private color() {
        }
    }

    public static final class dimen {
        public static final int seekbar_correction = 0x7f0701d8;
        public static final int sp_copy_button_stroke_width = 0x7f0701e3;
        public static final int sp_custom_big_play_button_padding = 0x7f0701e4;
        public static final int sp_custom_thumb_max_height = 0x7f0701e5;
        public static final int sp_default_big_play_button_padding_left = 0x7f0701e6;
        public static final int sp_default_big_play_button_padding_right = 0x7f0701e7;
        public static final int sp_end_thumbnail_min_height = 0x7f0701e8;
        public static final int sp_error_dialog_width = 0x7f0701e9;
        public static final int sp_footer_button_width = 0x7f0701ea;
        public static final int sp_header_margin = 0x7f0701eb;
        public static final int sp_list_divider_height = 0x7f0701ec;
        public static final int sp_live_indicator_size = 0x7f0701ed;
        public static final int sp_minimal_thumb_inset_bottom = 0x7f0701ee;
        public static final int sp_minimal_thumb_inset_sides = 0x7f0701ef;
        public static final int sp_minimal_thumb_inset_top = 0x7f0701f0;
        public static final int sp_minimal_thumb_stroke_size = 0x7f0701f1;
        public static final int sp_minimal_thumb_thumb_offset = 0x7f0701f2;
        public static final int sp_player_control_bar_buttons_padding = 0x7f0701f3;
        public static final int sp_player_control_bar_height = 0x7f0701f4;
        public static final int sp_player_header_height = 0x7f0701f5;
        public static final int sp_player_overlay_bottom_margin = 0x7f0701f6;
        public static final int sp_popup_window_width = 0x7f0701f7;
        public static final int sp_scrubber_thumb_border = 0x7f0701f8;
        public static final int sp_scrubber_thumb_offset = 0x7f0701f9;
        public static final int sp_scrubber_thumb_size = 0x7f0701fa;
        public static final int sp_scrubber_thumb_size_small = 0x7f0701fb;
        public static final int sp_scrubber_thumb_stroke_size = 0x7f0701fc;
        public static final int sp_scrubber_thumb_stroke_size_small = 0x7f0701fd;
        public static final int sp_scrubber_thumb_triangle_height = 0x7f0701fe;
        public static final int sp_scrubber_thumb_triangle_width = 0x7f0701ff;
        public static final int sp_scrubber_thumb_width = 0x7f070200;
        public static final int sp_separator_width = 0x7f070201;
        public static final int sp_settings_popup_window_max_height = 0x7f070202;
        public static final int sp_settings_popup_window_width = 0x7f070203;
        public static final int sp_share_bottom_margin = 0x7f070204;
        public static final int sp_share_close_icon_size = 0x7f070205;
        public static final int sp_share_facebook_icon_size = 0x7f070206;
        public static final int sp_share_rows_margin_default = 0x7f070207;
        public static final int sp_share_share_icon_size = 0x7f070208;
        public static final int sp_share_twitter_icon_size = 0x7f070209;
        public static final int sp_show_rating_margin_right = 0x7f07020a;
        public static final int sp_show_rating_width = 0x7f07020b;
        public static final int sp_small_logo_height = 0x7f07020c;
        public static final int sp_small_logo_margin = 0x7f07020d;
        public static final int sp_small_logo_width = 0x7f07020e;
        public static final int sp_sneak_peek_height = 0x7f07020f;
        public static final int sp_sneak_peek_minimal_height = 0x7f070210;
        public static final int sp_sneak_peek_width = 0x7f070211;
        public static final int sp_suggestion_bottom_margin = 0x7f070212;
        public static final int sp_suggestion_padding = 0x7f070213;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int example_placeholder = 0x7f08015f;
        public static final int example_thumb = 0x7f080160;
        public static final int kijk_logo = 0x7f080312;
        public static final int loader_00 = 0x7f080319;
        public static final int loader_01 = 0x7f08031a;
        public static final int loader_02 = 0x7f08031b;
        public static final int loader_03 = 0x7f08031c;
        public static final int loader_04 = 0x7f08031d;
        public static final int loader_05 = 0x7f08031e;
        public static final int loader_06 = 0x7f08031f;
        public static final int loader_07 = 0x7f080320;
        public static final int loader_08 = 0x7f080321;
        public static final int loader_09 = 0x7f080322;
        public static final int loader_10 = 0x7f080323;
        public static final int loader_11 = 0x7f080324;
        public static final int sp_android_share = 0x7f0803ce;
        public static final int sp_back_button = 0x7f0803cf;
        public static final int sp_background_oval = 0x7f0803d0;
        public static final int sp_big_play_button = 0x7f0803d1;
        public static final int sp_cast = 0x7f0803d2;
        public static final int sp_close = 0x7f0803d3;
        public static final int sp_footer_logo = 0x7f0803d4;
        public static final int sp_fullscreen = 0x7f0803d5;
        public static final int sp_kijk_logo_gray = 0x7f0803d6;
        public static final int sp_live_indicator = 0x7f0803d7;
        public static final int sp_loader_animation = 0x7f0803d8;
        public static final int sp_next = 0x7f0803d9;
        public static final int sp_nicam_12 = 0x7f0803da;
        public static final int sp_nicam_16 = 0x7f0803db;
        public static final int sp_nicam_6 = 0x7f0803dc;
        public static final int sp_nicam_al = 0x7f0803dd;
        public static final int sp_nicam_discrimination = 0x7f0803de;
        public static final int sp_nicam_drugs = 0x7f0803df;
        public static final int sp_nicam_fear = 0x7f0803e0;
        public static final int sp_nicam_sex = 0x7f0803e1;
        public static final int sp_nicam_swearing = 0x7f0803e2;
        public static final int sp_nicam_violence = 0x7f0803e3;
        public static final int sp_pause_button = 0x7f0803e4;
        public static final int sp_play_button = 0x7f0803e5;
        public static final int sp_player_ratingbar = 0x7f0803e6;
        public static final int sp_playlist = 0x7f0803e7;
        public static final int sp_playlist_play_now_background = 0x7f0803e8;
        public static final int sp_playlist_thumbnail_background = 0x7f0803e9;
        public static final int sp_popup_background_rounded_corners = 0x7f0803ea;
        public static final int sp_replay_button = 0x7f0803eb;
        public static final int sp_rewind_15 = 0x7f0803ec;
        public static final int sp_scrubber_progress = 0x7f0803ed;
        public static final int sp_scrubber_progress_popup = 0x7f0803ee;
        public static final int sp_scrubber_progress_popup_background = 0x7f0803ef;
        public static final int sp_scrubber_thumb = 0x7f0803f0;
        public static final int sp_scrubber_thumb_frame = 0x7f0803f1;
        public static final int sp_scrubber_thumb_small = 0x7f0803f2;
        public static final int sp_settings = 0x7f0803f3;
        public static final int sp_share = 0x7f0803f4;
        public static final int sp_share_copy_box = 0x7f0803f5;
        public static final int sp_share_facebook = 0x7f0803f6;
        public static final int sp_share_link_box = 0x7f0803f7;
        public static final int sp_share_twitter = 0x7f0803f8;
        public static final int sp_smallscreen = 0x7f0803f9;
        public static final int sp_sneak_peek_border = 0x7f0803fa;
        public static final int sp_star = 0x7f0803fb;
        public static final int sp_toast_pause = 0x7f0803fc;
        public static final int sp_toast_play = 0x7f0803fd;
        public static final int sp_volume_33pt = 0x7f0803fe;
        public static final int sp_volume_66pt = 0x7f0803ff;
        public static final int sp_volume_full = 0x7f080400;
        public static final int sp_volume_muted = 0x7f080401;

        private drawable() {
        }
    }

    public static final class font {
        public static final int open_sans_bold = 0x7f090000;
        public static final int open_sans_bold_italic = 0x7f090001;
        public static final int open_sans_extra_bold = 0x7f090002;
        public static final int open_sans_extra_bold_italic = 0x7f090003;
        public static final int open_sans_italic = 0x7f090004;
        public static final int open_sans_light = 0x7f090005;
        public static final int open_sans_light_italic = 0x7f090006;
        public static final int open_sans_regular = 0x7f090007;
        public static final int open_sans_semibold = 0x7f090008;
        public static final int open_sans_semibold_italic = 0x7f090009;

        private font() {
        }
    }

    public static final class id {
        public static final int adCompanionContainer = 0x7f0a004b;
        public static final int adContainer = 0x7f0a004c;
        public static final int androidShare = 0x7f0a005b;
        public static final int bigExternalDisplay = 0x7f0a0073;
        public static final int bigPlayButton = 0x7f0a0074;
        public static final int bigReplayButton = 0x7f0a0075;
        public static final int closeButton = 0x7f0a00eb;
        public static final int controlBar = 0x7f0a00ff;
        public static final int down = 0x7f0a0130;
        public static final int errorText = 0x7f0a0152;
        public static final int facebookShare = 0x7f0a016d;
        public static final int folderItemCount = 0x7f0a018a;
        public static final int folderTitle = 0x7f0a018b;
        public static final int footer = 0x7f0a018c;
        public static final int fullscreenButton = 0x7f0a0194;
        public static final int headerFolderTitle = 0x7f0a01ac;
        public static final int innerContainer = 0x7f0a01e4;
        public static final int left = 0x7f0a0203;
        public static final int liveIndicator = 0x7f0a021c;
        public static final int liveSeparator = 0x7f0a021d;
        public static final int loadingAnimation = 0x7f0a0221;
        public static final int logoButton = 0x7f0a0227;
        public static final int nextButton = 0x7f0a0289;
        public static final int nicamIcons = 0x7f0a028a;
        public static final int placeholder = 0x7f0a02c5;
        public static final int playButton = 0x7f0a02ca;
        public static final int playButtonText = 0x7f0a02cb;
        public static final int playerHeader = 0x7f0a02d1;
        public static final int playerPosition = 0x7f0a02d2;
        public static final int playerRoot = 0x7f0a02d3;
        public static final int playlistBackButton = 0x7f0a02d4;
        public static final int playlistButton = 0x7f0a02d5;
        public static final int playlistCloseButton = 0x7f0a02d6;
        public static final int playlistCloseButtonContainer = 0x7f0a02d7;
        public static final int playlistFolder = 0x7f0a02d8;
        public static final int playlistListView = 0x7f0a02d9;
        public static final int playlistNavigation = 0x7f0a02da;
        public static final int playlistPlayButton = 0x7f0a02db;
        public static final int playlistSeparator = 0x7f0a02dc;
        public static final int pluginLayout = 0x7f0a02dd;
        public static final int rewindButton = 0x7f0a0334;
        public static final int right = 0x7f0a0335;
        public static final int seekbar = 0x7f0a0355;
        public static final int seekbarContainer = 0x7f0a0356;
        public static final int separator1 = 0x7f0a035a;
        public static final int separator2 = 0x7f0a035b;
        public static final int separator3 = 0x7f0a035c;
        public static final int separator4 = 0x7f0a035d;
        public static final int separator5 = 0x7f0a035e;
        public static final int separator6 = 0x7f0a035f;
        public static final int separator7 = 0x7f0a0360;
        public static final int separator8 = 0x7f0a0361;
        public static final int separator9 = 0x7f0a0362;
        public static final int separatorTop1 = 0x7f0a0363;
        public static final int settingsButton = 0x7f0a036a;
        public static final int settingsContainer = 0x7f0a036b;
        public static final int settingsPopup = 0x7f0a036c;
        public static final int settingsPopupFrame = 0x7f0a036d;
        public static final int settingsScroller = 0x7f0a036e;
        public static final int shareButton = 0x7f0a0374;
        public static final int shareCloseButton = 0x7f0a0375;
        public static final int shareContainer = 0x7f0a0376;
        public static final int shareCopyButton = 0x7f0a0377;
        public static final int shareLinkText = 0x7f0a0378;
        public static final int shareLinkTitle = 0x7f0a0379;
        public static final int shareRoot = 0x7f0a037a;
        public static final int shareSocialTitle = 0x7f0a037b;
        public static final int smallLogo = 0x7f0a0385;
        public static final int sneakPeakPlayButton = 0x7f0a0386;
        public static final int sneakPeek = 0x7f0a0387;
        public static final int sneakPeekImage = 0x7f0a0388;
        public static final int sneakPeekImageContainer = 0x7f0a0389;
        public static final int sneakPeekText = 0x7f0a038a;
        public static final int sneakPeekTimeRemaining = 0x7f0a038b;
        public static final int startTime = 0x7f0a039f;
        public static final int startTimeText = 0x7f0a03a0;
        public static final int subtitlesLabel = 0x7f0a03b1;
        public static final int thumbImage = 0x7f0a03f0;
        public static final int thumbTriangle = 0x7f0a03f1;
        public static final int thumbnailImage = 0x7f0a03f2;
        public static final int toast = 0x7f0a0417;
        public static final int touchDetector = 0x7f0a0424;
        public static final int triangle = 0x7f0a0428;
        public static final int twitterShare = 0x7f0a0455;
        public static final int up = 0x7f0a0460;
        public static final int videoDuration = 0x7f0a0468;
        public static final int videoHolder = 0x7f0a0469;
        public static final int videoRating = 0x7f0a046a;
        public static final int videoSurface = 0x7f0a046b;
        public static final int videoTitle = 0x7f0a046c;
        public static final int volumeBar = 0x7f0a047e;
        public static final int volumeBarHolder = 0x7f0a047f;
        public static final int volumeButton = 0x7f0a0480;

        private id() {
        }
    }

    public static final class layout {
        public static final int sp_dialog_error = 0x7f0d00c5;
        public static final int sp_footer = 0x7f0d00c6;
        public static final int sp_header = 0x7f0d00c7;
        public static final int sp_player_scrubber_thumb = 0x7f0d00c8;
        public static final int sp_player_video_suggestion_thumbnail = 0x7f0d00c9;
        public static final int sp_player_view = 0x7f0d00ca;
        public static final int sp_playlist = 0x7f0d00cb;
        public static final int sp_playlist_folder = 0x7f0d00cc;
        public static final int sp_playlist_item = 0x7f0d00cd;
        public static final int sp_popup_settings = 0x7f0d00ce;
        public static final int sp_popup_volume = 0x7f0d00cf;
        public static final int sp_setting_checkable_text = 0x7f0d00d0;
        public static final int sp_share = 0x7f0d00d1;
        public static final int sp_sneak_peek = 0x7f0d00d2;
        public static final int sp_sneak_peek_minimal = 0x7f0d00d3;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int sp_folder_item_count = 0x7f0f0003;

        private plurals() {
        }
    }

    public static final class string {
        public static final int acc_base_url = 0x7f110104;
        public static final int emp_business_unit = 0x7f1101de;
        public static final int emp_customer_group = 0x7f1101df;
        public static final int en_en = 0x7f1101e2;
        public static final int nl_nl = 0x7f1102f7;
        public static final int prod_base_url = 0x7f110347;
        public static final int prod_emp_url = 0x7f110348;
        public static final int sp_error_configuration_could_not_be_loaded = 0x7f1103d4;
        public static final int sp_error_connection = 0x7f1103d5;
        public static final int sp_error_general = 0x7f1103d6;
        public static final int sp_error_video_empty = 0x7f1103d7;
        public static final int sp_live_indicator = 0x7f1103d8;
        public static final int sp_minutes = 0x7f1103d9;
        public static final int sp_minutes_seconds = 0x7f1103da;
        public static final int sp_no_video_to_share = 0x7f1103db;
        public static final int sp_now_playing = 0x7f1103dc;
        public static final int sp_off = 0x7f1103dd;
        public static final int sp_seconds = 0x7f1103de;
        public static final int sp_select_fragment_start = 0x7f1103df;
        public static final int sp_select_fragment_start_time = 0x7f1103e0;
        public static final int sp_share_copied = 0x7f1103e1;
        public static final int sp_share_copy = 0x7f1103e2;
        public static final int sp_share_link = 0x7f1103e3;
        public static final int sp_share_social = 0x7f1103e4;
        public static final int sp_share_text_general = 0x7f1103e5;
        public static final int sp_share_text_twitter = 0x7f1103e6;
        public static final int sp_sneak_peek_jump_to = 0x7f1103e7;
        public static final int sp_sneak_peek_time_remaining = 0x7f1103e8;
        public static final int sp_subtitles = 0x7f1103e9;
        public static final int sp_template_error_text = 0x7f1103ea;
        public static final int sp_time_format = 0x7f1103eb;
        public static final int stag_emp_url = 0x7f1103ef;
        public static final int test_base_url = 0x7f1103ff;

        private string() {
        }
    }

    public static final class style {
        public static final int PlayerAppearance = 0x7f120135;
        public static final int PlayerAppearance_Dark = 0x7f120136;
        public static final int spBorderlessDialog = 0x7f12022c;
        public static final int Theme = 0x7f120194;
        public static final int Theme_IAPTheme = 0x7f1201ab;

        private style() {
        }
    }

    public static final class styleable {
        public static final int PlayerAppearance_spAdBubbleProgressBackgroundColor = 0;
        public static final int PlayerAppearance_spAdBubbleProgressForegroundColor = 1;
        public static final int PlayerAppearance_spBackgroundColor = 2;
        public static final int PlayerAppearance_spDisabledWidgetColor = 3;
        public static final int PlayerAppearance_spHighlightedTextColor = 4;
        public static final int PlayerAppearance_spPlayButton = 5;
        public static final int PlayerAppearance_spPrimaryColor = 6;
        public static final int PlayerAppearance_spProgressBackgroundColor = 7;
        public static final int PlayerAppearance_spProgressForegroundColor = 8;
        public static final int PlayerAppearance_spScrubberThumb = 9;
        public static final int PlayerAppearance_spScrubberThumbDisabled = 10;
        public static final int PlayerAppearance_spScrubberThumbPressed = 11;
        public static final int PlayerAppearance_spSeparatorColor = 12;
        public static final int PlayerAppearance_spSmallLogo = 13;
        public static final int PlayerAppearance_spTextColor = 14;
        public static final int PlayerAppearance_spWidgetColor = 15;
        public static final int[] PlayerAppearance = {
                R.attr.spAdBubbleProgressBackgroundColor, R.attr.spAdBubbleProgressForegroundColor, R.attr.spBackgroundColor, R.attr.spDisabledWidgetColor,
                R.attr.spHighlightedTextColor, R.attr.spPlayButton, R.attr.spPrimaryColor, R.attr.spProgressBackgroundColor, R.attr.spProgressForegroundColor,
                R.attr.spScrubberThumb, R.attr.spScrubberThumbDisabled, R.attr.spScrubberThumbPressed, R.attr.spSeparatorColor, R.attr.spSmallLogo,
                R.attr.spTextColor, R.attr.spWidgetColor
        };
        public static final int TriangleView_spDirection = 0;
        public static final int TriangleView_spFillColor = 1;
        public static final int[] TriangleView = {
                R.attr.spDirection, R.attr.spFillColor
        };

        private styleable() {
        }
    }
}
