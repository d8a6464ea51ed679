/*
 * Holds per-connection terminal and SSH settings, mostly as boxed values where null marks a
 * setting as not given. patchSshConfig fills unset settings from another config, with port 22 as
 * the last resort. createDBModel turns the object into a database row model. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshConfigDBModel;

public class SshConfig implements Parcelable {

    /**
     * Compared case-insensitively in getColorScheme, so a stored "Default" in any case is reported
     * as no scheme.
     */
    private static final String DEFAULT = "Default";

    /**
     * Set only by the constructors taking dbId or by a parcel, and never passed to createDBModel.
     */
    private Long mDbId = null;
    private Integer mPort;
    private String mColorScheme;
    private String mCharset;
    private Integer mFontSize;
    private SshIdentity mSshIdentity;
    private Boolean mStrictCheckHostKey;
    private Boolean mUseSshKey;
    private Boolean mIsPortForwarding;
    private Boolean mIsCursorBlink;
    private Integer mTimeout;
    private Integer mKeepAlivePackages;
    private SnippetItem mStartupSnippet;

    public SshConfig() {}

    /**
     * Each nullable value goes through readValue so that null survives the round trip. mDbId and
     * mStartupSnippet are read last because they are written last.
     */
    public SshConfig(Parcel in) {
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mColorScheme = in.readString();
        mCharset = in.readString();
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mSshIdentity = (SshIdentity) in.readValue(SshIdentity.class.getClassLoader());
        mStrictCheckHostKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUseSshKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsPortForwarding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsCursorBlink = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        mKeepAlivePackages = (Integer) in.readValue(Integer.class.getClassLoader());
        mDbId = (Long) in.readValue(Long.class.getClassLoader());
        mStartupSnippet = (SnippetItem) in.readValue(SnippetItem.class.getClassLoader());
    }

    public SshConfig(Integer port, String colorScheme, Integer fontSize, String charset, SshIdentity sshIdentity) {
        mCharset = charset;
        mPort = port;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mSshIdentity = sshIdentity;
    }

    public SshConfig(Integer port, String colorScheme, Integer fontSize, String charset,
                     SshIdentity sshIdentity, long dbId) {
        this(port, colorScheme, fontSize, charset, sshIdentity);
        mDbId = dbId;
    }

    /**
     * Chains through the snippet variant and then sets the id. The primitive dbId is boxed, so
     * configs built here never have a null id.
     */
    public SshConfig(Integer port, String colorScheme, Integer fontSize, String charset,
                     SshIdentity sshIdentity, long dbId, SnippetItem startupSnippet){
        this(port, colorScheme, fontSize, charset, sshIdentity, startupSnippet);
        mDbId = dbId;
    }

    public SshConfig(Integer port, String colorScheme, Integer fontSize, String charset,
                     SshIdentity sshIdentity, SnippetItem startupSnippet){
        this(port, colorScheme, fontSize, charset, sshIdentity);
        mStartupSnippet = startupSnippet;
    }

    public String getColorScheme() {
        // Returns null both for an unset scheme and for the Default name, so callers see one value
        // meaning use the default.
        return mColorScheme != null && !mColorScheme.equalsIgnoreCase(DEFAULT) ? mColorScheme : null;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public SshIdentity getSshIdentity() {
        return mSshIdentity;
    }

    public void setSshIdentity(SshIdentity sshIdentity) {
        mSshIdentity = sshIdentity;
    }

    public Boolean isStrictCheckHostKey() {
        return mStrictCheckHostKey;
    }

    public void setStrictCheckHostKey(Boolean strictCheckHostKey) {
        mStrictCheckHostKey = strictCheckHostKey;
    }

    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    public void setUseSshKey(Boolean useSshKey) {
        mUseSshKey = useSshKey;
    }

    public Boolean isIsPortForwarding() {
        return mIsPortForwarding;
    }

    /**
     * This setter and the cursor, timeout and keep-alive setters take primitives, so they can only
     * store a value, never reset it to null.
     */
    public void setIsPortForwarding(boolean isPortForwarding){
        mIsPortForwarding = isPortForwarding;
    }

    public Boolean isIsCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(boolean isCursorBlink){
        mIsCursorBlink = isCursorBlink;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public void setKeepAlivePackages(int keepAlivePackages){
        mKeepAlivePackages = keepAlivePackages;
    }

    public SnippetItem getStartupSnippet() {
        return mStartupSnippet;
    }

    public void setStartupSnippet(SnippetItem snippet) {
        mStartupSnippet = snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mPort);
        dest.writeString(mColorScheme);
        dest.writeString(mCharset);
        dest.writeValue(mFontSize);
        dest.writeValue(mSshIdentity);
        dest.writeValue(mStrictCheckHostKey);
        dest.writeValue(mUseSshKey);
        dest.writeValue(mIsPortForwarding);
        dest.writeValue(mIsCursorBlink);
        dest.writeValue(mTimeout);
        dest.writeValue(mKeepAlivePackages);
        dest.writeValue(mDbId);
        dest.writeValue(mStartupSnippet);
    }

    public static final Parcelable.Creator<SshConfig> CREATOR = new SshConfigCreator();

    /**
     * Takes the font size, port, color scheme and charset from this object, plus the caller's
     * identity ids. The true, true, false, false, 0 and 0 arguments are fixed here and do not come
     * from this object's fields.
     */
    public SshConfigDBModel createDBModel(Long identityId, Long jumpHostIdentityId) {
        return new SshConfigDBModel (mFontSize,
                mPort,
                true,
                true,
                false,
                false,
                0,
                0,
                mColorScheme,
                mCharset,
                identityId,
                jumpHostIdentityId
        );
    }

    /**
     * Fills only the settings this config lacks, taking them from the given config, which must not
     * be null. Flags, timeout, keep-alive and id are left alone.
     */
    public void patchSshConfig(SshConfig sshConfig) {
        // A null or 0 port counts as unset. Example: this port 0 and other port 2222 gives 2222;
        // if the other port is also null or 0, the port becomes 22.
        if (mPort == null || mPort == 0) {
            mPort = sshConfig.getPort();
            if(mPort == null || mPort == 0)
                mPort = 22;
        }
        // An unset identity takes the other's reference. When both identities are present and both
        // are invisible, this one is patched from the other through patchSshIdentity instead.
        if (mSshIdentity == null) {
            mSshIdentity = sshConfig.getSshIdentity();
        }
        else if(!mSshIdentity.isVisible() && sshConfig.getSshIdentity() != null && !sshConfig.getSshIdentity().isVisible()){
            mSshIdentity.patchSshIdentity(sshConfig.getSshIdentity());
        }
        if (TextUtils.isEmpty(mCharset)) {
            mCharset = sshConfig.getCharset();
        }
        if (mFontSize == null || mFontSize == 0){
            mFontSize = sshConfig.getFontSize();
        }
        // Uses the other's getColorScheme, so a Default name there arrives here as null.
        if(TextUtils.isEmpty(mColorScheme)){
            mColorScheme = sshConfig.getColorScheme();
        }
        if (mStartupSnippet == null){
            mStartupSnippet = sshConfig.getStartupSnippet();
        }
    }
}
