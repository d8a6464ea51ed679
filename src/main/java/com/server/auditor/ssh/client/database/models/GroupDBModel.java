/*
 * Holds one group row. The cursor constructor reads the title and the two nullable ids,
 * toContentValues writes them back on top of the base columns, and the parcel constructor and
 * writeToParcel carry every field. getGroupDBModelWithExternalReferences builds the form sent to
 * the server by swapping local ids for server ids, looked up through adapters from SAFactory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.SshConfig;

/**
 * A group of hosts, with an optional ssh config and an optional parent group (null at the root).
 * The config object, the parent object and the nested host count are not stored.
 */
public class GroupDBModel extends SyncableModel {

    private String mTitle;
    /**
     * Null means no config. The cursor constructor leaves it null for a NULL column, and
     * toContentValues writes that null back.
     */
    private Long mSshConfigId = null;
    /**
     * Null for a root group. A value is a local id, except in a model from
     * getGroupDBModelWithExternalReferences, where it may be a server id.
     */
    private Long mParentGroupId = null;

    private SshConfig mSshConfig;
    private GroupDBModel mParentGroupDBModel;
    private int mCountAllNestedHosts;

    public GroupDBModel(String title) {
        mTitle = title;
    }

    /**
     * Only the objects are set here. mSshConfigId and mParentGroupId stay null until their setters
     * are called, so toContentValues would store a root group with no config.
     */
    public GroupDBModel(String title, SshConfig sshConfig, GroupDBModel parentGroup) {
        mTitle = title;
        mSshConfig = sshConfig;
        mParentGroupDBModel = parentGroup;
    }

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        int sshConfigIdIndex = cursor.getColumnIndex(Column.SSH_CONFIG_ID);
        int parentGroupIdIndex = cursor.getColumnIndex(Column.PARENT_GROUP_ID);
        mTitle = cursor.getString(cursor.getColumnIndex(Column.TITLE));
        // getLong cannot give null, so the NULL column is tested with isNull first to keep the id
        // null.
        if (!cursor.isNull(sshConfigIdIndex)) {
            mSshConfigId = cursor.getLong(sshConfigIdIndex);
        }
        if (!cursor.isNull(parentGroupIdIndex)) {
            mParentGroupId = cursor.getLong(parentGroupIdIndex);
        }
    }

    /**
     * Loads the row and, for sending to the server, replaces the local config and parent ids with
     * their server ids where those rows have one.
     */
    public static GroupDBModel getGroupDBModelWithExternalReferences(Cursor cursor) {
        GroupDBModel groupDBModel = new GroupDBModel(cursor);
        // When the config row is missing or has no server id (-1), the local id is kept. Example:
        // config local id 4 with server id 310 becomes 310, while an unsynced config 4 stays 4.
        if (groupDBModel.mSshConfigId != null) {
            SshConfigDBModel sshConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(groupDBModel.mSshConfigId);
            if (sshConfigDBModel != null && sshConfigDBModel.mIdOnServer != -1L) {
                groupDBModel.mSshConfigId = sshConfigDBModel.mIdOnServer;
            }
        }
        if (groupDBModel.mParentGroupId != null) {
            // The parent is loaded only to read its server id; its own references are not
            // resolved.
            GroupDBModel parent = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupDBModel.mParentGroupId);
            if (parent != null && parent.mIdOnServer != -1L) {
                groupDBModel.mParentGroupId = parent.mIdOnServer;
            }
        }
        return groupDBModel;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.TITLE, mTitle);
        contentValues.put(Column.SSH_CONFIG_ID, mSshConfigId);
        contentValues.put(Column.PARENT_GROUP_ID, mParentGroupId);
        return contentValues;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public Long getParentGroupId() {
        return mParentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        mParentGroupId = parentGroupId;
    }

    public SshConfig getSshConfig() {
        return mSshConfig;
    }

    public void setSshConfig(SshConfig sshConfig) {
        mSshConfig = sshConfig;
    }

    public GroupDBModel getParentGroupDBModel() {
        return mParentGroupDBModel;
    }

    public int getCountAllNestedHosts() {
        return mCountAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        mCountAllNestedHosts = countAllNestedHosts;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    public GroupDBModel(Parcel in) {
        super(in);
        mTitle = in.readString();
        // readValue pairs with writeValue, which keeps a null Long distinct from a number.
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mParentGroupId = (Long) in.readValue(Long.class.getClassLoader());
        mSshConfig = (SshConfig) in.readValue(SshConfig.class.getClassLoader());
        // readValue rebuilds the parent through this same constructor, so a whole chain of parents
        // is carried, each nested one level deeper.
        mParentGroupDBModel = (GroupDBModel) in.readValue(GroupDBModel.class.getClassLoader());
        mCountAllNestedHosts = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeValue(mSshConfigId);
        dest.writeValue(mParentGroupId);
        dest.writeValue(mSshConfig);
        dest.writeValue(mParentGroupDBModel);
        dest.writeInt(mCountAllNestedHosts);
    }

    /**
     * Parcelable needs this static CREATOR field; createFromParcel goes through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<GroupDBModel> CREATOR = new Parcelable.Creator<GroupDBModel>() {
        @Override
        public GroupDBModel createFromParcel(Parcel source) {
            return new GroupDBModel(source);
        }

        @Override
        public GroupDBModel[] newArray(int size) {
            return new GroupDBModel[size];
        }
    };
}
