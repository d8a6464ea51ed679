/*
 * Holds fixed integer identifiers for two string resources, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$string {
    public static final int action_settings = 2131099702;
    public static final int hello_world = 2131099926;
}
