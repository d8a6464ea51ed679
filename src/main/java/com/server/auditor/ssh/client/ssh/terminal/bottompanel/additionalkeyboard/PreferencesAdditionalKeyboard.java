/*
 * Keeps the extra-keyboard key labels in default shared preferences as one string under a single
 * key. The constructor writes the default key set the first time, so later loads find data. Each
 * label is followed by three spaces, and loading splits on that separator. storeOneKey reads,
 * changes and rewrites the whole string.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesAdditionalKeyboard {

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * The one preference entry holding every key label joined by three-space separators.
     */
    private static final String sKeySharedPrefs = "key_shared_prefs";

    public PreferencesAdditionalKeyboard(Context context) {
        this.mContext = context;
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        setUpIfNeeded();
    }

    private void setUpIfNeeded(){
        if (!mSharedPreferences.contains(sKeySharedPrefs)) {
            storeArray(AdditionalPanelKeys.ARRAY_ADDITIONAL_KEYS_DEFAULT);
        }
    }

    /**
     * Labels must not contain three consecutive spaces, or a later split yields extra entries. For
     * example, ["A","B"] is stored as "A   B   ", and the trailing separator is dropped on split.
     * commit writes synchronously.
     */
    public void storeArray(String[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for(String str : array) {
            stringBuilder.append(str);
            stringBuilder.append("   ");
        }
        mSharedPreferences.edit().putString(sKeySharedPrefs, stringBuilder.toString()).commit();
    }

    public String[] loadArray() {
        if (!mSharedPreferences.contains(sKeySharedPrefs)) {
            return new String[0];
        }
        // String.split discards trailing empty strings, so the trailing separator adds no empty
        // last entry. An empty stored array comes back as one empty string.
        String [] array = mSharedPreferences.getString(sKeySharedPrefs, "").split("   ");
        return array;
    }

    /**
     * Does nothing if no array was ever stored. index must lie within the split array, or an
     * ArrayIndexOutOfBoundsException is thrown before anything is written.
     */
    public void storeOneKey(int index, String key) {
        if (mSharedPreferences.contains(sKeySharedPrefs)) {
            String[] array = mSharedPreferences.getString(sKeySharedPrefs, "")
                    .split("   ");
            array[index] = key;
            storeArray(array);
        }
    }

}
