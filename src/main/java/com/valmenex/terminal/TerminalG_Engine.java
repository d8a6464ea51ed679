package com.valmenex.terminal;

/*
*	Special graphics character set mapping
 */

public class TerminalG_Engine {

    /**
     * Lookup covers codes 0 to 127. Every entry not overwritten below maps to itself.
     */
    private static final char mG_EngineCharset[] = new char[128];
    private static final int sLengthEngineArray = 128;

    static {
        // A char counter is used so the loop value can index the array and be stored directly.
        for (char t = 0; t < sLengthEngineArray; t++) {
            mG_EngineCharset[t] = t;
        }
        mG_EngineCharset['_'] = 0x0020;  // 5F => SP (space)

        // These map to the Unicode control-picture symbols, so the control name is drawn instead
        // of acting on it.
        mG_EngineCharset['b'] = 0x2409;  // 62 => Ht (tab)
        mG_EngineCharset['c'] = 0x240c;  // 63 => FF (formfeed)
        mG_EngineCharset['d'] = 0x240d;  // 64 => CR (carriage-return)
        mG_EngineCharset['e'] = 0x240a;  // 65 => LF (linefeed)
        mG_EngineCharset['h'] = 0x2424;  // 68 => Nl (newline)
        mG_EngineCharset['i'] = 0x240b;  // 69 => Vt (vertical-tab)

        mG_EngineCharset['}'] = 0xa3;    // 7D => PND (UK Pound)

        // (table)
        mG_EngineCharset['f'] = 0xb0;    // 66 => Degree
        mG_EngineCharset['`'] = 0x2b25;  // 60 => diamond
        mG_EngineCharset['~'] = 0x2022;  // 7E => bullet
        mG_EngineCharset['y'] = 0x2264;  // 79 => less-than-or-equal-to
        mG_EngineCharset['|'] = 0x2260;  // 7C => not-equal-to
        mG_EngineCharset['z'] = 0x2265;  // 7A => greater-than-or-equal-to
        mG_EngineCharset['g'] = 0xb1;    // 67 => plus/minus
        mG_EngineCharset['{'] = 0x3c0;   // 7B => pi

        // (ascii)
        mG_EngineCharset['.'] = 0x25bc;  // 2E => down-arrow
        mG_EngineCharset[','] = 0x25c0;  // 2C => left-arrow
        mG_EngineCharset['+'] = 0x25b6;  // 2B => right-arrow
        mG_EngineCharset['-'] = 0x25b2;  // 2D => up-arrow

        // line drawing and blocks
        mG_EngineCharset['h'] = 0x23;    // 68
        mG_EngineCharset['a'] = 0x2592;  // 61
        // The digit '0' maps to a full block.
        mG_EngineCharset['0'] = 0x2588;  // 30
        // 'j' through 'x' are box-drawing pieces for corners, tees, crosses and lines.
        mG_EngineCharset['q'] = 0x2500;  // 71
        mG_EngineCharset['x'] = 0x2502;  // 78
        mG_EngineCharset['m'] = 0x2514;  // 6D
        mG_EngineCharset['j'] = 0x2518;  // 6A
        mG_EngineCharset['l'] = 0x250c;  // 6C
        mG_EngineCharset['k'] = 0x2510;  // 6B
        mG_EngineCharset['w'] = 0x252c;  // 77
        mG_EngineCharset['u'] = 0x2524;  // 75
        mG_EngineCharset['t'] = 0x251c;  // 74
        mG_EngineCharset['v'] = 0x2534;  // 76
        mG_EngineCharset['n'] = 0x253c;  // 6E

        mG_EngineCharset['o'] = 0x23ba;  // 6F => scan line 1
        mG_EngineCharset['p'] = 0x23bb;  // 70 => scan line 3
        mG_EngineCharset['r'] = 0x23bc;  // 72 => scan line 7
        mG_EngineCharset['s'] = 0x23bd;  // 73 => scan line 9

    }

    /**
     * Maps a char to its special graphics symbol
     *
     * @param ch - Char of source String
     * @return mapped char for ASCII input, a space otherwise
     */
    public static char getSpecialChar(char ch) {
        // Anything at or above 128 becomes a space, so the array is never indexed out of range.
        if (ch < 128) {
            return mG_EngineCharset[ch];
        } else {
            return (char) 0x20;
        }
    }

}
