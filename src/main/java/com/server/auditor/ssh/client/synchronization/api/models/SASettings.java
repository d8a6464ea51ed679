/*
 * Carries the account-wide terminal settings between the preferences and the settings endpoint,
 * both as a Gson body and as a Parcelable. The Context constructor reads three default shared
 * preferences. The fields are boxed so a value can be absent. SASettingsFullData reuses these
 * fields to write server values back under the same preference keys.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.RestClientUri;

/**
 * The account-wide settings sent to the server: terminal color scheme, font size and whether keys
 * and passwords are synced. Built from the current preferences.
 */
@RestClientUri(uri = "/api/v2/settings/")
public class SASettings implements Parcelable {

    @Expose
    @SerializedName("color_scheme")
    protected String mColorScheme;

    @Expose
    @SerializedName("font_size")
    protected Integer mFontSize;

    @Expose
    @SerializedName("use_sync_keys_and_passwords")
    protected Boolean mUseSyncKeysAndPasswords;

    /**
     * The protected constructor serves Gson and subclasses, and leaves every field null until they
     * are filled.
     */
    protected SASettings() {
    }

    /**
     * A font size that is not a number is sent as null.
     */
    public SASettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no scheme stored, the field is null rather than a default scheme name.
        mColorScheme = preferences.getString("color_scheme_settings", null);
        try {
            // The font size is stored as a string preference. With none stored, the default "12"
            // gives 12, while a value like "large" throws and is caught below.
            mFontSize = Integer.valueOf(preferences.getString("fontSize", "12"));
        } catch (NumberFormatException e) {
            mFontSize = null;
        }
        mUseSyncKeysAndPasswords = preferences.getBoolean("use_sync_keys_and_passwords", true);
    }

    public SASettings(Parcel in) {
        mColorScheme = in.readString();
        // writeValue and readValue keep null, which writeInt could not, so a null font size or
        // flag survives a Parcel round trip.
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mUseSyncKeysAndPasswords = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        dest.writeValue(mFontSize);
        dest.writeValue(mUseSyncKeysAndPasswords);
    }

    public static final Parcelable.Creator<SASettings> CREATOR = new Parcelable.Creator<SASettings>() {
        @Override
        public SASettings createFromParcel(Parcel source) {
            return new SASettings(source);
        }

        @Override
        public SASettings[] newArray(int size) {
            return new SASettings[size];
        }
    };
}
