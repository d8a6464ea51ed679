/*
 * One-off database upgrade steps. prepareDataMigration resets group statuses and runs at most once
 * per install, guarded by a preference flag. The cursor-based methods each walk every row of a
 * cursor the caller supplies and rewrite rows through the given SQLiteDatabase, matched by _id.
 * None of them closes its input cursor, so the caller keeps ownership of it.
 */
package com.server.auditor.ssh.client.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.OsModelType;
import com.server.auditor.ssh.client.utils.log.Logger;

public class MigrationUtils {

    private static final String TAG = "Migration Utils";

    /**
     * Preference key recording that the group status reset has run, so it is not repeated.
     */
    private static final String KEY_ALREADY_MIGRATED = "com.server.auditor.ssh.client.utils.MigrationUtils.already_migrated";

    /**
     * Does nothing while the stored API key is empty, and leaves the flag unset then, so the reset
     * can run on a later call once a key exists.
     */
    public static void prepareDataMigration(Context context) {
        Log.i(TAG, "Groups migration");
        if (!ServerAuditorStorage.getInstance().isEmptyApiKey()) {
            Log.i(TAG, "Groups migration");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isAlreadyMigrated = preferences.getBoolean(KEY_ALREADY_MIGRATED, false);
            if (!isAlreadyMigrated) {
                // Passes the condition text status != 2 and the value 1 to the group adapter's
                // setStatus.
                SAFactory.getInstance().getGroupDBAdapter().setStatus(String
                                .format("%s != %s",
                                        "status", 2),
                        1);

                // commit writes synchronously, so the flag is stored before this method returns.
                preferences.edit().putBoolean(KEY_ALREADY_MIGRATED, true).commit();
            }
        }
    }

    public static void migrateOsModelTypeData(Cursor hostsCursor, SQLiteDatabase db) {
        Log.i(TAG, "Host's OS model migration");

        // moveToFirst returns false for an empty cursor, which skips the loop; the do-while
        // otherwise visits each row once.
        if (hostsCursor.moveToFirst()) {
            do {
                HostDBModel dbModel = new HostDBModel(hostsCursor);
                if (dbModel.getOsName() != null) {
                    dbModel.setmOsModelType(dbModel.getOsName().getOsModelType());
                } else {
                    dbModel.setmOsModelType(OsModelType.none);
                }

                // Status 1 is written on every migrated row, the same value the other migrations
                // here set on the rows they change.
                dbModel.setStatus(1);

                // Rewrites the whole row from the model's content values; a model with id 7 gives
                // the where clause _id = 7.
                db.update(
                        "hosts",
                        dbModel.toContentValues(),
                        String.format("%s = %s",
                                "_id",
                                dbModel.getIdInDatabase()),
                        null);
            } while (hostsCursor.moveToNext());
        }
    }

    /**
     * Replaces a stored ssh_key_id of 0 with NULL and sets status to 1; rows with NULL or any
     * other key id are left alone. Example: a row with _id 5 and ssh_key_id 0 becomes ssh_key_id
     * NULL and status 1.
     */
    public static void migrateIdentitiesForRemoveZeroSshKeyId(Cursor sshIdentitiesCursor, SQLiteDatabase db) {
        Log.i(TAG, "migrateIdentitiesForRemoveZeroSshKeyId");

        if (sshIdentitiesCursor.moveToFirst()) {
            do {
                SshIdentityDBModel sshIdentityDBModel = new SshIdentityDBModel();

                int _idIndex = sshIdentitiesCursor.getColumnIndex("_id");
                int sshKeyIdIndex = sshIdentitiesCursor.getColumnIndex("ssh_key_id");

                sshIdentityDBModel.setIdInDatabase(sshIdentitiesCursor.getLong(_idIndex));

                // The key id is read only when the column is not NULL, so a NULL column is never
                // read as a number and cannot match the zero check below.
                if (!sshIdentitiesCursor.isNull(sshKeyIdIndex)) {
                    long sshKeyId = sshIdentitiesCursor.getLong(sshKeyIdIndex);
                    sshIdentityDBModel.setSshKeyId(sshKeyId);
                }

                if (sshIdentityDBModel.getSshKeyId() != null && sshIdentityDBModel.getSshKeyId() == 0) {
                    ContentValues sshIdentityContentValue = new ContentValues();
                    sshIdentityContentValue.put("status", 1);
                    sshIdentityContentValue.putNull("ssh_key_id");

                    db.update(
                            "ssh_identity",
                            sshIdentityContentValue,
                            String.format("%s = %s",
                                    "_id",
                                    sshIdentityDBModel.getIdInDatabase()),
                            null);
                }

            } while (sshIdentitiesCursor.moveToNext());
        }
    }

    /**
     * Copies every ssh_config row into a new row where a font size or port of 0 is left unset,
     * then points each host and group that referenced the old _id at the new row. Example: a
     * config with _id 3 and port 0 is inserted again with no port, say as _id 9, and hosts and
     * group_t rows with ssh_config_id 3 are updated to 9. The old row stays in the table.
     */
    public static void migrateSshConfigForImproveDefaultValues(Cursor sshConfigCursor, SQLiteDatabase db) {
        Logger.i(TAG, "migrateSshConfigForImproveDefaultValues");

        if (sshConfigCursor.moveToFirst()) {
            do {
                SshConfigDBModel sshConfigDBModel = new SshConfigDBModel();

                int _idIndex = sshConfigCursor.getColumnIndex("_id");
                int idOnServerIndex = sshConfigCursor.getColumnIndex("id_on_server");
                int updateDateIndex = sshConfigCursor.getColumnIndex("updated_at");
                int sshIdentityIdIndex = sshConfigCursor.getColumnIndex("ssh_identity_id");

                int snippetIdIndex = sshConfigCursor.getColumnIndex("start_up_snippet_id");

                sshConfigDBModel.setIdInDatabase(sshConfigCursor.getLong(_idIndex));
                // The identifiers and the update time carry over unchanged; only the nullable and
                // zero-valued fields below are handled specially.
                sshConfigDBModel.setIdOnServer(sshConfigCursor.getLong(idOnServerIndex));
                sshConfigDBModel.setUpdatedAtTime(sshConfigCursor.getString(updateDateIndex));

                if (!sshConfigCursor.isNull(sshIdentityIdIndex)) {
                    sshConfigDBModel.setSshIdentityId(sshConfigCursor.getLong(sshIdentityIdIndex));
                }

                if (!sshConfigCursor.isNull(snippetIdIndex)) {
                    sshConfigDBModel.setStartupSnippetId(sshConfigCursor.getLong(snippetIdIndex));
                }

                int fontSizeIndex = sshConfigCursor.getColumnIndex("font_size");
                if (!sshConfigCursor.isNull(fontSizeIndex)) {
                    int fontSize = sshConfigCursor.getInt(fontSizeIndex);
                    // 0 counts as no value, so the new row leaves the font size unset instead of
                    // storing 0; the port below follows the same rule.
                    if (fontSize != 0) {
                        sshConfigDBModel.setFontSize(fontSize);
                    }
                }

                int portIndex = sshConfigCursor.getColumnIndex("port");
                if (!sshConfigCursor.isNull(portIndex)) {
                    int port = sshConfigCursor.getInt(portIndex);
                    if (port != 0) {
                        sshConfigDBModel.setPort(port);
                    }
                }

                int colorSchemeIndex = sshConfigCursor.getColumnIndex("color_schema");
                // The color scheme and charset are copied exactly as read, including NULL.
                String colorSchemeValue = sshConfigCursor.getString(colorSchemeIndex);
                sshConfigDBModel.setColorScheme(colorSchemeValue);

                int charsetIndex = sshConfigCursor.getColumnIndex("charset");
                String charsetValue = sshConfigCursor.getString(charsetIndex);
                sshConfigDBModel.setCharset(charsetValue);

                long newSShConfigId = db.insert("ssh_config", null, sshConfigDBModel.toContentValues());

                // Hosts are found by the old config id, and each one is then updated separately by
                // its own _id.
                Cursor hostsCursor = db.query("hosts", null, String.format("%s = %s", "ssh_config_id", sshConfigDBModel.getIdInDatabase()), null, null, null, null, null);

                if (hostsCursor.moveToFirst()) {
                    do {
                        int hostIdIndex = hostsCursor.getColumnIndex("_id");
                        int hostId = hostsCursor.getInt(hostIdIndex);

                        ContentValues hostContentValues = new ContentValues();
                        hostContentValues.put("ssh_config_id", newSShConfigId);
                        db.update("hosts", hostContentValues, String.format("%s = %s", "_id", hostId), null);
                    } while (hostsCursor.moveToNext());
                }

                // This cursor is opened in this method, so it is closed here, unlike the input
                // cursor.
                hostsCursor.close();

                Cursor groupsCursor = db.query("group_t", null, String.format("%s = %s", "ssh_config_id", sshConfigDBModel.getIdInDatabase()), null, null, null, null, null);

                if (groupsCursor.moveToFirst()) {
                    do {
                        int groupIdIndex = groupsCursor.getColumnIndex("_id");
                        int groupId = groupsCursor.getInt(groupIdIndex);

                        ContentValues groupContentValues = new ContentValues();
                        groupContentValues.put("ssh_config_id", newSShConfigId);
                        db.update("group_t", groupContentValues, String.format("%s = %s", "_id", groupId), null);
                    } while (groupsCursor.moveToNext());
                }

                // Closed here for the same reason as the hosts cursor.
                groupsCursor.close();

            } while (sshConfigCursor.moveToNext());
        }
    }

    /**
     * Passes each stored color_schema value through TerminalColorSchemes.convertApiColorSchemeToDB
     * and writes the result back to the same row by _id. No rows are filtered out, so every config
     * row in the cursor is rewritten.
     */
    public static void migrateColorSchemeToLowerCase(Cursor sshConfigCursor, SQLiteDatabase db) {
        Logger.i(TAG, "migrateColorSchemeToLowerCase()");

        if (sshConfigCursor.moveToFirst()) {
            do {
                int _idIndex = sshConfigCursor.getColumnIndex("_id");
                long localId = sshConfigCursor.getLong(_idIndex);

                int colorSchemeIndex = sshConfigCursor.getColumnIndex("color_schema");
                String colorSchemeValue = sshConfigCursor.getString(colorSchemeIndex);

                ContentValues values = new ContentValues();
                values.put("color_schema", TerminalColorSchemes.convertApiColorSchemeToDB(colorSchemeValue));
                db.update("ssh_config", values, String.format("%s = %s", "_id", localId), null);
            } while (sshConfigCursor.moveToNext());
        }
    }
}
