/*
 * Moves rows from cursors over an older data scheme into tables of a writable SQLite database.
 * Each host row is split into linked ssh_identity, ssh_config and hosts rows, and its password and
 * key id are taken from preference-backed storage and then deleted there. Port forwarding,
 * connection history, user keys and SSH keys are copied row by row, mostly as strings. Host and
 * history migration both resolve a URI id through getUriById, which rewinds the shared URI cursor
 * on every call. The public constructor opens a database helper that close later releases.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.server.auditor.ssh.client.encryption.EncryptionSharedPreferences;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.HistoryGenerator;

import java.net.URI;

import org.apache.commons.lang3.Validate;
import org.json.JSONException;

/**
 * Each migrate method reads its own cursor from the first row, so it does not matter where the
 * caller left that cursor.
 */
public class OldDataSchemeLoader {

    private final Context mContext;
    private final SQLiteDatabase mDb;
    /**
     * Its position is not kept between lookups, because getUriById rewinds it each time.
     */
    private final Cursor mUris;
    private final Cursor mHosts;
    private final Cursor mConnections;
    private final Cursor mAuthentication;
    private final Cursor mPortForwarding;
    private final Cursor mUserKeys;
    /**
     * Only the public constructor sets this, so close relies on that constructor having been used.
     */
    private SQLiteHelper mDbHelper;

    /**
     * All six cursors must be non-null. The loader opens its own writable database through a new
     * helper and owns that helper until close is called.
     */
    public OldDataSchemeLoader(Context context, Cursor uris, Cursor hosts, Cursor connections, Cursor authentication,
                               Cursor port_forwarding, Cursor user_keys) {
        Validate.notNull(context);
        Validate.notNull(uris);
        Validate.notNull(hosts);
        Validate.notNull(connections);
        Validate.notNull(authentication);
        Validate.notNull(port_forwarding);
        Validate.notNull(user_keys);

        mContext = context;
        mDbHelper = new SQLiteHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();

        mUris = uris;
        mHosts = hosts;
        mConnections = connections;
        mAuthentication = authentication;
        mPortForwarding = port_forwarding;
        mUserKeys = user_keys;
    }

    /**
     * Writes into the given database, and no helper is created. The authentication and user key
     * cursors stay null, so migrateSshKey and migrateUserKeysTable return false without writing
     * anything.
     */
    OldDataSchemeLoader(Context context, SQLiteDatabase db, Cursor uris, Cursor hosts, Cursor connections,
                        Cursor port_forwarding) {
        Validate.notNull(context);
        Validate.notNull(db);
        Validate.notNull(uris);
        Validate.notNull(hosts);
        Validate.notNull(connections);
        Validate.notNull(port_forwarding);

        mContext = context;

        mDb = db;
        mUris = uris;
        mHosts = hosts;
        mConnections = connections;
        mAuthentication = null;
        mPortForwarding = port_forwarding;
        mUserKeys = null;
    }

    public void close() {
        // Only the helper is closed. The cursors passed in are left for the caller to close.
        mDbHelper.close();
    }

    public void migrateHosts() {
        // Storage looks up passwords and key ids by the connection URI built from the old uri row.
        AuthenticationStorage storage =
                new AuthenticationStorage(new EncryptionSharedPreferences(mContext),
                        PreferenceManager.getDefaultSharedPreferences(mContext));

        // moveToFirst is false on an empty cursor, so nothing is inserted and no credentials are
        // removed.
        if (mHosts.moveToFirst()) {
            // Column indexes are looked up once before the loop, since every row of the cursor has
            // the same columns.
            int idIndex = mHosts.getColumnIndex(BaseColumns._ID);

            int hostOsIndex = mHosts.getColumnIndex("host_os");
            int aliasIndex = mHosts.getColumnIndex("alias");
            int idOnServerIndex = mHosts.getColumnIndex("id_on_server");
            int charsetIndex = mHosts.getColumnIndex("charset");
            int colorSchemaIndex = mHosts.getColumnIndex("color_schema");
            int fontSizeIndex = mHosts.getColumnIndex("font_size");
            int uriIdIndex = mHosts.getColumnIndex("uri_id");
            RealCryptor cryptor = new LocaleCryptor();

            do {
                String sshPassword;
                String sshTitle;
                Integer sshPort = null;
                Integer sshFontSize = null;
                Integer sshKeyId = null;
                ContentValues sshIdentityContentValues = new ContentValues();
                ContentValues sshConfigContentValues = new ContentValues();
                ContentValues hostsContentValues = new ContentValues();
                sshTitle = mHosts.getString(aliasIndex);

                // getUriById returns null when no URI row matches, and such a host row is skipped.
                // The continue still moves the cursor on, because the do-while condition runs
                // after it.
                URI uri = getUriById(mHosts.getLong(uriIdIndex));
                if (uri == null) {
                    continue;
                }
                // The stored password is encrypted with LocaleCryptor before it is written to
                // ssh_identity.
                sshPassword = cryptor.encrypt(storage.getPasswordByUri(uri));

                sshKeyId = storage.getKeyIdByUri(uri);

                // With no alias, the title is built from the URI, and the same title goes into
                // both ssh_identity and hosts.
                if (sshTitle == null) {
                    sshTitle = CommonUtils.makeSshTitle(uri);
                }

                sshIdentityContentValues.put("title", sshTitle);
                sshIdentityContentValues.put("username", uri.getUserInfo());
                sshIdentityContentValues.put("password", sshPassword);
                sshIdentityContentValues.put("ssh_key_id", sshKeyId);

                // The default SSH port is stored as null
                sshPort = uri.getPort();
                // For example, a URI ending in :22 stores a null port, while :2222 stores 2222.
                if (sshPort != null) {
                    if (sshPort == 22) {
                        sshPort = null;
                    }
                }

                sshConfigContentValues.put("port", sshPort);
                sshConfigContentValues.put("charset", mHosts.getString(charsetIndex));
                sshConfigContentValues.put("color_schema", mHosts.getString(colorSchemaIndex));

                // A font size of -1 means no font size was set
                sshFontSize = mHosts.getInt(fontSizeIndex);
                // For example, a stored 14 is kept, while -1 becomes a null font_size.
                if (sshFontSize != null) {
                    if (sshFontSize == -1) {
                        sshFontSize = null;
                    }
                }

                sshConfigContentValues.put("font_size", sshFontSize);

                hostsContentValues.put("address", uri.getHost());
                hostsContentValues.put("title", sshTitle);

                hostsContentValues.put("host_os", mHosts.getString(hostOsIndex));
                hostsContentValues.put("id_on_server", mHosts.getInt(idOnServerIndex));
                // The old row id is kept as the new host _ID, so rows copied later whose host_id
                // points at it still match.
                hostsContentValues.put(BaseColumns._ID, mHosts.getInt(idIndex));
                // The inserts run in this order because each row needs the id returned by the one
                // before it: ssh_config holds the identity id, and hosts holds the config id.
                long identityId = mDb.insert("ssh_identity", null, sshIdentityContentValues);
                sshConfigContentValues.put("ssh_identity_id", identityId);
                long configId = mDb.insert("ssh_config", null, sshConfigContentValues);
                hostsContentValues.put("ssh_config_id", configId);
                mDb.insert("hosts", null, hostsContentValues);
                // Credentials are removed from storage only after all three inserts for this host
                // have run.
                storage.removeKeyByUri(uri);
                storage.removePasswordByUri(uri);
            } while (mHosts.moveToNext());
        }
    }

    /**
     * Each column is read as a string and put under the same key, so _ID and host_id stay
     * unchanged and line up with the host ids kept by migrateHosts.
     */
    public void migratePortForwarding() {
        if (mPortForwarding.moveToFirst()) {
            do {
                ContentValues portForwardingContentValues = new ContentValues();
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, BaseColumns._ID,
                        portForwardingContentValues, BaseColumns._ID);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "host_id",
                        portForwardingContentValues, "host_id");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "local_port",
                        portForwardingContentValues, "local_port");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "remote_port",
                        portForwardingContentValues, "remote_port");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "bound_address",
                        portForwardingContentValues, "bound_address");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "type",
                        portForwardingContentValues, "type");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "forwarding_host",
                        portForwardingContentValues, "forwarding_host");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "id_on_server",
                        portForwardingContentValues, "id_on_server");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "status",
                        portForwardingContentValues, "status");
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, "id_on_server",
                        portForwardingContentValues, "id_on_server");

                mDb.insert("port_forwarding", null, portForwardingContentValues);
            } while (mPortForwarding.moveToNext());
        }
    }

    /**
     * Turns each connection row into a history row whose command comes from HistoryGenerator,
     * using the host, user and port of the matching URI.
     */
    public void migrateHistory() {
        if (mConnections.moveToFirst()) {
            int idIndex = mConnections.getColumnIndex(BaseColumns._ID);
            int datetimeIndex = mConnections.getColumnIndex("datetime");
            int idOnServerIndex = mConnections.getColumnIndex("id_on_server");

            do {
                String command;
                ContentValues contentValues = new ContentValues();
                // The lookup uses the connection's own _ID. When no URI row matches, the
                // connection is skipped.
                URI uri = getUriById(mConnections.getLong(idIndex));
                if (uri != null) {

                    try {
                        command = HistoryGenerator.makeSshOldHistory(uri.getHost(), uri.getUserInfo(), uri.getPort());
                    } catch (JSONException e) {
                        // Inside a do-while, continue still runs moveToNext, so a JSON failure
                        // skips only this row.
                        continue;
                    }
                    // The old connection id is reused as the history _ID, and datetime is copied
                    // into created_at.
                    contentValues.put(BaseColumns._ID, mConnections.getLong(idIndex));
                    contentValues.put("created_at", mConnections.getString(datetimeIndex));
                    contentValues.put("command", command);
                    mDb.insert("history", null, contentValues);
                }
            } while (mConnections.moveToNext());
        }
    }

    private URI getUriById(long uriId) {
        if (mUris.moveToFirst()) {
            int userNameIndex = mUris.getColumnIndex("username");
            int hostIndex = mUris.getColumnIndex("host");
            int portIndex = mUris.getColumnIndex("port");
            int idIndex = mUris.getColumnIndex(BaseColumns._ID);

            do {
                if (mUris.getLong(idIndex) == uriId) {
                    return URI.create("ssh://" + mUris.getString(userNameIndex) + "@"
                            + mUris.getString(hostIndex) + ":" + mUris.getString(portIndex));
                }
            } while (mUris.moveToNext());
        }
        return null;
    }

    /**
     * Copies title, _ID and expression from each user key row into users_keys. It returns false
     * right away when this loader was built without a user keys cursor.
     */
    public boolean migrateUserKeysTable() {
        boolean success = false;

        if (mUserKeys == null) {
            return success;
        }

        try {
            if (mUserKeys.moveToFirst()) {
                do {
                    ContentValues userKeysContentValues = new ContentValues();
                    DatabaseUtils.cursorStringToContentValues(mUserKeys, "title", userKeysContentValues,
                            "title");
                    DatabaseUtils.cursorStringToContentValues(mUserKeys, BaseColumns._ID, userKeysContentValues,
                            BaseColumns._ID);
                    DatabaseUtils.cursorStringToContentValues(mUserKeys, "expression", userKeysContentValues,
                            "expression");
                    mDb.insert("users_keys", null, userKeysContentValues);
                } while (mUserKeys.moveToNext());
            }
            // This is also reached for an empty cursor, so true means no exception occurred, not
            // that any row was written.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reads the authentication cursor from its first row and writes the key fields into ssh_key.
     * Returns true only when the loop finishes without an exception.
     */
    public boolean migrateSshKey() {
        boolean success = false;

        if (mAuthentication == null) {
            return success;
        }

        try {
            if (mAuthentication.moveToFirst()) {
                do {
                    ContentValues userKeysContentValues = new ContentValues();

                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "title", userKeysContentValues,
                            "title");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, BaseColumns._ID, userKeysContentValues,
                            BaseColumns._ID);
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "datetime", userKeysContentValues,
                            "datetime");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "privateKey", userKeysContentValues,
                            "privateKey");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "publicKey", userKeysContentValues,
                            "publicKey");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "passPhrase", userKeysContentValues,
                            "passPhrase");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "status", userKeysContentValues,
                            "status");
                    DatabaseUtils.cursorStringToContentValues(mAuthentication, "id_on_server", userKeysContentValues,
                            "id_on_server");
                    mDb.insert("ssh_key", null, userKeysContentValues);
                } while (mAuthentication.moveToNext());
            }
            // As in migrateUserKeysTable, an empty cursor also gives true.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
}
