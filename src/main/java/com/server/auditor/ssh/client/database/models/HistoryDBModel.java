/*
 * Holds one connection-history entry as a JSON command object plus a creation timestamp. The entry
 * is read from a database cursor row or built from an SSH connection, and written back through
 * toContentValues. Setters change the shared JSON object in place, and the password is encrypted
 * before it is stored. getURI and getHostId read fields back out of that same JSON.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.interfaces.ContentValuesable;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.HistoryGenerator;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDBModel extends SyncableModel implements Parcelable, ContentValuesable {

    private long mId;
    private JSONObject mCommand;
    private String mCreatedAt = null;

    public HistoryDBModel(Cursor cursor) throws JSONException {
        super(cursor);
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        // The command column holds serialized JSON and is parsed here, so a malformed value makes
        // the constructor throw JSONException.
        setCommand(new JSONObject(cursor.getString(cursor.getColumnIndex("command"))));
    }

    public HistoryDBModel(SshConnection sshConnection) throws JSONException {
        super(-1L, null, 1);
        // The JSON command comes from HistoryGenerator; no created_at is set, so it stays null.
        setCommand(HistoryGenerator.makeSshConnection(sshConnection));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("command", mCommand.toString());
        // An unset timestamp is left out of the values instead of being written as null.
        if (mCreatedAt != null) {
            values.put("created_at", mCreatedAt);
        }

        return values;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * Splits created_at on a space, so a value "A B" yields date "A" and time "B".
     */
    public String getDate() {
        return mCreatedAt == null ? null : mCreatedAt.split(" ")[0];
    }

    public String getTime() {
        return mCreatedAt == null ? null : mCreatedAt.split(" ")[1];
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setCommand(JSONObject jsonObject) {
        mCommand = jsonObject;
    }

    public JSONObject getCommand() {
        return mCommand;
    }

    public void setFontSize(int fontSize) {
        try {
            // JSONObject.put replaces any existing font_size key, so repeated calls keep only the
            // latest value.
            mCommand.put("font_size", fontSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPassword(String password) {
        try {
            // The password passes through nullToEmptyString before encryption, and the ciphertext
            // overwrites any earlier password field.
            LocaleCryptor cryptor = new LocaleCryptor();
            mCommand.put("password",
                    cryptor.encrypt(CommonUtils.nullToEmptyString(password)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public URI getURI() {
        try {
            // Only the ssh command type builds a URI. Any other type, or a missing username, host
            // or port, falls through to null.
            switch (History.Type.valueOf(mCommand.getString("command"))) {
                case ssh:
                    return SshUtils.makeSshUri(mCommand.getString("username"),
                            mCommand.getString("host"),
                            mCommand.getInt("port"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isHostConnection() {
        return mCommand.has("host_id");
    }

    public long getHostId() {
        try {
            return mCommand.getLong("host_id");
        } catch (JSONException e) {
            // Returns -1 when host_id is absent or cannot be read as a long.
            return -1;
        }
    }
}
