/*
 * Holds the body of a bulk sync response as Gson fills it from JSON: one list per synced object
 * set, keyed by the server's set names, the server time under "now", and a DeleteSet of removed
 * ids. Being Parcelable, a parsed response can be passed between Android components. The Parcel
 * constructor and writeToParcel must keep the same field order, because a Parcel carries no field
 * names. The delete block travels as a nested Parcelable through DeleteSet's own CREATOR.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.identity.SshIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;

import java.util.ArrayList;
import java.util.List;

/**
 * A bulk response: the server time, the objects of every set changed since the given time (or all
 * of them), and the ids deleted in that span.
 */
public class BulkModelFullData implements Parcelable {

    /**
     * Kept as the raw string the server sends; nothing here parses or checks it.
     */
    @Expose
    @SerializedName("now")
    public String lastSync;

    @Expose
    @SerializedName("sshkeycrypt_set")
    public List<SshKeyFullData> sshKeys;

    @Expose
    @SerializedName("sshidentity_set")
    public List<SshIdentityFullData> sshIdentities;

    @Expose
    @SerializedName("sshconfig_set")
    public List<SshConfigFullData> sshConfigs;

    @Expose
    @SerializedName("group_set")
    public List<GroupFullData> groups;

    @Expose
    @SerializedName("host_set")
    public List<HostFullData> hosts;

    @Expose
    @SerializedName("pfrule_set")
    public List<RuleFullData> pfRules;

    @Expose
    @SerializedName("tag_set")
    public List<TagFullData> tags;

    @Expose
    @SerializedName("taghost_set")
    public List<TagHostFullData> tagHosts;

    @Expose
    @SerializedName("snippet_set")
    public List<SnippetFullData> snippets;

    @Expose
    @SerializedName("delete_sets")
    public DeleteSet deleteSet;

    /**
     * Used by Gson, which then sets each exposed field; a set absent from the JSON stays null.
     */
    public BulkModelFullData() {
    }

    /**
     * Lists are read in the order writeToParcel writes them.
     */
    public BulkModelFullData(Parcel in) {
        // readList needs a loader to rebuild each element that writeList wrote, so one loader
        // serves all nine lists.
        ClassLoader loader = BulkModelFullData.class.getClassLoader();
        lastSync = in.readString();
        // Each list is created empty before readList fills it, so after unparcelling no list is
        // null; a list that was null when written reads back empty.
        sshKeys = new ArrayList<SshKeyFullData>();
        in.readList(sshKeys, loader);
        sshIdentities = new ArrayList<SshIdentityFullData>();
        in.readList(sshIdentities, loader);
        sshConfigs = new ArrayList<SshConfigFullData>();
        in.readList(sshConfigs, loader);
        groups = new ArrayList<GroupFullData>();
        in.readList(groups, loader);
        hosts = new ArrayList<HostFullData>();
        in.readList(hosts, loader);
        pfRules = new ArrayList<RuleFullData>();
        in.readList(pfRules, loader);
        tags = new ArrayList<TagFullData>();
        in.readList(tags, loader);
        tagHosts = new ArrayList<TagHostFullData>();
        in.readList(tagHosts, loader);
        snippets = new ArrayList<SnippetFullData>();
        in.readList(snippets, loader);
        // Null when no delete block was written, because writeParcelable records a null marker
        // that readParcelable turns back into null.
        deleteSet = in.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly; moving one write without moving its
        // read shifts every later field.
        dest.writeString(lastSync);
        // writeList writes each element with a type tag, so readList can rebuild the right class
        // for it.
        dest.writeList(sshKeys);
        dest.writeList(sshIdentities);
        dest.writeList(sshConfigs);
        dest.writeList(groups);
        dest.writeList(hosts);
        dest.writeList(pfRules);
        dest.writeList(tags);
        dest.writeList(tagHosts);
        dest.writeList(snippets);
        // The flags are passed on so DeleteSet writes itself under the same write context.
        dest.writeParcelable(deleteSet, flags);
    }

    /**
     * Android finds this field by name to rebuild the object, e.g. when it is read from an Intent
     * extra or through readParcelable.
     */
    public static final Parcelable.Creator<BulkModelFullData> CREATOR = new Parcelable.Creator<BulkModelFullData>() {
        @Override
        public BulkModelFullData createFromParcel(Parcel source) {
            return new BulkModelFullData(source);
        }

        @Override
        public BulkModelFullData[] newArray(int size) {
            return new BulkModelFullData[size];
        }
    };
}
