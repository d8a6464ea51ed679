/*
 * Carries the server ids of removed objects for each synced object set, with each list mapped by
 * Gson to the server's set name. One instance goes out with an upload, and another arrives inside
 * a BulkModelFullData. Parcelling writes the nine lists in a fixed order, and the Parcel
 * constructor reads them back through readIds.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Server ids of deleted objects, one list per set: sent with an upload, and received with every
 * bulk response.
 */
public class DeleteSet implements Parcelable {

    @Expose
    @SerializedName("sshkeycrypt_set")
    public List<Long> sshKeys;

    @Expose
    @SerializedName("taghost_set")
    public List<Long> tagHosts;

    @Expose
    @SerializedName("sshidentity_set")
    public List<Long> sshIdentities;

    @Expose
    @SerializedName("host_set")
    public List<Long> hosts;

    @Expose
    @SerializedName("sshconfig_set")
    public List<Long> sshConfigs;

    @Expose
    @SerializedName("snippet_set")
    public List<Long> snippets;

    @Expose
    @SerializedName("pfrule_set")
    public List<Long> pfRules;

    @Expose
    @SerializedName("group_set")
    public List<Long> groups;

    @Expose
    @SerializedName("tag_set")
    public List<Long> tags;

    /**
     * For Gson; a set missing from the JSON leaves its list null.
     */
    public DeleteSet() {
    }

    /**
     * Parameters follow the parcel order, not the order of the JSON names, so tag hosts come
     * second; callers must pass lists by position with care.
     */
    public DeleteSet(List<Long> sshKeys, List<Long> tagHosts, List<Long> sshIdentities, List<Long> hosts,
                     List<Long> sshConfigs, List<Long> snippets, List<Long> pfRules, List<Long> groups,
                     List<Long> tags) {
        this.sshKeys = sshKeys;
        this.tagHosts = tagHosts;
        this.sshIdentities = sshIdentities;
        this.hosts = hosts;
        this.sshConfigs = sshConfigs;
        this.snippets = snippets;
        this.pfRules = pfRules;
        this.groups = groups;
        this.tags = tags;
    }

    /**
     * Lists are read in the order writeToParcel writes them.
     */
    public DeleteSet(Parcel in) {
        // Every list is non-null after unparcelling, because readIds always starts from a new
        // empty list.
        sshKeys = readIds(in);
        tagHosts = readIds(in);
        sshIdentities = readIds(in);
        hosts = readIds(in);
        sshConfigs = readIds(in);
        snippets = readIds(in);
        pfRules = readIds(in);
        groups = readIds(in);
        tags = readIds(in);
    }

    private static List<Long> readIds(Parcel in) {
        // readList appends to the list it is given, so each set gets a fresh list and ids never
        // mix; a null list written by writeList reads back as [], so null hosts become [].
        List<Long> ids = new ArrayList<Long>();
        in.readList(ids, Long.class.getClassLoader());
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must follow the same order as the Parcel constructor, tag hosts second and tags last.
        dest.writeList(sshKeys);
        dest.writeList(tagHosts);
        dest.writeList(sshIdentities);
        dest.writeList(hosts);
        dest.writeList(sshConfigs);
        dest.writeList(snippets);
        dest.writeList(pfRules);
        dest.writeList(groups);
        dest.writeList(tags);
    }

    public static final Parcelable.Creator<DeleteSet> CREATOR = new Parcelable.Creator<DeleteSet>() {
        @Override
        public DeleteSet createFromParcel(Parcel source) {
            return new DeleteSet(source);
        }

        @Override
        public DeleteSet[] newArray(int size) {
            return new DeleteSet[size];
        }
    };
}
