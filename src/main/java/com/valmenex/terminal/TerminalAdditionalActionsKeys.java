/*
 * Turns a stored action name into a key of one of three kinds. The constructor finds the string's
 * index in ActionsKeys. Indices 0–6 select a ControlKey, 7–15 select a TerminalKeys entry, and 16
 * and above select an OtherKey. Only the field for that kind is filled. Each typed getter returns
 * its field, or null when mType is another kind.
 */
package com.valmenex.terminal;

/*

Contained string converted in enum

 */

public class TerminalAdditionalActionsKeys {

    private String mValue;

    /**
     * The order must match action names 7–15. For example, "Key_Return" at index 9 gives 9 − 7 =
     * 2, which is Key_Return.
     */
    private static final TerminalKeys[] TERMINAL_ACTION_KEYS = new TerminalKeys[]{TerminalKeys.Key_BackSpace,
            TerminalKeys.Key_Esc, TerminalKeys.Key_Return, TerminalKeys.Key_Ctrl, TerminalKeys.Key_Alt, TerminalKeys.Key_UpArrow,
            TerminalKeys.Key_DownArrow, TerminalKeys.Key_RightArrow, TerminalKeys.Key_LeftArrow};

    /**
     * Action names; the index selects a ControlKey, then a TERMINAL_ACTION_KEYS entry, then an OtherKey
     */
    private static final String[] ActionsKeys = new String[]{"Disabled", "Increase font size", "Decrease font size", "Close",
            "Hide", "Next Terminal Tab", "Previous Terminal Tab", "Key_BackSpace",
            "Key_Esc", "Key_Return", "Key_Ctrl", "Key_Alt", "Key_UpArrow", "Key_DownArrow", "Key_RightArrow", "Key_LeftArrow",
            "Tab", "Space", "Ctrl+C", "Ctrl+X", "Ctrl+Z", "Ctrl+L", ".", "/", ":", "?", "-", "$"
    };

    /**
     * Set once, in the constructor.
     */
    private TerminalAdditionalActionsKeys$TypeActionsKey mType;

    private TerminalAdditionalActionsKeys$ControlKey mControlKeyAction;
    private TerminalKeys mTerminalKeysAction;
    private TerminalAdditionalActionsKeys$OtherKey mOtherKeyAction;

    /**
     * A null string throws NullPointerException, because classification calls equals on it.
     */
    public TerminalAdditionalActionsKeys(String str) {
        mValue = str;
        mType = getType();
    }

    /**
     * Every call rescans the names and rewrites the matching action field.
     */
    public TerminalAdditionalActionsKeys$TypeActionsKey getType() {
        return getTypeActionsKeys(mValue);
    }

    public String getValue() {
        return mValue;
    }

    public TerminalAdditionalActionsKeys$TypeActionsKey getTypeActionsKeys(String str) {
        // Starting at 0 means a string that matches no name is treated as the Disable control key.
        int index = 0;
        for (int i = 0; i < ActionsKeys.length; i++) {
            // The match is exact and case-sensitive, and the first match wins.
            if (str.equals(ActionsKeys[i])) {
                index = i;
                break;
            }
        }
        TerminalAdditionalActionsKeys$TypeActionsKey result;
        // 6 is the last ControlKey ordinal, so this works only while the enum keeps its seven
        // values in this order.
        if (index <= 6) {
            result = TerminalAdditionalActionsKeys$TypeActionsKey.Control_Key;
            mControlKeyAction = TerminalAdditionalActionsKeys$ControlKey.values()[index];
        } else if (index <= 15) {
            result = TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key;
            // Subtracting the 7 control keys rebases the index. "Key_Esc" at index 8 gives 1.
            mTerminalKeysAction = TERMINAL_ACTION_KEYS[index - TerminalAdditionalActionsKeys$ControlKey.values().length];
        } else {
            result = TerminalAdditionalActionsKeys$TypeActionsKey.Other_Key;
            // Both earlier groups are subtracted, 7 + 9 = 16. "Ctrl+C" at index 18 gives 2, which
            // is CtrlC.
            mOtherKeyAction = TerminalAdditionalActionsKeys$OtherKey.values()[index
                    - TerminalAdditionalActionsKeys$ControlKey.values().length - TERMINAL_ACTION_KEYS.length];
        }
        return result;
    }

    public boolean isEnabled() {
        // This compares the raw string, so an unrecognized string reports enabled even though it
        // classifies as Disable.
        return !mValue.equals(ActionsKeys[0]);
    }

    /**
     * This returns null unless the action classified as a control key.
     */
    public TerminalAdditionalActionsKeys$ControlKey getControlKey() {
        if (mType == TerminalAdditionalActionsKeys$TypeActionsKey.Control_Key) {
            return mControlKeyAction;
        } else {
            return null;
        }
    }

    public TerminalKeys getTerminalKey() {
        if (mType == TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key) {
            return mTerminalKeysAction;
        } else {
            return null;
        }
    }

    public TerminalAdditionalActionsKeys$OtherKey getOtherKey() {
        if (mType == TerminalAdditionalActionsKeys$TypeActionsKey.Other_Key) {
            return mOtherKeyAction;
        } else {
            return null;
        }
    }

}
