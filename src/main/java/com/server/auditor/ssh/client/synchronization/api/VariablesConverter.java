/*
 * Maps a color scheme name from the API onto the spelling the terminal settings use, matching
 * without regard to case and falling back to the input unchanged.
 */
package com.server.auditor.ssh.client.synchronization.api;

import com.valmenex.terminal.settings.TerminalColorSchemes;

/**
 * Turns values in the form the API carries back into the form the app uses.
 */
public class VariablesConverter {

    /**
     * The API holds color scheme names in lower case; this gives back the app's spelling, e.g.
     * "solarized" becomes "Solarized". A name the app does not know is returned as it is.
     */
    public static String convertFromApiColorScheme(String apiColorScheme) {
        // Null passes straight through, so an absent setting stays absent instead of failing on
        // equalsIgnoreCase.
        if (apiColorScheme == null) {
            return null;
        }
        // The default name is checked before the list, so it wins even if the list also holds a
        // name that differs from it only in case.
        if (apiColorScheme.equalsIgnoreCase(TerminalColorSchemes.getDefaultColorSchemeName())) {
            return TerminalColorSchemes.getDefaultColorSchemeName();
        }
        for (String name : TerminalColorSchemes.COLOR_SCHEMES_NAME) {
            if (name.equalsIgnoreCase(apiColorScheme)) {
                return name;
            }
        }
        return apiColorScheme;
    }
}
