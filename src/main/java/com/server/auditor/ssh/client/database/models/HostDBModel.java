/*
 * Holds one host row. The cursor constructor reads the text columns and the two nullable ids and
 * parses the OS column; toContentValues writes them back on top of the base columns, and the
 * parcel pair carries every field. getHostDBModelWithExternalReferences builds the form sent to
 * the server, with server ids in place of the local config and group ids. The OS text is read two
 * ways: getOsModelType gives the parsed current value and getOsName gives the old SupportedOS
 * kind.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.OsModelType;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.SupportedOS;

/**
 * A stored host: title, address, OS model type and icon, with optional ssh config and group. The
 * host_os column holds an OsModelType name; rows from before that migration hold a SupportedOS name.
 */
public class HostDBModel extends SyncableModel {

    private String mTitle;
    private String mAddress;
    private String mIcon;
    /**
     * The raw host_os text as read or parcelled. It is written back only when mOsModelType is
     * null.
     */
    private String mOsName;
    /**
     * Stays none for a host built with the three-argument constructor. The cursor constructor
     * replaces it with the parse result, which may be null.
     */
    private OsModelType mOsModelType = OsModelType.none;
    private Long mSshConfigId = null;
    private Long mGroupId = null;

    /**
     * No OS text is set, so toContentValues stores the name of OsModelType.none for a new host
     * until setmOsModelType changes it.
     */
    public HostDBModel(String title, String icon, String address) {
        mTitle = title;
        mIcon = icon;
        mAddress = address;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        int sshConfigIdIndex = cursor.getColumnIndex(Column.SSH_CONFIG_ID);
        int groupIdIndex = cursor.getColumnIndex(Column.GROUP_ID);
        mTitle = cursor.getString(cursor.getColumnIndex(Column.TITLE));
        mAddress = cursor.getString(cursor.getColumnIndex(Column.ADDRESS));
        mIcon = cursor.getString(cursor.getColumnIndex(Column.ICON));
        mOsName = cursor.getString(cursor.getColumnIndex(Column.OS_NAME));
        // A value that is an OsModelType name gives that type. An old SupportedOS name, any other
        // value or NULL gives null, which overrides the none default.
        mOsModelType = parseOsModelType(mOsName);
        if (!cursor.isNull(sshConfigIdIndex)) {
            mSshConfigId = cursor.getLong(sshConfigIdIndex);
        }
        if (!cursor.isNull(groupIdIndex)) {
            mGroupId = cursor.getLong(groupIdIndex);
        }
    }

    /**
     * Loads the row and, for sending to the server, replaces the local config and group ids with
     * their server ids where those rows have one.
     */
    public static HostDBModel getHostDBModelWithExternalReferences(Cursor cursor) {
        HostDBModel hostDBModel = new HostDBModel(cursor);
        if (hostDBModel.mSshConfigId != null) {
            // A missing config row, or one with no server id (-1), keeps the local id. Example:
            // config 4 with server id 310 becomes 310.
            SshConfigDBModel sshConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.mSshConfigId);
            if (sshConfigDBModel != null && sshConfigDBModel.mIdOnServer != -1L) {
                hostDBModel.mSshConfigId = sshConfigDBModel.mIdOnServer;
            }
        }
        if (hostDBModel.mGroupId != null) {
            // The group follows the same rule: group 7 with server id 55 is sent as 55, and an
            // unsynced group 7 is sent as 7.
            GroupDBModel groupDBModel = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(hostDBModel.mGroupId);
            if (groupDBModel != null && groupDBModel.mIdOnServer != -1L) {
                hostDBModel.mGroupId = groupDBModel.mIdOnServer;
            }
        }
        return hostDBModel;
    }

    /**
     * Null for a value that is not an OsModelType name, such as a SupportedOS name of an old row.
     */
    private static OsModelType parseOsModelType(String osName) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, which is why there is a null check before the call and a catch here.
        if (osName != null) {
            try {
                return OsModelType.valueOf(osName);
            } catch (IllegalArgumentException e) {
                // old value
            }
        }
        return null;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.TITLE, mTitle);
        contentValues.put(Column.ADDRESS, mAddress);
        contentValues.put(Column.ICON, mIcon);
        // An old row whose type was never set keeps mOsModelType null, so its original text is
        // written back unchanged and not lost. Once setmOsModelType sets a type, that name
        // replaces the old text.
        contentValues.put(Column.OS_NAME, mOsModelType != null ? mOsModelType.name() : mOsName);
        contentValues.put(Column.SSH_CONFIG_ID, mSshConfigId);
        contentValues.put(Column.GROUP_ID, mGroupId);
        return contentValues;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getIcon() {
        return mIcon;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    /**
     * With the id cleared, toContentValues stores NULL, so the host no longer uses a config and
     * hasSshConfig gives false.
     */
    public void resetSshConfigId() {
        mSshConfigId = null;
    }

    public boolean hasSshConfig() {
        return mSshConfigId != null;
    }

    public Long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(Long groupId) {
        mGroupId = groupId;
    }

    /**
     * toContentValues then stores NULL for the group column.
     */
    public void resetGroupId() {
        mGroupId = null;
    }

    public OsModelType getOsModelType() {
        return mOsModelType;
    }

    public void setmOsModelType(OsModelType osModelType) {
        mOsModelType = osModelType;
    }

    /**
     * The stored value read as an old SupportedOS name; null when it is not one.
     */
    public SupportedOS getOsName() {
        if (mOsName != null) {
            try {
                return SupportedOS.valueOf(mOsName);
            } catch (IllegalArgumentException e) {
                // not an old value
            }
        }
        return null;
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    public HostDBModel(Parcel in) {
        super(in);
        mTitle = in.readString();
        mAddress = in.readString();
        mIcon = in.readString();
        mOsName = in.readString();
        mOsModelType = (OsModelType) in.readValue(OsModelType.class.getClassLoader());
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mGroupId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeString(mAddress);
        dest.writeString(mIcon);
        dest.writeString(mOsName);
        // writeValue keeps a null type null across the parcel, so an old row still writes its
        // original text back after being passed along.
        dest.writeValue(mOsModelType);
        dest.writeValue(mSshConfigId);
        dest.writeValue(mGroupId);
    }

    public static final Parcelable.Creator<HostDBModel> CREATOR = new Parcelable.Creator<HostDBModel>() {
        @Override
        public HostDBModel createFromParcel(Parcel source) {
            return new HostDBModel(source);
        }

        @Override
        public HostDBModel[] newArray(int size) {
            return new HostDBModel[size];
        }
    };
}
