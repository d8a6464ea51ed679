/*
 * Holds fixed integer identifiers for three view ids, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$id {
    public static final int listView = 2131558509;
    public static final int textHint = 2131558656;
    public static final int textTitle = 2131558601;
}
