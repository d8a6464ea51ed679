/*
 * Holds integer resource ids for the left, middle and right text-selection handle drawables.
 */
package com.valmenex.terminal;

public final class R$drawable {

	public static final int text_select_handle_left_mtrl_alpha=0x7f02019f;

    public static final int text_select_handle_middle_mtrl_alpha=0x7f0201a0;
    
    public static final int text_select_handle_right_mtrl_alpha=0x7f0201a1;
}
