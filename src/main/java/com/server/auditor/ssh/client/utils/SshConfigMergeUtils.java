/*
 * Works out the SSH settings a host inherits from its chain of groups. getMergedSshConfig climbs
 * from a group through its parents and fills each setting from the nearest group that defines it.
 * mergeAndUpdateHostConfig then combines that result with the host's own config. All lookups go
 * through adapters from the SAFactory singleton.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;

public class SshConfigMergeUtils {

    /**
     * A field set by a nearer group is never overwritten by an ancestor. Example: a group with
     * font size 14 and no port, under a parent with port 2222 and font size 12, yields port 2222
     * and font size 14. A null id returns an empty SshConfig.
     */
    public static SshConfig getMergedSshConfig(Long groupLocalId) {
        GroupDBAdapter groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
        SshIdentityDBAdapter sshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();
        SshConfigDBAdapter sshConfigDBAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
        SnippetDBAdapter snippetDBAdapter = SAFactory.getInstance().getSnippetDBAdapter();

        SshConfig mergedSshConfig = new SshConfig();

        GroupDBModel currentGroup;

        // The walk ends at a group with no parent, or at an id that has no stored group.
        while (groupLocalId != null) {
            currentGroup = groupDBAdapter.getItemByLocalId(groupLocalId);
            if (currentGroup != null) {
                if (currentGroup.getSshConfigId() != null) {
                    SshConfigDBModel sshConfigDBModel = sshConfigDBAdapter.getItemByLocalId(currentGroup.getSshConfigId());
                    // A port of 0 counts as unset, so the next ancestor can still supply one.
                    if (mergedSshConfig.getPort() == null && sshConfigDBModel.getPort() != null && sshConfigDBModel.getPort() != 0) {
                        mergedSshConfig.setPort(sshConfigDBModel.getPort());
                    }

                    // The color scheme and charset are copied even when the group's value is null,
                    // which leaves them open for the next ancestor to fill.
                    if (mergedSshConfig.getColorScheme() == null) {
                        mergedSshConfig.setColorScheme(sshConfigDBModel.getColorScheme());
                    }

                    if (mergedSshConfig.getFontSize() == null && sshConfigDBModel.getFontSize() != null) {
                        mergedSshConfig.setFontSize(sshConfigDBModel.getFontSize());
                    }

                    if (mergedSshConfig.getCharset() == null) {
                        mergedSshConfig.setCharset(sshConfigDBModel.getCharset());
                    }

                    // The first group with an identity supplies it whole. If that identity is not
                    // visible, later groups can still fill its blank username, password or key
                    // through mergeSshIdentity.
                    if (mergedSshConfig.getSshIdentity() == null) {
                        if (sshConfigDBModel.getSshIdentityId() != null) {
                            mergedSshConfig.setSshIdentity(sshIdentityDBAdapter.getItemByLocalId(sshConfigDBModel.getSshIdentityId()).convertToSshIdnetity());
                        }
                    } else if (!mergedSshConfig.getSshIdentity().isVisible()) {
                        mergeSshIdentity(mergedSshConfig.getSshIdentity(), sshConfigDBModel);
                    }

                    if (mergedSshConfig.getStartupSnippet() == null && sshConfigDBModel.getStartupSnippetId() != null) {
                        SnippetDBModel snippetDBModel = snippetDBAdapter.getItemByLocalId(sshConfigDBModel.getStartupSnippetId());
                        // A snippet id with no stored row leaves the snippet null, so an ancestor
                        // may still provide one.
                        mergedSshConfig.setStartupSnippet(snippetDBModel != null ? new SnippetItem(snippetDBModel) : null);
                    }
                }

                groupLocalId = currentGroup.getParentGroupId();
            } else {
                groupLocalId = null;
            }
        }

        return mergedSshConfig;
    }

    /**
     * Fills only the receiver's blank fields, and only from a group identity that is itself not
     * visible; an empty string counts as blank for the username and the password.
     */
    private static void mergeSshIdentity(SshIdentity receiverSshIdentity, SshConfigDBModel group) {
        if (group != null && group.getSshIdentityId() != null) {
            SshIdentityDBAdapter sshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();
            SshIdentityDBModel groupSshIdentity = sshIdentityDBAdapter.getItemByLocalId(group.getSshIdentityId());
            if (!groupSshIdentity.isVisible()) {
                if (TextUtils.isEmpty(receiverSshIdentity.getUsername()) && !TextUtils.isEmpty(groupSshIdentity.getUsername())) {
                    receiverSshIdentity.setUsername(groupSshIdentity.getUsername());
                }

                if (TextUtils.isEmpty(receiverSshIdentity.getPassword()) && !TextUtils.isEmpty(groupSshIdentity.getPassword())) {
                    receiverSshIdentity.setPassword(groupSshIdentity.getPassword());
                }

                if (receiverSshIdentity.getSshKey() == null && groupSshIdentity.getSshKeyId() != null) {
                    receiverSshIdentity.setSshKey(SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(groupSshIdentity.getSshKeyId()));
                }
            }
        }
    }

    /**
     * Changes and returns the same host. A grouped host with its own config hands the merged
     * config to patchSshConfig, and a host without a config takes the merged one. An ungrouped
     * host without a config gets an empty SshConfig, so the host always ends up with a config.
     */
    public static Host mergeAndUpdateHostConfig(Host host) {
        SshConfig mergedSshConfig = null;
        if (host.getGroup() != null) {
            mergedSshConfig = SshConfigMergeUtils.getMergedSshConfig(host.getGroup().getIdInDatabase());
        }

        if (host.getSshConfig() != null) {
            if (mergedSshConfig != null) {
                host.getSshConfig().patchSshConfig(mergedSshConfig);
            }
        } else if (mergedSshConfig != null) {
            host.setSshConfig(mergedSshConfig);
        } else {
            host.setSshConfig(new SshConfig());
        }

        return host;
    }

}
