/*
 * Carries a color scheme, a charset and a font size in a Parcelable form that can be passed
 * between Android components. writeToParcel writes the color scheme, then the font size, then the
 * charset, and the Parcel constructor must read them back in exactly that order. CREATOR rebuilds
 * an instance through that constructor.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SshCurrentUriParameters implements Parcelable {
    private String mColorScheme;
    /**
     * Both constructors overwrite the -1 initializer, so that value never remains in a constructed
     * object.
     */
    private int mFontSize = -1;
    private String mCharset;

    public SshCurrentUriParameters(String colorScheme, String charset, int fontSize) {
        mColorScheme = colorScheme;
        mCharset = charset;
        mFontSize = fontSize;
    }

    /**
     * The order here, a string, then an int, then a string, must mirror writeToParcel; swapping
     * any two reads would misassign the values or fail at runtime.
     */
    SshCurrentUriParameters(Parcel in) {
        mColorScheme = in.readString();
        mFontSize = in.readInt();
        mCharset = in.readString();
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        dest.writeInt(mFontSize);
        dest.writeString(mCharset);
    }

    public static final Parcelable.Creator<SshCurrentUriParameters> CREATOR = new Parcelable.Creator<SshCurrentUriParameters>() {
        @Override
        public SshCurrentUriParameters createFromParcel(Parcel in) {
            return new SshCurrentUriParameters(in);
        }

        @Override
        public SshCurrentUriParameters[] newArray(int size) {
            return new SshCurrentUriParameters[size];
        }
    };
}
