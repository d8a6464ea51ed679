/*
 * Maps each integer resource name to a fixed int identifier between 0x7F0A0000 and 0x7F0A0013.
 * These are compile-time constants, copied into the classes that read them when those classes are
 * compiled.
 */
package com.server.auditor.ssh.client;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 0x7F0A0004;
    public static final int abc_config_activityShortDur = 0x7F0A0005;
    public static final int abc_max_action_buttons = 0x7F0A0002;
    public static final int alp_42447968_pkey_display_captcha_wired_dots_default = 0x7F0A0006;
    public static final int alp_42447968_pkey_display_max_retries_default = 0x7F0A0007;
    public static final int alp_42447968_pkey_display_min_wired_dots_default = 0x7F0A0008;
    public static final int cancel_button_image_alpha = 0x7F0A0009;
    public static final int custom_match_parent = 0x7F0A000A;
    public static final int default_circle_indicator_orientation = 0x7F0A000B;
    public static final int default_title_indicator_footer_indicator_style = 0x7F0A000C;
    public static final int default_title_indicator_line_position = 0x7F0A000D;
    public static final int default_underline_indicator_fade_delay = 0x7F0A000E;
    public static final int default_underline_indicator_fade_length = 0x7F0A000F;
    public static final int default_view_mode = 0x7F0A0001;
    public static final int ga_dispatchPeriod = 0x7F0A0010;
    public static final int google_play_services_version = 0x7F0A0011;
    /**
     * Holds 0x7F0A0000, or 2131361792, the lowest number here. Like abc_max_action_buttons and
     * snackbar_text_max_lines, it is a sequence number and not the count its name suggests.
     */
    public static final int grid_rows = 0x7F0A0000;
    public static final int preference_fragment_scrollbarStyle = 0x7F0A0012;
    public static final int snackbar_text_max_lines = 0x7F0A0003;
    public static final int status_bar_notification_info_maxnum = 0x7F0A0013;

    public R$integer() {
    }
}
