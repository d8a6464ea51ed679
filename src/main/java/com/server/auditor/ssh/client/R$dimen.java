/*
 * Maps each dimension name to a fixed int identifier, letting code name sizes, paddings, margins
 * and weights through checked Java fields rather than bare numbers. All entries are public static
 * final int values sharing the 0x7F07 high half and running from 0x7F070000 to 0x7F0700B5. The
 * class has no state and no logic. As constant expressions, these numbers are copied into each
 * class that reads them when that class is compiled, so changing one here only takes effect in
 * callers rebuilt afterwards.
 */
package com.server.auditor.ssh.client;

/**
 * Final with only static members, so it cannot be extended and its fields are read through the
 * class name. Each field can also stand as a switch case label because it is a compile-time
 * constant.
 */
public final class R$dimen {
    /**
     * The first field by name is numbered 0x7F070021, or 2131165217, while the next one is
     * 0x7F070001. Numbers here follow several interleaved runs rather than the order of the list,
     * so an entry's number cannot be inferred from its place.
     */
    public static final int abc_action_bar_content_inset_material = 0x7F070021;
    public static final int abc_action_bar_default_height_material = 0x7F070001;
    public static final int abc_action_bar_default_padding_material = 0x7F070002;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7F070044;
    public static final int abc_action_bar_navigation_padding_start_material = 0x7F070022;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7F070023;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7F070045;
    public static final int abc_action_bar_progress_bar_size = 0x7F070003;
    public static final int abc_action_bar_stacked_max_height = 0x7F070046;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7F070047;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7F070048;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7F070049;
    public static final int abc_action_button_min_height_material = 0x7F07004A;
    public static final int abc_action_button_min_width_material = 0x7F07004B;
    public static final int abc_action_button_min_width_overflow_material = 0x7F07004C;
    /**
     * Lowest number in the table, 0x7F070000 or 2131165184, held by a field in the middle of the
     * list. Adding an entry's low half to 2131165184 gives its decimal form, so 0x7F07000A on
     * padding_list_in_app is 2131165194.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7F070000;
    public static final int abc_button_inset_horizontal_material = 0x7F07004D;
    public static final int abc_button_inset_vertical_material = 0x7F07004E;
    public static final int abc_button_padding_horizontal_material = 0x7F07004F;
    public static final int abc_button_padding_vertical_material = 0x7F070050;
    /**
     * This entry opens a run of numbers, 0x7F070015 to 0x7F070020, whose members are spread across
     * the list. abc_search_view_text_min_width takes 0x7F070016 and the four dialog_fixed_ fields
     * take 0x7F070017 to 0x7F07001A. The height_percent_ and width_percent_ pairs take 0x7F07001B
     * to 0x7F07001E, and the preference_fragment_ pair takes 0x7F07001F and 0x7F070020.
     */
    public static final int abc_config_prefDialogWidth = 0x7F070015;
    public static final int abc_control_corner_material = 0x7F070051;
    public static final int abc_control_inset_material = 0x7F070052;
    public static final int abc_control_padding_material = 0x7F070053;
    public static final int abc_dialog_list_padding_vertical_material = 0x7F070054;
    public static final int abc_dialog_min_width_major = 0x7F070055;
    public static final int abc_dialog_min_width_minor = 0x7F070056;
    public static final int abc_dialog_padding_material = 0x7F070057;
    public static final int abc_dialog_padding_top_material = 0x7F070058;
    public static final int abc_disabled_alpha_material_dark = 0x7F070059;
    public static final int abc_disabled_alpha_material_light = 0x7F07005A;
    public static final int abc_dropdownitem_icon_width = 0x7F07005B;
    public static final int abc_dropdownitem_text_padding_left = 0x7F07005C;
    public static final int abc_dropdownitem_text_padding_right = 0x7F07005D;
    public static final int abc_edit_text_inset_bottom_material = 0x7F07005E;
    public static final int abc_edit_text_inset_horizontal_material = 0x7F07005F;
    public static final int abc_edit_text_inset_top_material = 0x7F070060;
    public static final int abc_floating_window_z = 0x7F070061;
    public static final int abc_list_item_padding_horizontal_material = 0x7F070062;
    public static final int abc_panel_menu_list_width = 0x7F070063;
    public static final int abc_search_view_preferred_width = 0x7F070064;
    public static final int abc_search_view_text_min_width = 0x7F070016;
    public static final int abc_switch_padding = 0x7F070040;
    public static final int abc_text_size_body_1_material = 0x7F070065;
    public static final int abc_text_size_body_2_material = 0x7F070066;
    public static final int abc_text_size_button_material = 0x7F070067;
    public static final int abc_text_size_caption_material = 0x7F070068;
    public static final int abc_text_size_display_1_material = 0x7F070069;
    public static final int abc_text_size_display_2_material = 0x7F07006A;
    public static final int abc_text_size_display_3_material = 0x7F07006B;
    public static final int abc_text_size_display_4_material = 0x7F07006C;
    public static final int abc_text_size_headline_material = 0x7F07006D;
    public static final int abc_text_size_large_material = 0x7F07006E;
    public static final int abc_text_size_medium_material = 0x7F07006F;
    public static final int abc_text_size_menu_material = 0x7F070070;
    public static final int abc_text_size_small_material = 0x7F070071;
    public static final int abc_text_size_subhead_material = 0x7F070072;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7F070004;
    public static final int abc_text_size_title_material = 0x7F070073;
    public static final int abc_text_size_title_material_toolbar = 0x7F070005;
    public static final int access_all_features_text = 0x7F070024;
    public static final int activity_horizontal_margin = 0x7F07003D;
    public static final int activity_horizontal_margin_1 = 0x7F07003E;
    public static final int activity_vertical_margin = 0x7F070074;
    public static final int additional_key_width = 0x7F070012;
    /**
     * The five alp_42447968_ entries hold the consecutive numbers 0x7F070075 to 0x7F070079 and
     * must be referenced with the prefix exactly as written.
     */
    public static final int alp_42447968_lock_pattern_dot_line_width = 0x7F070075;
    public static final int alp_42447968_lock_pattern_dot_size = 0x7F070076;
    public static final int alp_42447968_lock_pattern_dot_size_activated = 0x7F070077;
    public static final int alp_42447968_lockpatternview_size = 0x7F070078;
    public static final int alp_42447968_separator_size = 0x7F070079;
    /**
     * Although the name mentions a weight, the field holds 0x7F070006, or 2131165190, the same
     * kind of sequence number as its neighbours. The same is true of connect_btn_weight,
     * hostname_edit_weight, port_edit_weight and the other _weight fields, so the weights
     * themselves are not stored in this class.
     */
    public static final int ap_label_weight = 0x7F070006;
    public static final int appbar_elevation = 0x7F07007A;
    public static final int btn_flat_corner_radius = 0x7F07007B;
    public static final int btn_flat_margin = 0x7F07007C;
    public static final int btn_flat_min_height = 0x7F07007D;
    public static final int btn_flat_min_width = 0x7F07007E;
    public static final int btn_flat_padding = 0x7F07007F;
    public static final int card_toolbar_elevation = 0x7F070041;
    public static final int cardview_compat_inset_shadow = 0x7F070080;
    public static final int cardview_default_elevation = 0x7F070081;
    public static final int cardview_default_radius = 0x7F070082;
    public static final int connect_btn_weight = 0x7F070007;
    public static final int default_circle_indicator_radius = 0x7F070083;
    public static final int default_circle_indicator_stroke_width = 0x7F070084;
    public static final int default_line_indicator_gap_width = 0x7F070085;
    public static final int default_line_indicator_line_width = 0x7F070086;
    public static final int default_line_indicator_stroke_width = 0x7F070087;
    public static final int default_title_indicator_clip_padding = 0x7F070088;
    public static final int default_title_indicator_footer_indicator_height = 0x7F070089;
    public static final int default_title_indicator_footer_indicator_underline_padding = 0x7F07008A;
    public static final int default_title_indicator_footer_line_height = 0x7F07008B;
    public static final int default_title_indicator_footer_padding = 0x7F07008C;
    public static final int default_title_indicator_text_size = 0x7F07008D;
    public static final int default_title_indicator_title_padding = 0x7F07008E;
    public static final int default_title_indicator_top_padding = 0x7F07008F;
    public static final int dialog_fixed_height_major = 0x7F070017;
    public static final int dialog_fixed_height_minor = 0x7F070018;
    public static final int dialog_fixed_width_major = 0x7F070019;
    public static final int dialog_fixed_width_minor = 0x7F07001A;
    public static final int diameter = 0x7F070090;
    public static final int disabled_alpha_material_dark = 0x7F070091;
    public static final int disabled_alpha_material_light = 0x7F070092;
    /**
     * The fourteen fab_ entries take the consecutive numbers 0x7F070093 to 0x7F0700A0 in name
     * order, so inserting a name among them would shift no number here by itself.
     */
    public static final int fab_actions_spacing = 0x7F070093;
    public static final int fab_border_width = 0x7F070094;
    public static final int fab_content_size = 0x7F070095;
    public static final int fab_elevation = 0x7F070096;
    public static final int fab_icon_size = 0x7F070097;
    public static final int fab_labels_margin = 0x7F070098;
    public static final int fab_plus_icon_size = 0x7F070099;
    public static final int fab_plus_icon_stroke = 0x7F07009A;
    public static final int fab_shadow_offset = 0x7F07009B;
    public static final int fab_shadow_radius = 0x7F07009C;
    public static final int fab_size_mini = 0x7F07009D;
    public static final int fab_size_normal = 0x7F07009E;
    public static final int fab_stroke_width = 0x7F07009F;
    public static final int fab_translation_z_pressed = 0x7F0700A0;
    public static final int footer_list_view_text = 0x7F070025;
    public static final int get_out_text = 0x7F070026;
    public static final int go_premium_btn = 0x7F070027;
    public static final int header_list_view_text = 0x7F070028;
    public static final int header_text_size = 0x7F070013;
    public static final int height_percent_landscape = 0x7F07001B;
    public static final int height_percent_portrait = 0x7F07001C;
    public static final int horizontal_space_grid = 0x7F0700A1;
    public static final int hostname_edit_weight = 0x7F070008;
    public static final int icon_purcase_left_margin = 0x7F070029;
    public static final int layout_width = 0x7F07002A;
    public static final int navigation_elevation = 0x7F0700A2;
    public static final int navigation_icon_padding = 0x7F0700A3;
    public static final int navigation_icon_size = 0x7F0700A4;
    public static final int navigation_max_width = 0x7F0700A5;
    public static final int navigation_padding_bottom = 0x7F0700A6;
    public static final int navigation_padding_top_default = 0x7F070042;
    public static final int navigation_separator_vertical_padding = 0x7F0700A7;
    public static final int notification_large_icon_height = 0x7F0700A8;
    public static final int notification_large_icon_width = 0x7F0700A9;
    public static final int notification_subtext_size = 0x7F0700AA;
    public static final int padding_bottom_icons = 0x7F070009;
    public static final int padding_divider = 0x7F07002B;
    public static final int padding_editor_layout = 0x7F07002C;
    public static final int padding_keyboard_small = 0x7F070014;
    public static final int padding_list_in_app = 0x7F07000A;
    public static final int padding_list_in_app_land = 0x7F07000B;
    public static final int padding_view_dialog = 0x7F070043;
    public static final int padding_view_item = 0x7F07002D;
    public static final int padding_white_background_left_right = 0x7F07002E;
    public static final int padding_white_background_top = 0x7F07002F;
    public static final int port_edit_weight = 0x7F07000C;
    public static final int post_edit_weight = 0x7F07000D;
    public static final int preference_fragment_padding_bottom = 0x7F07001F;
    public static final int preference_fragment_padding_side = 0x7F070020;
    public static final int premium_dialog_icon_width = 0x7F070030;
    public static final int premium_dialog_padding_left_item = 0x7F070031;
    public static final int premium_dialog_top_level_height = 0x7F070032;
    public static final int purchase_cloud_button_size = 0x7F0700AB;
    public static final int purchase_dialog_height = 0x7F070033;
    public static final int purchase_dialog_width = 0x7F070034;
    public static final int remove_key_weight = 0x7F0700AC;
    public static final int snackbar_action_inline_max_width = 0x7F070035;
    public static final int snackbar_background_corner_radius = 0x7F070036;
    public static final int snackbar_elevation = 0x7F0700AD;
    public static final int snackbar_extra_spacing_horizontal = 0x7F070037;
    public static final int snackbar_max_width = 0x7F070038;
    public static final int snackbar_min_width = 0x7F070039;
    public static final int snackbar_padding_horizontal = 0x7F0700AE;
    public static final int snackbar_padding_vertical = 0x7F0700AF;
    public static final int snackbar_padding_vertical_2lines = 0x7F07003A;
    public static final int snackbar_text_size = 0x7F0700B0;
    public static final int ssh_label_weight = 0x7F07000E;
    public static final int sync_button_size = 0x7F0700B1;
    public static final int tab_max_width = 0x7F0700B2;
    public static final int tab_min_width = 0x7F07003B;
    public static final int text_size_in_app = 0x7F07000F;
    /**
     * Holds 0x7F070010, which is 2131165200 in decimal. This is a sequence number rather than a
     * height, and the measurement the name refers to is not stored in this class.
     */
    public static final int toolbar_height = 0x7F070010;
    public static final int username_edit_weight = 0x7F070011;
    public static final int uv_listPreferredItemHeightSmall = 0x7F0700B3;
    public static final int vertical_space_grid = 0x7F0700B4;
    /**
     * Highest number here, 0x7F0700B5 or 2131165365, held by a field near the end of the list even
     * though the list is ordered by name, not by number.
     */
    public static final int view_stub_size = 0x7F0700B5;
    public static final int widget_margin = 0x7F07003F;
    public static final int width_percent_landscape = 0x7F07001D;
    public static final int width_percent_portrait = 0x7F07001E;
    public static final int yearly_text = 0x7F07003C;

    /**
     * Empty public constructor. All members are static, so an instance holds nothing of its own.
     */
    public R$dimen() {
    }
}
