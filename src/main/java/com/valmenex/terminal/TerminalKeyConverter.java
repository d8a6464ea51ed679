package com.valmenex.terminal;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/*
	Converting key pressed to char[]
 */

public class TerminalKeyConverter {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static HashMap<TerminalKeys, char[]> mKeyCodes;

    private static final char ESC = 0x1b;
    /**
     * Subtracting 64 turns '@' through '_' into control codes 0 to 31. For example, 'C' (67)
     * becomes 3.
     */
    private static final int CTRL_CODE_OFFSET = 64;
    /** Upper bound of the chars that map to control values. */
    private static final int UPPER = 95;
    /** Lower bound of the chars that map to control values. */
    private static final int LOWER = 64;

    static {
        mKeyCodes = new HashMap<>();
        initKeyCodes();
    }

    /**
     * Initialization symbolic codes for special keys
     */
    private static void initKeyCodes() {

        // Special Keys
        writeCode(TerminalKeys.Key_Esc, ESC );
        // Arrows, F1 to F4 and Home/End send the SS3 form (ESC O x). Page, Insert and Delete send
        // CSI forms.
        writeCode(TerminalKeys.Key_UpArrow, ESC, 'O', 'A');
        writeCode(TerminalKeys.Key_DownArrow, ESC, 'O', 'B');
        writeCode(TerminalKeys.Key_RightArrow, ESC, 'O', 'C');
        writeCode(TerminalKeys.Key_LeftArrow, ESC, 'O', 'D');

        writeCode(TerminalKeys.Key_F1, ESC, 'O', 'P');	        // # SS3  P     F1
        writeCode(TerminalKeys.Key_F2, ESC, 'O', 'Q');	        // # SS3  Q     F2
        writeCode(TerminalKeys.Key_F3, ESC, 'O', 'R');	        // # SS3  R     F3
        writeCode(TerminalKeys.Key_F4, ESC, 'O', 'S');         // # SS3  S     F4

        writeCode(TerminalKeys.Key_F5_XTERM, ESC, '[', '1', '5', '~');      // # CSI  15 ~  F5
        writeCode(TerminalKeys.Key_F6_XTERM, ESC, '[', '1', '7', '~');      // # CSI  17 ~  F6
        writeCode(TerminalKeys.Key_F7_XTERM, ESC, '[', '1', '8', '~');      // # CSI  18 ~  F7
        writeCode(TerminalKeys.Key_F8_XTERM, ESC, '[', '1', '9', '~');      // # CSI  19 ~  F8
        writeCode(TerminalKeys.Key_F9_XTERM, ESC, '[', '2', '0', '~');      // # CSI  20 ~  F9
        writeCode(TerminalKeys.Key_F10_XTERM, ESC, '[', '2', '1', '~');     // # CSI  21 ~  F10
        writeCode(TerminalKeys.Key_F11_XTERM, ESC, '[', '2', '3', '~');     // # CSI  23 ~  F11
        writeCode(TerminalKeys.Key_F12_XTERM, ESC, '[', '2', '4', '~');     // # CSI  24 ~  F12
        writeCode(TerminalKeys.Key_F5_VT100, ESC, 'O', 't');	        // # SS3  t     F5
        writeCode(TerminalKeys.Key_F6_VT100, ESC, 'O', 'u');	        // # SS3  u     F6
        writeCode(TerminalKeys.Key_F7_VT100, ESC, 'O', 'v');	        // # SS3  v     F7
        writeCode(TerminalKeys.Key_F8_VT100, ESC, 'O', 'I');	        // # SS3  I     F8
        writeCode(TerminalKeys.Key_F9_VT100, ESC, 'O', 'w');	        // # SS3  w     F9
        writeCode(TerminalKeys.Key_F10_VT100, ESC, 'O', 'x');	        // # SS3  x     F10

        writeCode(TerminalKeys.Key_Page_Up, ESC, '[', '5', '~');
        writeCode(TerminalKeys.Key_Page_Down, ESC, '[', '6', '~');
        writeCode(TerminalKeys.Key_Home, ESC, 'O', 'H');

        writeCode(TerminalKeys.Key_End, ESC, 'O', 'F');
        writeCode(TerminalKeys.Key_Insert, ESC, '[', '2', '~');
        writeCode(TerminalKeys.Key_Delete, ESC, '[', '3', '~');
        // Backspace sends DEL (127), not BS (8).
        writeCode(TerminalKeys.Key_BackSpace, (char) 127);
    }

    /**
     * Init Special Key => Symbolic code
     * @param key - Special Key
     * @param code - symbolic code of the Key
     */
    private static void writeCode(TerminalKeys key, char ...code) {
        char[] tmp = new char[code.length];
        int i = 0;
        for (char ch: code) {
            tmp[i++] = ch;
        }
        mKeyCodes.put(key, tmp);
    }

    /**
     * Converting key pressed to char
     *
     * @param inChar - key pressed
     * @return - char, converted from inChar
     */
    public static char convertToControl(char inChar) {
        char tmp;
        // Upper-casing lets lowercase letters map too. For example, 'c' becomes 'C' and then 3.
        char upperChar = Character.toUpperCase(inChar);
        if (upperChar <= UPPER && upperChar >= LOWER) {
            tmp = (char)(upperChar - CTRL_CODE_OFFSET);
        } else {
            // The original char is tested here, not the upper-cased one. '`' (96) and '?' (63)
            // fall outside the range and are handled below.
            switch(inChar) {
                case ' ':
                case '2':
                    tmp = 0; break;
                case '`':
                case '~':
                    // 30 is the RS control code.
                    tmp = 30; break;
                case '7':
                case '?':
                    tmp = (char) 127; break;
                default:
                    // Chars with no control mapping pass through unchanged.
                    tmp = inChar;
            }
        }
        return tmp;
    }

    /**
     * Converting key code to char
     *
     * @param keyCode - int from KeyEvent
     * @param event - event of click
     * @return char converted from int keyCode
     *
     * @throws UnsupportedEncodingException
     */
    public static char decodeKey(int keyCode, KeyEvent event) throws UnsupportedEncodingException {
        // Ctrl and Meta are removed from the meta state before the lookup, so the map returns the
        // base character.
        KeyCharacterMap map = KeyCharacterMap.load(event.getDeviceId());
        int unicodeValue;
        int metaState = event.getMetaState();
        int tmp = metaState & ~(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON);
        // Alt is dropped only when a left or right Alt flag is set
        if(tmp != (metaState & ~KeyEvent.META_ALT_ON)) {
            // With plain META_ALT_ON alone, Alt stays in the state used for the lookup.
            metaState = tmp;
        }
        metaState = metaState & ~(KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON);
        metaState = metaState & ~(KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON | KeyEvent.META_META_RIGHT_ON);
        unicodeValue =  map.get(keyCode, metaState);

        String unicodeString;
        char outKey;
        // A zero value means no mapping. The event's character string is used instead, and it
        // gives 0 when empty.
        if(unicodeValue != 0) {
            outKey = (char) unicodeValue;
        } else {
            unicodeString = new String ( event.getCharacters().getBytes(), "ASCII");
            outKey = unicodeString.length() > 0 ? unicodeString.toCharArray()[0] : 0;
        }
        return outKey;
    }

    /**
     * Get symbolic code of the Special Key
     *
     * @param mKey - Special Key
     * @return char[] - symbolic code of the Special Key
     */
    public static char[] decodeKey(TerminalKeys mKey) {
        // Returns null for keys without a sequence, such as Key_Return, Key_Ctrl and Key_Alt.
        return mKeyCodes.get(mKey);
    }
}
