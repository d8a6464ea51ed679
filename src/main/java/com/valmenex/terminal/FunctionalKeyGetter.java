package com.valmenex.terminal;

import java.util.HashMap;

/**
 * A functional keys getter (TerminalKeys)
 */
public class FunctionalKeyGetter {
    //Count of not functional keys
    public static final int COUNT_NON_FN_KEYS = 9;
    
    //functional keys for vt100 key board map; it has no F11 and F12, so they send nothing
    private static final TerminalKeys[] FUNCTIONAL_KEYS_VT100_ARRAY     =   {TerminalKeys.Key_Ctrl, TerminalKeys.Key_Alt,   TerminalKeys.Key_Return, TerminalKeys.Key_BackSpace, TerminalKeys.Key_UpArrow, TerminalKeys.Key_DownArrow,
        TerminalKeys.Key_RightArrow, TerminalKeys.Key_LeftArrow,    TerminalKeys.Key_Esc, TerminalKeys.Key_F1, TerminalKeys.Key_F2, TerminalKeys.Key_F3, TerminalKeys.Key_F4, TerminalKeys.Key_F5_VT100,
        TerminalKeys.Key_F6_VT100, TerminalKeys.Key_F7_VT100, TerminalKeys.Key_F8_VT100, TerminalKeys.Key_F9_VT100, TerminalKeys.Key_F10_VT100, null, null};
    //functional keys for xterm key board map
    private static final TerminalKeys[] FUNCTIONAL_KEYS_XTERM_ARRAY    =   {TerminalKeys.Key_Ctrl, TerminalKeys.Key_Alt,   TerminalKeys.Key_Return, TerminalKeys.Key_BackSpace, TerminalKeys.Key_UpArrow, TerminalKeys.Key_DownArrow,
        TerminalKeys.Key_RightArrow, TerminalKeys.Key_LeftArrow,    TerminalKeys.Key_Esc, TerminalKeys.Key_F1, TerminalKeys.Key_F2, TerminalKeys.Key_F3, TerminalKeys.Key_F4, TerminalKeys.Key_F5_XTERM, 
        TerminalKeys.Key_F6_XTERM, TerminalKeys.Key_F7_XTERM, TerminalKeys.Key_F8_XTERM, TerminalKeys.Key_F9_XTERM, TerminalKeys.Key_F10_XTERM, TerminalKeys.Key_F11_XTERM, TerminalKeys.Key_F12_XTERM};
    //emulation type and its appropriate functional keys
    private static final HashMap<String, TerminalKeys[]> FUNCTIONAL_KEYS_HASH_MAP = new HashMap<String, TerminalKeys[]>();
    
    static {
        // The map is filled once, at class load, before any lookup can run.
        initTerminalKeysMap();
    }
    
    private static void initTerminalKeysMap(){
        FUNCTIONAL_KEYS_HASH_MAP.put("vt100", FUNCTIONAL_KEYS_VT100_ARRAY);
        FUNCTIONAL_KEYS_HASH_MAP.put("xterm", FUNCTIONAL_KEYS_XTERM_ARRAY);
        // Both xterm names share one array, so they always map to the same keys.
        FUNCTIONAL_KEYS_HASH_MAP.put("xterm-256color", FUNCTIONAL_KEYS_XTERM_ARRAY);
    }
    
    /**
     * Returns null for an unknown keyboard type, an index outside 0-20, or F11 and F12 (19 and
     * 20) on vt100. Indexes below
     * COUNT_NON_FN_KEYS (9) are modifier, editing and arrow keys; from 9 on they are F-keys.
     */
    public static TerminalKeys getFunctionalKey(int index, String keyBoardType) {
        
        if (!FUNCTIONAL_KEYS_HASH_MAP.containsKey(keyBoardType)) {
            return null;
        }
        
        // Bounded by the xterm array length; both arrays hold 21 entries, so the check also fits
        // vt100. Keep their lengths equal.
        if (index < 0 || index >= FUNCTIONAL_KEYS_XTERM_ARRAY.length) {
            return null;
        }
        
        return FUNCTIONAL_KEYS_HASH_MAP.get(keyBoardType)[index];
    }
}
