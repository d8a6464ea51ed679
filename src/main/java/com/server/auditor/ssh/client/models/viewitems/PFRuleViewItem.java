package com.server.auditor.ssh.client.models.viewitems;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.interfaces.SAPFRule;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;

/**
 * A port forwarding rule in the rules list, with the connection of its host. The id is the rule's
 * local id; active means the rule is running.
 */
public class PFRuleViewItem implements SshConnection {

    private static final String DYNAMIC_RULE = "Dynamic Rule";

    private final String mHost;
    private final String mAlias;
    private final String mOsModelType;
    private SshConfig mSshConfig;
    private final RuleDBModel mRule;
    private final boolean mActive;

    public PFRuleViewItem(String host, String alias, String osModelType, SshConfig sshConfig,
                          RuleDBModel rule, boolean active) {
        mHost = host;
        mAlias = alias;
        mOsModelType = osModelType;
        mSshConfig = sshConfig;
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
    public String getAlias() {
        return mAlias;
    }

    @Override
    public String getHeaderText() {
        if (!TextUtils.isEmpty(mAlias)) {
            return mAlias;
        }
        return CommonUtils.makeSshTitle(mHost, getUser(), getPort());
    }

    @Override
    public String getColorScheme() {
        return mSshConfig == null ? null : mSshConfig.getColorScheme();
    }

    @Override
    public Integer getFontSize() {
        return mSshConfig == null ? null : mSshConfig.getFontSize();
    }

    @Override
    public boolean equals(SshConnection sshConnection) {
        return getHost().equals(sshConnection.getHost()) && getUri().equals(sshConnection.getUri())
                && getAuthentication().equals(sshConnection.getAuthentication());
    }

    @Override
    public URI getUri() {
        return SshUtils.makeSshUri(getUser(), getHost(), getPort());
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public String getUser() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getUsername();
    }

    @Override
    public Integer getPort() {
        return mSshConfig == null ? null : mSshConfig.getPort();
    }

    @Override
    public String getCharset() {
        return mSshConfig == null ? null : mSshConfig.getCharset();
    }

    @Override
    public Authentication getAuthentication() {
        return new Authentication(getPassword(), getSshKey());
    }

    @Override
    public String getPassword() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getPassword();
    }

    @Override
    public void setPassword(String password) {
        getOrCreateSshIdentity().setPassword(password);
    }

    @Override
    public void setSshKey(SshKeyDBModel key) {
        getOrCreateSshIdentity().setSshKey(key);
    }

    @Override
    public SshKeyDBModel getSshKey() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getSshKey();
    }

    @Override
    public long getHostId() {
        return mRule.getHostId();
    }

    @Override
    public SshConfig getSshConfig() {
        return mSshConfig;
    }

    private SshIdentity getSshIdentity() {
        return mSshConfig == null ? null : mSshConfig.getSshIdentity();
    }

    private SshIdentity getOrCreateSshIdentity() {
        if (mSshConfig == null) {
            mSshConfig = new SshConfig();
        }
        if (mSshConfig.getSshIdentity() == null) {
            mSshConfig.setSshIdentity(new SshIdentity(null, null, null, false));
        }
        return mSshConfig.getSshIdentity();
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
        mHost = in.readString();
        mAlias = in.readString();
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
