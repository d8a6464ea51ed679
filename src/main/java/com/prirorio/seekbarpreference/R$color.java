/*
 * Holds integer resource ids for two named colors of this package.
 */
package com.prirorio.seekbarpreference;

public final class R$color {
	public static final int white_color = 0x7f0c009d;
	public static final int gray_color = 0x7f0c0052;
}
