/*
 * Layout resource id that SeekBarPreference inflates as the dialog body.
 */
package com.prirorio.seekbarpreference;

public final class R$layout {
	public static final int dialog_slider = 0x7f03002e;
}
