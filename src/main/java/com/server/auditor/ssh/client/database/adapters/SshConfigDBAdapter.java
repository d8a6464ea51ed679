/*
 * Maps the ssh_config table through DbAdapterAbstract and builds the API form of a config from the
 * config_api view. getApiModel appends a config's local id to the view URI, reads that single row,
 * and packs its settings and its nullable identity and snippet ids into one object.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigWithForeign;

public class SshConfigDBAdapter extends DbAdapterAbstract<SshConfigDBModel> {

    private static final String TABLE = "ssh_config";
    /**
     * View name passed to getViewContentUri in getApiModel.
     */
    private static final String VIEW_API = "config_api";

    @Inject
    public SshConfigDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public SshConfigDBModel createItemFromCursor(Cursor cursor) {
        return new SshConfigDBModel(cursor);
    }

    @Override
    public SshConfigDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return SshConfigDBModel.getSshConfigDBModelWithExternalReferences(cursor);
    }

    /**
     * Returns null when the cursor is null or the view has no row for the config's local id; the
     * cursor is closed on both paths.
     */
    public SshConfigWithForeign getApiModel(SshConfigDBModel sshConfigDBModel) {
        SshConfigWithForeign result = null;
        Uri uri = ContentUris.withAppendedId(
                getViewContentUri(VIEW_API), sshConfigDBModel.getIdInDatabase());
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int sshIdentityPosition = cursor.getColumnIndex("ssh_identity_id");
            int startUpSnippetIdPosition = cursor.getColumnIndex("start_up_snippet_id");
            String colorSchema = cursor.getString(cursor.getColumnIndex("color_schema"));
            int fontSize = cursor.getInt(cursor.getColumnIndex("font_size"));
            int port = cursor.getInt(cursor.getColumnIndex("port"));
            // Flags are stored as integers: only 1 reads as true, and any other value, 0 included,
            // reads as false.
            boolean strictCheckHostKey = 1 == cursor.getInt(cursor.getColumnIndex("strict_check_host_key"));
            boolean useSshKey = 1 == cursor.getInt(cursor.getColumnIndex("use_ssh_key"));
            int timeOut = cursor.getInt(cursor.getColumnIndex("timeout"));
            int keepAlivePackages = cursor.getInt(cursor.getColumnIndex("keep_alive_packages"));
            boolean isForwardPort = 1 == cursor.getInt(cursor.getColumnIndex("is_forward_port"));
            boolean isCursorBlink = 1 == cursor.getInt(cursor.getColumnIndex("is_cursor_blink"));
            String charset = cursor.getString(cursor.getColumnIndex("charset"));

            // The identity and startup snippet ids stay null when their columns are SQL NULL, so
            // the API model can tell "none" apart from an id.
            Long identityId = !cursor.isNull(sshIdentityPosition) ? cursor.getLong(sshIdentityPosition) : null;
            Long startUpSnippetIdPositionId = !cursor.isNull(startUpSnippetIdPosition) ? cursor.getLong(startUpSnippetIdPosition) : null;
            // The arguments are positional, and the order differs from the order the values are
            // read (keep-alive comes after forwarding). Keep the order in line with the
            // constructor.
            result = new SshConfigWithForeign(colorSchema, port, fontSize,
                    strictCheckHostKey, useSshKey, timeOut, isForwardPort, keepAlivePackages,
                    charset, isCursorBlink, identityId, startUpSnippetIdPositionId);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
