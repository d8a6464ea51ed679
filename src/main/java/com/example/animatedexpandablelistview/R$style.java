/*
 * Holds fixed integer identifiers for two style resources, referenced by name.
 */
package com.example.animatedexpandablelistview;

public final class R$style {
    public static final int AppBaseTheme = 2131230734;

    public static final int AppTheme = 2131230860;
}
