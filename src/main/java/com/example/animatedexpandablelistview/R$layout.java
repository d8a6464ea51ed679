/*
 * Holds fixed integer identifiers for three layout resources, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$layout {
    public static final int activity_main = 2130903065;
    public static final int group_item = 2130903100;
    public static final int list_item = 2130903121;
}
