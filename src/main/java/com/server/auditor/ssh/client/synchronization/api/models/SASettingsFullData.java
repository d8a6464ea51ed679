/*
 * Receives the settings from the endpoint through Gson and writes them into the default shared
 * preferences, under the same keys SASettings reads. A SASettings later built from the context
 * therefore reflects the server values.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.annotations.RestClientUri;

/**
 * The settings as the server keeps them; apply writes them into the preferences. A value the
 * server does not hold leaves the preference as it is.
 */
@RestClientUri(uri = "/api/v2/settings/")
public class SASettingsFullData extends SASettings {

    public SASettingsFullData() {
    }

    public SASettingsFullData(Parcel in) {
        super(in);
    }

    public void apply(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (mColorScheme != null) {
            editor.putString("color_scheme_settings", mColorScheme);
        }
        if (mFontSize != null) {
            // The font size is stored back as a string, so 14 becomes "14", because SASettings
            // parses it from a string preference.
            editor.putString("fontSize", Integer.toString(mFontSize));
        }
        if (mUseSyncKeysAndPasswords != null) {
            editor.putBoolean("use_sync_keys_and_passwords", mUseSyncKeysAndPasswords);
        }
        // commit writes all the put values in one step and blocks until they are stored.
        editor.commit();
    }

    public static final Parcelable.Creator<SASettingsFullData> CREATOR = new Parcelable.Creator<SASettingsFullData>() {
        @Override
        public SASettingsFullData createFromParcel(Parcel source) {
            return new SASettingsFullData(source);
        }

        @Override
        public SASettingsFullData[] newArray(int size) {
            return new SASettingsFullData[size];
        }
    };
}
