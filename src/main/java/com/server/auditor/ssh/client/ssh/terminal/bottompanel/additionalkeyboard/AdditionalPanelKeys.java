/*
 * Sorts every value a key of the additional keyboard can carry into a kind. Fixed arrays list the
 * built-in values of each kind, a default array gives the starting set of keys, and two maps pair
 * values with icon resources. getType checks the arrays in a fixed order and falls back to the
 * user-defined kind, so any string a user enters as a key still gets a type.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Values the keys of the additional keyboard can have, by kind.
 */
public class AdditionalPanelKeys {

    /**
     * Handled by position: Esc, F1-F12 popup, hide terminal, close connection, Tab, Enter, help,
     * Back Space, Insert, Delete.
     */
    public static final String[] ARRAY_ADDITIONAL_CONTROL = new String[]{"Esc", "Fn", "Hide", "Close", "Tab",
            "Enter", "Help", "Back Space", "Ins", "Del"};

    /**
     * The last value is no key of its own: it opens the arrows popup.
     */
    public static final String[] ARRAY_ARROWS_KEYS = new String[]{"Left", "Right", "Up", "Down", "Home", "End",
            "Page Up", "Page Down", "Arrows"};

    /**
     * Names of ToggleBtnType.
     */
    public static final String[] ARRAY_ADDITIONAL_DIFFERENT_STATE = new String[]{"Ctrl", "Alt"};

    /**
     * Key combinations sent as one key. Each title joins a modifier and a key with '+', so
     * "Ctrl+C" is one whole entry and is never split into "Ctrl" and "C".
     */
    public static final String[] ARRAY_ADDITIONAL_RELATED_KEYS = new String[]{"Ctrl+C", "Ctrl+D", "Ctrl+Z", "Ctrl+L",
            "Ctrl+X", "Ctrl+A", "Ctrl+E", "Alt+B", "Alt+F"};

    /**
     * Sent as they are.
     */
    public static final String[] ARRAY_TERMINAL_INPUT_KEY = new String[]{"|", "/", "-", "~", ":", ".", "$", "*", "&",
            ">", "<", "_"};

    /**
     * Starting set of eleven keys that mixes several kinds. Every value here is also in one of the
     * arrays above, so getType gives each a built-in kind and none of them counts as a custom key.
     */
    public static final String[] ARRAY_ADDITIONAL_KEYS_DEFAULT = new String[]{"Esc", "Ctrl", "Alt", "Tab", "Arrows",
            "Fn", "|", "/", "-", "~", "Help"};

    /**
     * Keys shown as an icon instead of their value, for dark and for light styles; keys not listed
     * show their value.
     */
    public static final HashMap<String, Integer> sValuesImage = new HashMap<String, Integer>();
    public static final HashMap<String, Integer> sValuesImageDark = new HashMap<String, Integer>();

    public enum TypeAdditionalPanelKey {
        UsersCustomKeys,
        TerminalInputKey,
        ArrowKeys,
        RelatedKeys,
        ControlKey,
        DifferentStateKey;

        /**
         * Any value of no array is the title of a custom key of the user.
         */
        public static TypeAdditionalPanelKey getType(String value) {
            // The arrays are checked in this order and the first match wins. contains compares
            // whole strings, so "Ctrl" returns DifferentStateKey while "Ctrl+C" skips it and
            // returns RelatedKeys, and "Arrows" returns ArrowKeys.
            if (Arrays.asList(ARRAY_ADDITIONAL_CONTROL).contains(value)) {
                return ControlKey;
            } else if (Arrays.asList(ARRAY_ARROWS_KEYS).contains(value)) {
                return ArrowKeys;
            } else if (Arrays.asList(ARRAY_ADDITIONAL_DIFFERENT_STATE).contains(value)) {
                return DifferentStateKey;
            } else if (Arrays.asList(ARRAY_ADDITIONAL_RELATED_KEYS).contains(value)) {
                return RelatedKeys;
            } else if (Arrays.asList(ARRAY_TERMINAL_INPUT_KEY).contains(value)) {
                return TerminalInputKey;
            }
            // A null, empty or unknown value ends here. So does a value that differs only in
            // letter case, such as "esc", because the lookup is exact.
            return UsersCustomKeys;
        }
    }
}
