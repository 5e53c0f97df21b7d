/*
 * Holds compile-time integer identifiers for AppCompat string resources, which callers pass to
 * Android resource lookups to get localized text; the class only carries these constants and has
 * no behavior.
 */
package androidx.appcompat;

public final class R$string
{
    /**
     * Values run consecutively in the same order as the alphabetical field names, up to
     * abc_toolbar_collapse_description; search_menu_title sits apart with a much larger value.
     */
    public static final int abc_action_bar_home_description = 2131820775;
    public static final int abc_action_bar_up_description = 2131820776;
    public static final int abc_action_menu_overflow_description = 2131820777;
    public static final int abc_action_mode_done = 2131820778;
    public static final int abc_activity_chooser_view_see_all = 2131820779;
    public static final int abc_activitychooserview_choose_application = 2131820780;
    public static final int abc_capital_off = 2131820781;
    public static final int abc_capital_on = 2131820782;
    /**
     * Because these fields are static final ints with constant initializers, Java inlines them
     * into any class that reads them, so changing a value here leaves already compiled callers
     * using the old number.
     */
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
    public static final int search_menu_title = 2131821473;

    /**
     * The private constructor, together with the final class, means no instance or subclass can
     * exist; only the static fields are meant to be used.
     */
    private R$string() {}
}
