/*
 * Holds integer resource ids for a dialog title and a summary string.
 */
package com.prirorio.seekbarpreference;

public final class R$string {
	public static final int dialog_title = 0x7f0600c7;
	public static final int summary = 0x7f060250;
}
