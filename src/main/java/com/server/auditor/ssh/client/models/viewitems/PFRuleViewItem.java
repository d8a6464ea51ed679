package com.server.auditor.ssh.client.models.viewitems;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.interfaces.SAPFRule;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConfigConnection;

import java.net.URI;

/**
 * A port forwarding rule in the rules list, with the connection of its host. The id is the rule's
 * local id; active means the rule is running.
 */
public class PFRuleViewItem extends SshConfigConnection {

    private static final String DYNAMIC_RULE = "Dynamic Rule";

    private final String mOsModelType;
    private final RuleDBModel mRule;
    private final boolean mActive;

    public PFRuleViewItem(String host, String alias, String osModelType, SshConfig sshConfig,
                          RuleDBModel rule, boolean active) {
        super(host, alias, sshConfig);
        mOsModelType = osModelType;
        mRule = rule;
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * A rule always belongs to a stored host.
     */
    public boolean isInHost() {
        return true;
    }

    /**
     * The rule type, "Local Rule", "Remote Rule" or "Dynamic Rule".
     */
    public String getType() {
        return mRule.getType();
    }

    public String getOsModelType() {
        return mOsModelType;
    }

    /**
     * bound address:local port, and for a local or remote rule "-> host:remote port".
     */
    public String getDescription() {
        String bound = String.format("%s:%d", mRule.getBoundAddress(), mRule.getLocalPort());
        if (DYNAMIC_RULE.equals(mRule.getType())) {
            return bound;
        }
        return String.format("%s -> %s:%d", bound, mRule.getHost(), mRule.getRemotePort());
    }

    /**
     * A new rule model with this item's settings and local id and the given host id and sync
     * fields.
     */
    public SAPFRule getDBModel(int hostId, long idOnServer, int status) {
        RuleDBModel ruleDBModel = new RuleDBModel(hostId, mRule.getType(), mRule.getBoundAddress(),
                mRule.getLocalPort(), mRule.getHost(), mRule.getRemotePort());
        ruleDBModel.setAutoForwarding(mRule.isAutoForwarding());
        ruleDBModel.setIdInDatabase(mRule.getIdInDatabase());
        ruleDBModel.setIdOnServer(idOnServer);
        ruleDBModel.setStatus(status);
        return ruleDBModel;
    }

    /**
     * True when the rule has the same forwarding settings and this item connects to the same uri.
     */
    public boolean equals(RuleDBModel rule, URI uri) {
        return TextUtils.equals(mRule.getType(), rule.getType())
                && TextUtils.equals(mRule.getBoundAddress(), rule.getBoundAddress())
                && mRule.getLocalPort() == rule.getLocalPort()
                && TextUtils.equals(mRule.getHost(), rule.getHost())
                && mRule.getRemotePort() == rule.getRemotePort()
                && getUri() != null && getUri().equals(uri);
    }

    @Override
    public long getId() {
        return mRule.getIdInDatabase();
    }

    @Override
    public void setId(long id) {
        mRule.setIdInDatabase(id);
    }

    @Override
    public long getHostId() {
        return mRule.getHostId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHost);
        dest.writeString(mAlias);
        dest.writeString(mOsModelType);
        dest.writeValue(mSshConfig);
        dest.writeValue(mRule);
        dest.writeInt(mActive ? 1 : 0);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected PFRuleViewItem(Parcel in) {
        super(in.readString(), in.readString(), null);
        mOsModelType = in.readString();
        mSshConfig = (SshConfig) in.readValue(SshConfig.class.getClassLoader());
        mRule = (RuleDBModel) in.readValue(RuleDBModel.class.getClassLoader());
        mActive = in.readInt() == 1;
    }

    public static final Parcelable.Creator<PFRuleViewItem> CREATOR = new Parcelable.Creator<PFRuleViewItem>() {
        @Override
        public PFRuleViewItem createFromParcel(Parcel source) {
            return new PFRuleViewItem(source);
        }

        @Override
        public PFRuleViewItem[] newArray(int size) {
            return new PFRuleViewItem[size];
        }
    };
}
