/*
 * Maps a character code to the constant at that position (0 to 25), falling back to NUL for larger
 * codes.
 */
package com.valmenex.terminal.buffer;

public enum TerminalSpecialChars {
    NUL, SOH, STX, ETX, EOT, ENQ, ACK, BEL, BS, HT, LF, VT, FF, CR, SO, SI, DLE, XON, DC2, XOFF, DC4, NAK, SYN, ETB, CAN, EM;
    private static final TerminalSpecialChars[] SpecialChars = TerminalSpecialChars.values();

    public static TerminalSpecialChars getSpecialChar(char c) {
        try {
            // A char is never negative, so only codes 26 and up throw here; for example, 9 gives
            // HT and 200 gives NUL.
            return SpecialChars[c];
        } catch (Exception e) {
            return NUL;
        }
    }
}
