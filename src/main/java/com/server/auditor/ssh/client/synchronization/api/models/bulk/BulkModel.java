/*
 * Forms the whole body of a bulk sync upload. It holds one list per synced set under its JSON
 * name, the delete sets, a full-sync flag and the last sync time. Gson serializes it, and it can
 * also travel as a Parcelable. The lists come, for example, from BulkApiAdapter.getUpdateModels
 * and are passed to the constructor in a fixed order. writeToParcel and the Parcel constructor
 * walk the fields in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;

import java.util.ArrayList;
import java.util.List;

/**
 * One bulk upload: the changed objects of every set, the deleted ids and the time of the last
 * sync ("" before the first one).
 */
public class BulkModel implements Parcelable {

    @Expose
    @SerializedName("is_full_sync")
    private boolean mIsFullSync;

    @Expose
    @SerializedName("host_set")
    private List<HostBulk> mHosts;

    @Expose
    @SerializedName("sshconfig_set")
    private List<SshConfigBulk> mSshConfigs;

    @Expose
    @SerializedName("snippet_set")
    private List<SnippetBulk> mSnippets;

    /**
     * Keys are sent under sshkeycrypt_set, a name unrelated to the field, so renaming the field
     * leaves the JSON unchanged.
     */
    @Expose
    @SerializedName("sshkeycrypt_set")
    private List<SshKeyBulk> mSshKeys;

    @Expose
    @SerializedName("group_set")
    private List<GroupBulk> mGroups;

    @Expose
    @SerializedName("tag_set")
    private List<Tag> mTags;

    @Expose
    @SerializedName("taghost_set")
    private List<TagHostBulk> mTagHosts;

    @Expose
    @SerializedName("pfrule_set")
    private List<RuleBulk> mPfRules;

    @Expose
    @SerializedName("sshidentity_set")
    private List<SshIdentityBulk> mSshIdentities;

    /**
     * A single object covers all deletions. writeParcelable only accepts a Parcelable, so
     * DeleteSet must be one.
     */
    @Expose
    @SerializedName("delete_sets")
    private DeleteSet mDeleteSet;

    /**
     * Kept as a string and sent unchanged, with no date parsing in this class.
     */
    @Expose
    @SerializedName("last_synced")
    private String mLastSynced;

    /**
     * The lists are stored as passed, without copying, so a later change to a list by the caller
     * shows up in what gets serialized.
     */
    public BulkModel(boolean isFullSync, List<HostBulk> hosts, List<SshConfigBulk> sshConfigs,
                     List<SnippetBulk> snippets, List<SshKeyBulk> sshKeys, List<GroupBulk> groups,
                     List<Tag> tags, List<TagHostBulk> tagHosts, List<RuleBulk> pfRules,
                     List<SshIdentityBulk> sshIdentities, DeleteSet deleteSet, String lastSynced) {
        mIsFullSync = isFullSync;
        mHosts = hosts;
        mSshConfigs = sshConfigs;
        mSnippets = snippets;
        mSshKeys = sshKeys;
        mGroups = groups;
        mTags = tags;
        mTagHosts = tagHosts;
        mPfRules = pfRules;
        mSshIdentities = sshIdentities;
        mDeleteSet = deleteSet;
        mLastSynced = lastSynced;
    }

    /**
     * Items come back as the classes that were written, read in writeToParcel's order.
     */
    public BulkModel(Parcel in) {
        // This class's loader is used for every list and for the DeleteSet, so every element class
        // must be loadable through it.
        ClassLoader loader = BulkModel.class.getClassLoader();
        mIsFullSync = in.readInt() != 0;
        // Each list is created before readList fills it, because readList appends to an existing
        // list. The result is an empty list wherever the writer had no items.
        mHosts = new ArrayList<HostBulk>();
        in.readList(mHosts, loader);
        mSshConfigs = new ArrayList<SshConfigBulk>();
        in.readList(mSshConfigs, loader);
        mSnippets = new ArrayList<SnippetBulk>();
        in.readList(mSnippets, loader);
        mSshKeys = new ArrayList<SshKeyBulk>();
        in.readList(mSshKeys, loader);
        mGroups = new ArrayList<GroupBulk>();
        in.readList(mGroups, loader);
        mTags = new ArrayList<Tag>();
        in.readList(mTags, loader);
        mTagHosts = new ArrayList<TagHostBulk>();
        in.readList(mTagHosts, loader);
        mPfRules = new ArrayList<RuleBulk>();
        in.readList(mPfRules, loader);
        mSshIdentities = new ArrayList<SshIdentityBulk>();
        in.readList(mSshIdentities, loader);
        // Read after the nine lists and before last_synced, exactly where writeToParcel puts it.
        mDeleteSet = in.readParcelable(loader);
        mLastSynced = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(mIsFullSync ? 1 : 0);
        // Lists are written in the order host, sshconfig, snippet, sshkey, group, tag, taghost,
        // pfrule and sshidentity. The Parcel constructor must read them back in that same order.
        dest.writeList(mHosts);
        dest.writeList(mSshConfigs);
        dest.writeList(mSnippets);
        dest.writeList(mSshKeys);
        dest.writeList(mGroups);
        dest.writeList(mTags);
        dest.writeList(mTagHosts);
        dest.writeList(mPfRules);
        dest.writeList(mSshIdentities);
        dest.writeParcelable(mDeleteSet, flags);
        dest.writeString(mLastSynced);
    }

    public static final Parcelable.Creator<BulkModel> CREATOR = new Parcelable.Creator<BulkModel>() {
        @Override
        public BulkModel createFromParcel(Parcel source) {
            return new BulkModel(source);
        }

        @Override
        public BulkModel[] newArray(int size) {
            return new BulkModel[size];
        }
    };
}
