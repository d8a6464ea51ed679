/*
 * Holds the ten SSH settings shared by every sync model in this package, with their JSON keys.
 * Subclasses call one of the three constructors and then add their own fields. Their writeToParcel
 * calls this one first and their parcel constructors start with super(in), so these settings
 * always sit at the front of the parcel. The colour scheme is lowercased on both the argument and
 * parcel paths. Values Gson writes straight into the fields after the no-argument constructor skip
 * that step.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class SshConfigWithoutForeign
        implements Parcelable {

    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;

    @Expose
    @SerializedName("port")
    private Integer mPort;

    @Expose
    @SerializedName("font_size")
    private Integer mFontSize;

    @Expose
    @SerializedName("strict_host_key_check")
    private Boolean mStrictHostKeyCheck;

    @Expose
    @SerializedName("use_ssh_key")
    private Boolean mUseSshKey;

    @Expose
    @SerializedName("timeout")
    private Integer mTimeout;

    @Expose
    @SerializedName("is_forward_ports")
    private Boolean mIsForwardPorts;

    @Expose
    @SerializedName("keep_alive_packages")
    private Integer mKeepAlivePackages;

    @Expose
    @SerializedName("charset")
    private String mCharset;

    @Expose
    @SerializedName("cursor_blink")
    private Boolean mCursorBlink;

    /**
     * Leaves every setting null.
     */
    public SshConfigWithoutForeign() {

    }

    public SshConfigWithoutForeign(Parcel in) {
        mColorScheme = in.readString();
        // Example: "Monokai" becomes "monokai". Null and empty strings are left alone, so
        // toLowerCase is never called on null.
        if (!TextUtils.isEmpty(mColorScheme)) {
            mColorScheme = mColorScheme.toLowerCase();
        }
        mCharset = in.readString();
        // Boxed values use readValue, so a null written by writeValue comes back as null instead
        // of 0 or false.
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        mKeepAlivePackages = (Integer) in.readValue(Integer.class.getClassLoader());
        mStrictHostKeyCheck = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUseSshKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsForwardPorts = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mCursorBlink = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public SshConfigWithoutForeign(String colorScheme,
                                   Integer port,
                                   Integer fontSize,
                                   Boolean isStrictCheckHostKey,
                                   Boolean isUseSshKey,
                                   Integer timeout,
                                   Boolean isPortForwarding,
                                   Integer keepAlivePackages,
                                   String charset,
                                   Boolean mIsCursorBlink) {
        mColorScheme = colorScheme;
        if (!TextUtils.isEmpty(mColorScheme)) {
            mColorScheme = mColorScheme.toLowerCase();
        }
        mPort = port;
        mFontSize = fontSize;
        mStrictHostKeyCheck = isStrictCheckHostKey;
        mUseSshKey = isUseSshKey;
        mTimeout = timeout;
        mIsForwardPorts = isPortForwarding;
        mKeepAlivePackages = keepAlivePackages;
        // Null becomes empty, so getCharset never returns null for an object built here. The
        // parcel constructor has no such step and keeps whatever was written.
        mCharset = charset == null ? "" : charset;
        mCursorBlink = mIsCursorBlink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is colour scheme, charset, the four integers, then the four booleans, which
        // differs from the field order. The parcel constructor reads in exactly this sequence, and
        // subclass data follows it.
        dest.writeString(mColorScheme);
        dest.writeString(mCharset);
        dest.writeValue(mPort);
        dest.writeValue(mFontSize);
        dest.writeValue(mTimeout);
        dest.writeValue(mKeepAlivePackages);
        dest.writeValue(mStrictHostKeyCheck);
        dest.writeValue(mUseSshKey);
        dest.writeValue(mIsForwardPorts);
        dest.writeValue(mCursorBlink);
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public Integer getPort() {
        return mPort;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    /**
     * Boxed getters like this one can return null, so callers that unbox must check first.
     */
    public Boolean isStrictHostKeyCheck() {
        return mStrictHostKeyCheck;
    }

    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public Boolean isIsForwardPorts() {
        return mIsForwardPorts;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public Boolean isCursorBlink() {
        return mCursorBlink;
    }

    public String getCharset() {
        return mCharset;
    }
}
