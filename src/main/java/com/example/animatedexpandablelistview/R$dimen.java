/*
 * Holds fixed integer identifiers for two dimension resources, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$dimen {
    public static final int activity_horizontal_margin_1 = 2131165246;
    public static final int activity_vertical_margin = 2131165300;
}
