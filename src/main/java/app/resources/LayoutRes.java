/*
 * Defines unique integer ids for layout resources, split between inline constants and blank finals
 * that the static block assigns once at class initialization. Values ascend in declaration order:
 * one run of 28 consecutive numbers, then scattered values with gaps. Inline ones are compiled
 * into their readers, while block-assigned ones are read from this class at run time.
 */
package app.resources;

/** Layout resource ids. */
public final class LayoutRes {
    /**
     * Blank final assigned 2131558400 in the static block. As a non-constant it cannot serve as a
     * switch case label, and its value is fetched at run time.
     */
    public static final int abc_action_bar_title_item;

    /**
     * Inline constant copied into calling classes at compile time, so readers must be recompiled
     * to see a change.
     */
    public static final int abc_action_bar_up_container = 2131558401;

    public static final int abc_action_menu_item_layout;

    public static final int abc_action_menu_layout;

    public static final int abc_action_mode_bar = 2131558404;

    public static final int abc_action_mode_close_item_material;

    public static final int abc_activity_chooser_view = 2131558406;

    public static final int abc_activity_chooser_view_list_item = 2131558407;

    public static final int abc_alert_dialog_button_bar_material = 2131558408;

    public static final int abc_alert_dialog_material = 2131558409;

    public static final int abc_alert_dialog_title_material = 2131558410;

    public static final int abc_cascading_menu_item_layout;

    public static final int abc_dialog_title_material;

    public static final int abc_expanded_menu_layout;

    public static final int abc_list_menu_item_checkbox;

    public static final int abc_list_menu_item_icon;

    public static final int abc_list_menu_item_layout;

    public static final int abc_list_menu_item_radio;

    public static final int abc_popup_menu_header_item_layout;

    public static final int abc_popup_menu_item_layout;

    public static final int abc_screen_content_include = 2131558420;

    public static final int abc_screen_simple;

    public static final int abc_screen_simple_overlay_action_mode;

    public static final int abc_screen_toolbar;

    public static final int abc_search_dropdown_item_icons_2line;

    public static final int abc_search_view;

    public static final int abc_select_dialog_material = 2131558426;

    /**
     * Block-assigned 2131558427, which closes the run from 2131558400: 28 values for the 28 fields
     * declared up to here.
     */
    public static final int abc_tooltip;

    /**
     * Jumps to 2131558447, so the values from 2131558428 to 2131558446 belong to no field of this
     * class.
     */
    public static final int custom_dialog = 2131558447;

    public static final int notification_action = 2131558483;

    public static final int notification_action_tombstone = 2131558484;

    public static final int notification_template_custom_big = 2131558491;

    public static final int notification_template_icon_group = 2131558492;

    public static final int notification_template_part_chronometer = 2131558496;

    public static final int notification_template_part_time = 2131558497;

    public static final int select_dialog_item_material = 2131558506;

    public static final int select_dialog_multichoice_material = 2131558507;

    public static final int select_dialog_singlechoice_material = 2131558508;

    /**
     * The only block-assigned field after the first run. It gets 2131558513, five above the
     * previous field's 2131558508.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Each blank final above is assigned exactly once here, and no line reads another field,
        // so order does not matter.
        abc_action_bar_title_item = 2131558400;
        abc_action_menu_item_layout = 2131558402;
        abc_action_menu_layout = 2131558403;
        abc_action_mode_close_item_material = 2131558405;
        abc_cascading_menu_item_layout = 2131558411;
        abc_dialog_title_material = 2131558412;
        abc_expanded_menu_layout = 2131558413;
        abc_list_menu_item_checkbox = 2131558414;
        abc_list_menu_item_icon = 2131558415;
        abc_list_menu_item_layout = 2131558416;
        abc_list_menu_item_radio = 2131558417;
        abc_popup_menu_header_item_layout = 2131558418;
        abc_popup_menu_item_layout = 2131558419;
        abc_screen_simple = 2131558421;
        abc_screen_simple_overlay_action_mode = 2131558422;
        abc_screen_toolbar = 2131558423;
        abc_search_dropdown_item_icons_2line = 2131558424;
        abc_search_view = 2131558425;
        abc_tooltip = 2131558427;
        support_simple_spinner_dropdown_item = 2131558513;
    }
}
