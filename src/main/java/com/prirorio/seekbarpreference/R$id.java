/*
 * Integer view ids that SeekBarPreference passes to findViewById to reach the dialog's views.
 */
package com.prirorio.seekbarpreference;

public final class R$id {
	public static final int current_value = 0x7f0d00a2;
	public static final int min_value = 0x7f0d00a3;
	public static final int max_value = 0x7f0d00a4;
	public static final int seek_bar = 0x7f0d00a5;
}
