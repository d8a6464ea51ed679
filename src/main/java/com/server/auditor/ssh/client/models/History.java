/*
 * Represents a saved SSH connection entry whose settings live in a JSON command object, which the
 * SshConnection getters read on each call. The password in that JSON is kept encrypted through a
 * shared static cryptor and is decrypted on read. The SSH key is stored only as a local database
 * id, which getSshKey resolves through the app's key adapter. Parceling carries the type, the JSON
 * text, the creation time and the id. mLastId and mInHost are not written, so after a restore they
 * start as an empty list and false.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class History implements Parcelable, SshConnection {

    /**
     * The ordinal is what goes into the parcel, so reordering these constants changes how existing
     * parcels are read back.
     */
    public enum Type {
        ssh
    }

    private static RealCryptor sCryptor = new LocaleCryptor();

    private final Type mType;

    private final JSONObject mCommand;

    private final String mCreatedAt;

    private long mId = 0L;

    /**
     * Ids appended through addLastId; getLastId returns the newest of them, or mId when there are
     * none.
     */
    private List<Long> mLastId = new ArrayList<>();
    private boolean mInHost;

    /**
     * Reads in the same order writeToParcel writes: type ordinal, JSON text, creation time, id. A
     * JSONException while parsing is swallowed, which leaves mCommand null.
     */
    History(Parcel in) {
        this.mType = Type.values()[in.readInt()];
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(in.readString());
        } catch (JSONException e) {/*ignore*/}
        this.mCommand = jsonObject;
        this.mCreatedAt = in.readString();
        this.mId = in.readLong();
    }

    public History(Type type, JSONObject command, String createdAt, long id){
        mType = type;
        mCommand = command;
        mCreatedAt = createdAt;
        mId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType.ordinal());
        dest.writeString(this.mCommand.toString());
        dest.writeString(this.mCreatedAt);
        dest.writeLong(this.mId);
    }

    public static final Parcelable.Creator<History> CREATOR = new HistoryCreator();

    public JSONObject getCommand() {
        return mCommand;
    }

    public Type getType() {
        return mType;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String getAlias() {
        String alias = null;
        try {
            alias = mCommand.getString("title");
        } catch (JSONException e) { /*ignore*/ }

        return alias;
    }

    @Override
    public String getHeaderText() {
        return null;
    }

    /**
     * A missing or non-string color_scheme falls back to the global default scheme name.
     */
    @Override
    public String getColorScheme() {
        String colorScheme;
        try {
            colorScheme = mCommand.getString("color_scheme");
        } catch (JSONException e){
            colorScheme = TerminalColorSchemes.getDefaultColorSchemeNameGlobal();
        }
        return colorScheme;
    }

    /**
     * Returns null when font_size is absent or not numeric, leaving the choice of size to the
     * caller.
     */
    @Override
    public Integer getFontSize() {
        Integer fontSize = null;
        try {
            fontSize = mCommand.getInt("font_size");
        } catch (JSONException e){ /*ignore*/ }
        return fontSize;
    }

    /**
     * Overload of the SshConnection method, not Object.equals. It compares the host, the URI built
     * from user, host and port, and the Authentication rebuilt from password and key. getHost
     * throws when host is missing, so this side needs that key.
     */
    @Override
    public boolean equals(SshConnection sshConnection) {
        return getHost().equals(sshConnection.getHost()) && getUri().equals(sshConnection.getUri())
                && getAuthentication().equals(sshConnection.getAuthentication());
    }

    @Override
    public URI getUri() {
        return SshUtils.makeSshUri(getUser(), getHost(), getPort());
    }

    /**
     * Unlike the optional fields, host and username are required: a missing key surfaces as a
     * RuntimeException.
     */
    @Override
    public String getHost() {
        String host;
        try {
            host = mCommand.getString("host");
        } catch (JSONException e){
            throw new RuntimeException(e);
        }
        return host;
    }

    @Override
    public String getUser() {
        String user;
        try {
            user  = mCommand.getString("username");
        } catch (JSONException e){
            throw new RuntimeException(e);
        }
        return user;
    }

    /**
     * A missing port yields null rather than an exception, so getUri then receives a null port.
     */
    @Override
    public Integer getPort() {
        Integer port;
        try {
            port = mCommand.getInt("port");
        } catch (JSONException e){
            e.printStackTrace();
            port = null;
        }
        return port;
    }

    /**
     * Defaults to UTF-8 when charset is absent.
     */
    @Override
    public String getCharset() {
        String charset = "UTF-8";
        try {
            charset = mCommand.getString("charset");
        } catch (JSONException e) {/*ignore*/}

        return charset;
    }

    /**
     * Decrypts the stored value and returns null when the JSON has no password key.
     */
    @Override
    public String getPassword() {
        String encrypt = null;
        try {
            encrypt = sCryptor.decrypt(mCommand.getString("password"));
        } catch (JSONException e) { /*ignore*/ }

        return encrypt;
    }

    /**
     * A null password is encrypted as an empty string, so null and empty input are stored the same
     * way.
     */
    @Override
    public void setPassword(String password) {
        try {
            mCommand.put("password", sCryptor.encrypt(CommonUtils.nullToEmptyString(password)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the key's database id is kept. Passing null removes the entry, so getSshKey then
     * reports no key.
     */
    @Override
    public void setSshKey(SshKeyDBModel key) {
        try {
            if (key != null) {
                mCommand.put("ssh_key_id", key.getIdInDatabase());
            } else {
                mCommand.remove("ssh_key_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SshKeyDBModel getSshKey() {
        // optLong gives 0 when ssh_key_id is absent, and 0 is treated as no key. Any other value
        // is looked up by local id on every call.
        long id = mCommand.optLong("ssh_key_id");
        return id == 0 ? null : SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(id);
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    /**
     * Builds a new object on each call, so its type comes from checkType applied to the current
     * decrypted password and looked-up key.
     */
    @Override
    public Authentication getAuthentication() {
        return new Authentication(getPassword(), getSshKey());
    }

    public void addLastId(long lastId) {
        mLastId.add(lastId);
    }

    public List<Long> getLastIds() {
        return mLastId;
    }

    /**
     * Example: mId 5 with recorded ids 7 and 9 returns 9; with none recorded it returns 5.
     */
    public long getLastId() {
        if (mLastId.size() == 0) {
            return mId;
        }

        return mLastId.get(mLastId.size() -1);
    }

    public boolean isInHost() {
        return mInHost;
    }

    public void setInHost(boolean inHost) {
        mInHost = inHost;
    }

    /**
     * True whenever the JSON carries host_id, the same key getHostId reads.
     */
    public boolean isHostHistory() {
        return mCommand.has("host_id");
    }

    @Override
    public long getHostId() {
        // -1 is kept when host_id is missing or not a number, matching the interface's contract.
        long localId = -1l;
        try {
            localId = mCommand.getLong("host_id");
        } catch (JSONException e) {
            /* ignore */
        }
        return localId;
    }

    @Override
    public SshConfig getSshConfig() {
        return null;
    }
}
