/*
 * Stand-in for android-lockpattern's Settings: only the security setting the app uses, kept in
 * the library's own shared preferences.
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    static final String PREFS_NAME = "lockpattern_settings";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static class Security {

        static final String KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
        static final String KEY_PATTERN = "pattern";

        /**
         * With auto save on, a created pattern is also stored here and is what a compare without
         * a given pattern checks against.
         */
        public static void setAutoSavePattern(Context context, boolean autoSave) {
            getPrefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).commit();
        }

        public static boolean isAutoSavePattern(Context context) {
            return getPrefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
        }

        public static void setPattern(Context context, char[] pattern) {
            getPrefs(context).edit().putString(KEY_PATTERN, pattern == null ? null : new String(pattern)).commit();
        }

        public static char[] getPattern(Context context) {
            String pattern = getPrefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }
    }
}
