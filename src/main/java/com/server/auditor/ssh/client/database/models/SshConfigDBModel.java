/*
 * Stores per-host SSH and terminal settings (port, font, colour scheme, charset, timeouts, flags)
 * plus optional links to an SSH identity and a startup snippet, as a syncable database row. Boxed
 * types let each setting stay unset: the cursor constructor keeps a field null when its column is
 * NULL, and toContentValues writes such fields back as nulls. The two links are held as ids.
 * getSshConfigDBModelWithExternalReferences swaps local ids for server ids where known, while
 * convertToSshConfig resolves them as local ids through the adapters from SAFactory into the
 * objects SshConfig needs.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.interfaces.ContentValuesable;
import com.server.auditor.ssh.client.interfaces.IdsAndStatusHavable;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class SshConfigDBModel extends SyncableModel implements ContentValuesable, IdsAndStatusHavable {

    /**
     * Boxed so that null can mean the setting is not set; the same holds for the setting fields
     * below.
     */
    private Integer mFontSize;
    private Integer mPort;
    private Boolean mStrictCheckHostKey;
    private Boolean mUseSshKey;
    private Boolean mIsPortForwarding;
    private Boolean mIsCursorBlink;
    private Integer mTimeout;
    private Integer mKeepAlivePackages;
    private String mColorScheme;
    private String mCharset;
    /**
     * Ids of the linked identity and startup snippet; null means no link, which hasSshIdentity and
     * hasStartupSnippet test.
     */
    private Long mSshIdentityId = null;
    private Long mStartupSnippetId = null;

    /**
     * Empty config with every setting and link null; sync fields come from the no-argument
     * SyncableModel constructor.
     */
    public SshConfigDBModel() {
        super();
    }

    public SshConfigDBModel(Cursor cursor) {
        super(cursor);
        // Both link column indexes are looked up once and reused below; the other columns are
        // looked up by name at each use.
        int sshIdentityIdColumnIndex = cursor.getColumnIndex("ssh_identity_id");
        int startupSnippetColumnIndex = cursor.getColumnIndex("start_up_snippet_id");
        if (!cursor.isNull(cursor.getColumnIndex("font_size"))) {
            this.mFontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("port"))) {
            this.mPort = cursor.getInt(cursor.getColumnIndex("port"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("strict_check_host_key"))) {
            // Booleans are stored as integers: only 1 reads as true, so 0 or any other number
            // gives false, while NULL leaves the field null.
            this.mStrictCheckHostKey = 1 == cursor.getInt(cursor.getColumnIndex("strict_check_host_key"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("use_ssh_key"))) {
            this.mUseSshKey = 1 == cursor.getInt(cursor.getColumnIndex("use_ssh_key"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("is_forward_port"))) {
            this.mIsPortForwarding = 1 == cursor.getInt(cursor.getColumnIndex("is_forward_port"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("is_cursor_blink"))) {
            this.mIsCursorBlink = 1 == cursor.getInt(cursor.getColumnIndex("is_cursor_blink"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("timeout"))) {
            this.mTimeout = cursor.getInt(cursor.getColumnIndex("timeout"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("keep_alive_packages"))) {
            this.mKeepAlivePackages = cursor.getInt(cursor.getColumnIndex("keep_alive_packages"));
        }
        // The column is named color_schema while the field is mColorScheme; toContentValues writes
        // the same column name.
        if (!cursor.isNull(cursor.getColumnIndex("color_schema"))) {
            this.mColorScheme = cursor.getString(cursor.getColumnIndex("color_schema"));
        }
        // Unlike the other columns, charset is read without an isNull check.
        this.mCharset = cursor.getString(cursor.getColumnIndex("charset"));
        if (!cursor.isNull(sshIdentityIdColumnIndex)) {
            this.mSshIdentityId = cursor.getLong(sshIdentityIdColumnIndex);
        }
        if (!cursor.isNull(startupSnippetColumnIndex)) {
            this.mStartupSnippetId = cursor.getLong(startupSnippetColumnIndex);
        }
    }

    /**
     * Builds an unsynced config through the no-argument SyncableModel constructor and leaves both
     * links null.
     */
    public SshConfigDBModel(Integer fontSize, Integer port, Boolean strictCheckHostKey, Boolean useSshKey,
                            Boolean isPortForwarding, Boolean isCursorBlink, Integer timeout, Integer keepAlivePackages,
                            String colorScheme, String charset) {
        super();
        this.mFontSize = fontSize;
        this.mPort = port;
        this.mStrictCheckHostKey = strictCheckHostKey;
        this.mUseSshKey = useSshKey;
        this.mIsPortForwarding = isPortForwarding;
        this.mIsCursorBlink = isCursorBlink;
        this.mTimeout = timeout;
        this.mKeepAlivePackages = keepAlivePackages;
        this.mColorScheme = colorScheme;
        this.mCharset = charset;
    }

    public SshConfigDBModel(Integer fontSize, Integer port, Boolean strictCheckHostKey, Boolean useSshKey,
                            Boolean isPortForwarding, Boolean isCursorBlink, Integer timeout, Integer keepAlivePackages,
                            String colorScheme, String charset, long idOnServer, int syncStatus, String advancedSyncIds) {
        // The sync values go to SyncableModel in the order server id, sync ids, status, which
        // differs from this parameter list.
        super(idOnServer, advancedSyncIds, syncStatus);
        this.mFontSize = fontSize;
        this.mPort = port;
        this.mStrictCheckHostKey = strictCheckHostKey;
        this.mUseSshKey = useSshKey;
        this.mIsPortForwarding = isPortForwarding;
        this.mIsCursorBlink = isCursorBlink;
        this.mTimeout = timeout;
        this.mKeepAlivePackages = keepAlivePackages;
        this.mColorScheme = colorScheme;
        this.mCharset = charset;
    }

    public SshConfigDBModel(Integer fontSize, Integer port,
                            Boolean strictCheckHostKey,
                            Boolean useSshKey, Boolean isPortForwarding,
                            Boolean isCursorBlink, Integer timeout,
                            Integer keepAlivePackages, String colorScheme,
                            String charset, Long sshIdentityId, Long startupSnippetId) {

        // Chains to the unsynced ten-setting constructor, so sync state is the SyncableModel
        // default, then attaches both links.
        this(fontSize, port, strictCheckHostKey, useSshKey, isPortForwarding, isCursorBlink, timeout, keepAlivePackages, colorScheme, charset);
        this.mSshIdentityId = sshIdentityId;
        this.mStartupSnippetId = startupSnippetId;
    }

    public SshConfigDBModel(Integer fontSize, Integer port,
                            Boolean strictCheckHostKey,
                            Boolean useSshKey, Boolean isPortForwarding,
                            Boolean isCursorBlink, Integer timeout,
                            Integer keepAlivePackages, String colorScheme,
                            String charset, Long sshIdentityId) {
        // Same as above, but the startup snippet stays null.
        this(fontSize, port, strictCheckHostKey, useSshKey, isPortForwarding, isCursorBlink, timeout, keepAlivePackages, colorScheme, charset);
        this.mSshIdentityId = sshIdentityId;
    }

    /**
     * Builds a model from the row. For each link that is set, it looks up the referenced row by
     * its local id, and if that row exists and has a server id other than -1, it replaces the
     * local id with that server id. For example, identity local id 5 whose row has server id 42
     * becomes 42. If that row still has server id -1 or is gone, 5 is kept, so the result can mix
     * local and server ids.
     */
    public static SshConfigDBModel getSshConfigDBModelWithExternalReferences(Cursor cursor) {
        SshConfigDBModel sshConfigDBModel = new SshConfigDBModel(cursor);
        if (sshConfigDBModel.mSshIdentityId != null) {
            SshIdentityDBModel sshIdentityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(sshConfigDBModel.mSshIdentityId);
            if (sshIdentityDBModel != null && sshIdentityDBModel.mIdOnServer != -1L) {
                sshConfigDBModel.setSshIdentityId(sshIdentityDBModel.mIdOnServer);
            }
        }
        if (sshConfigDBModel.mStartupSnippetId != null) {
            SnippetDBModel snippetDBModel = SAFactory.getInstance().getSnippetDBAdapter().getItemByLocalId(sshConfigDBModel.mStartupSnippetId);
            if (snippetDBModel != null && snippetDBModel.mIdOnServer != -1L) {
                sshConfigDBModel.setStartupSnippetId(snippetDBModel.mIdOnServer);
            }
        }
        return sshConfigDBModel;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("font_size", mFontSize);
        contentValues.put("port", mPort);
        contentValues.put("strict_check_host_key", mStrictCheckHostKey);
        contentValues.put("use_ssh_key", mUseSshKey);
        contentValues.put("is_forward_port", mIsPortForwarding);
        contentValues.put("is_cursor_blink", mIsCursorBlink);
        contentValues.put("timeout", mTimeout);
        contentValues.put("keep_alive_packages", mKeepAlivePackages);
        contentValues.put("color_schema", mColorScheme);
        contentValues.put("charset", mCharset);
        // ssh_identity_id is written when identity sync is on or a link exists. Otherwise the key
        // is left out of the map, so an update made with it keeps the stored column as it was
        // instead of clearing it.
        if (SyncServiceHelper.isIdentitySynced() || mSshIdentityId != null) {
            contentValues.put("ssh_identity_id", mSshIdentityId);
        }
        // The snippet link is always written, so a null here clears any stored startup snippet on
        // update.
        contentValues.put("start_up_snippet_id", mStartupSnippetId);
        return contentValues;
    }

    @SuppressWarnings("unused")
    public Integer getFontSize() {
        return mFontSize;
    }

    @SuppressWarnings("unused")
    public void setFontSize(Integer fontSize) {
        this.mFontSize = fontSize;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        this.mPort = port;
    }

    @SuppressWarnings("unused")
    public Boolean isStrictCheckHostKey() {
        return mStrictCheckHostKey;
    }

    @SuppressWarnings("unused")
    public void setStrictCheckHostKey(Boolean strictCheckHostKey) {
        this.mStrictCheckHostKey = strictCheckHostKey;
    }

    @SuppressWarnings("unused")
    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    @SuppressWarnings("unused")
    public void setUseSshKey(Boolean useSshKey) {
        this.mUseSshKey = useSshKey;
    }

    @SuppressWarnings("unused")
    public Boolean isIsPortForwarding() {
        return mIsPortForwarding;
    }

    @SuppressWarnings("unused")
    public void setIsPortForwarding(Boolean isPortForwarding) {
        this.mIsPortForwarding = isPortForwarding;
    }

    @SuppressWarnings("unused")
    public Boolean isIsCursorBlink() {
        return mIsCursorBlink;
    }

    @SuppressWarnings("unused")
    public void setIsCursorBlink(Boolean isCursorBlink) {
        this.mIsCursorBlink = isCursorBlink;
    }

    @SuppressWarnings("unused")
    public Integer getTimeout() {
        return mTimeout;
    }

    @SuppressWarnings("unused")
    public void setTimeout(Integer timeout) {
        this.mTimeout = timeout;
    }

    @SuppressWarnings("unused")
    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    @SuppressWarnings("unused")
    public void setKeepAlivePackages(Integer keepAlivePackages) {
        this.mKeepAlivePackages = keepAlivePackages;
    }

    @SuppressWarnings("unused")
    public String getColorScheme() {
        return mColorScheme;
    }

    @SuppressWarnings("unused")
    public void setColorScheme(String colorScheme) {
        this.mColorScheme = colorScheme;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        this.mCharset = charset;
    }

    @SuppressWarnings("unused")
    public Long getSshIdentityId() {
        return mSshIdentityId;
    }

    /**
     * Also used by getSshConfigDBModelWithExternalReferences to put a server id in place of the
     * local one.
     */
    public void setSshIdentityId(Long sshIdentityId) {
        this.mSshIdentityId = sshIdentityId;
    }

    @SuppressWarnings("unused")
    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    @SuppressWarnings("unused")
    public void setStartupSnippetId(Long mStartupSnippetId) {
        this.mStartupSnippetId = mStartupSnippetId;
    }

    /**
     * True whenever an identity id is set, whether local or substituted by a server id; it does
     * not check that the referenced row exists.
     */
    public boolean hasSshIdentity() {
        return mSshIdentityId != null;
    }

    @SuppressWarnings("unused")
    public boolean hasStartupSnippet() {
        return mStartupSnippetId != null;
    }

    /**
     * Treats both link ids as local ids. Each is looked up through its adapter and converted, and
     * a link whose row is not found becomes null in the result rather than failing.
     */
    public SshConfig convertToSshConfig() {
        SshIdentity sshIdentity = null;
        if (mSshIdentityId != null) {
            SshIdentityDBModel sshIdentityDBModel = SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(mSshIdentityId);
            if (sshIdentityDBModel != null) {
                sshIdentity = sshIdentityDBModel.convertToSshIdnetity();
            }
        }

        SnippetItem startUpSnippet = null;
        if (mStartupSnippetId != null) {
            SnippetDBModel snippetDBModel = SAFactory.getInstance().getSnippetDBAdapter().getItemByLocalId(mStartupSnippetId);
            if (snippetDBModel != null) {
                startUpSnippet = new SnippetItem(snippetDBModel);
            }
        }

        // Settings are passed as stored, nulls included, together with the local row id mId from
        // SyncableModel.
        return new SshConfig(mPort, mColorScheme, mFontSize, mCharset, sshIdentity, mId, startUpSnippet);
    }
}
