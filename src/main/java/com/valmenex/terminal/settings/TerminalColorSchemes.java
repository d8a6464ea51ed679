/*
 * Holds the built-in colour schemes in a static registry filled once at class load. Lookups
 * lower-case the name with the US locale, so any casing finds a scheme. Anything not found falls
 * back to the global default scheme. The public name list keeps registration order and original
 * casing for display, while the map's keys are lower-case.
 */
package com.valmenex.terminal.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Colour schemes of the terminal by name. Names are matched without regard to case, since the
 * database keeps them in lower case.
 */
public class TerminalColorSchemes {

    /**
     * Label of the "not chosen" entry put before the schemes.
     */
    private static final String DEFAULT_COLOR_SCHEME_NAME = "Default";

    private static final String MONOKAI = "Monokai";
    private static final String SOLARIZED = "Solarized";

    /**
     * Keyed by the lower-cased scheme name.
     */
    private static final HashMap<String, TerminalColorScheme> sColorSchemes = new HashMap<String, TerminalColorScheme>();

    private static final List<String> sColorSchemesName = new ArrayList<String>();

    /**
     * Read-only view over the list filled in the static block; callers see its contents but cannot
     * add to it.
     */
    public static final List<String> COLOR_SCHEMES_NAME = Collections.unmodifiableList(sColorSchemesName);

    static {
        addColorScheme(new TerminalColorScheme(MONOKAI, 0xFFF8F8F2, 0xFFFFFFFF, 0xFF272822, 0xFFF8F8F0, 0xFF49483E,
                new int[]{0xFF272822, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF8F8F2,
                        0xFF75715E, 0xFFF92672, 0xFFA6E22E, 0xFFF4BF75, 0xFF66D9EF, 0xFFAE81FF, 0xFFA1EFE4, 0xFFF9F8F5}));
        addColorScheme(new TerminalColorScheme(SOLARIZED, 0xFF839496, 0xFF93A1A1, 0xFF002B36, 0xFF93A1A1, 0xFF073642,
                new int[]{0xFF073642, 0xFFDC322F, 0xFF859900, 0xFFB58900, 0xFF268BD2, 0xFFD33682, 0xFF2AA198, 0xFFEEE8D5,
                        0xFF002B36, 0xFFCB4B16, 0xFF586E75, 0xFF657B83, 0xFF839496, 0xFF6C71C4, 0xFF93A1A1, 0xFFFDF6E3}));
    }

    private static void addColorScheme(TerminalColorScheme colorScheme) {
        // Locale.US keeps lower-casing the same on every device locale; for instance, a Turkish
        // locale would turn "I" into a dotless i.
        sColorSchemes.put(colorScheme.getName().toLowerCase(Locale.US), colorScheme);
        sColorSchemesName.add(colorScheme.getName());
    }

    /**
     * This label names no scheme in the map, so passing it to getColorScheme falls back to the
     * global default.
     */
    public static String getDefaultColorSchemeName() {
        return DEFAULT_COLOR_SCHEME_NAME;
    }

    /**
     * Scheme used when nothing else is chosen.
     */
    public static String getDefaultColorSchemeNameGlobal() {
        return MONOKAI;
    }

    /**
     * Null, the default label and unknown names give the global default scheme.
     */
    public static TerminalColorScheme getColorScheme(String name) {
        TerminalColorScheme colorScheme = null;
        if (name != null) {
            colorScheme = sColorSchemes.get(name.toLowerCase(Locale.US));
        }
        if (colorScheme == null) {
            // The global default is registered in the static block, so this lookup finds it.
            colorScheme = sColorSchemes.get(getDefaultColorSchemeNameGlobal().toLowerCase(Locale.US));
        }
        return colorScheme;
    }

    /**
     * Name as the API sends it to the form kept in the database.
     */
    public static String convertApiColorSchemeToDB(String name) {
        // Null passes through unchanged.
        return name == null ? null : name.toLowerCase(Locale.US);
    }
}
