/*
 * Binds an editing form inherited from the base class to an existing SSH host, and reads the form
 * back into a host object. Each time the fragment starts, fill copies the connection's fields into
 * the form. It uses mSshConnection if that is set and mHost otherwise, and loads the host's tags
 * and parent group from the database adapters. getEditedHost then builds a Host from the form,
 * updating the existing config and identity in place when a config is present. mEditedItemId must
 * be set through setEditedItemId before getEditedItemId is called, or that call throws.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.exceptions.EditConnectionException;
import com.server.auditor.ssh.client.exceptions.IllegalFieldsValue;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditHostFragment extends ConnectionFilItem {
    private Host mHost = null;
    /**
     * -1 means no item id has been set; getEditedItemId refuses that value.
     */
    private long mEditedItemId = -1;

    public EditHostFragment() {
        super(StateFragmentNavigation.EditHost);
    }

    protected EditHostFragment(StateFragmentNavigation stateFragmentNavigation) {
        super(stateFragmentNavigation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Filling here repopulates the form on every start, after the base class's onStart has
        // run.
        fill();
    }

    public void setEditHost(Host host) {
        mHost = host;
    }

    public void setEditedItemId(long id) {
        mEditedItemId = id;
    }

    private void fill() {
        // A connection held by the base class takes precedence over a host supplied through
        // setEditHost.
        if (mSshConnection != null) {
            fill(mSshConnection);
        } else {
            fill(mHost);
        }
    }

    @Override
    public void fill(SshConnection sshConnection) {
        // With no connection, only the parent group is applied and any earlier form data is
        // cleared.
        if (sshConnection == null) {
            super.setParentGroup(mGroupParentDBModel, true);
            super.clearPreviousData();

        } else {
            super.setHost(sshConnection.getHost());

            // A null or zero port shows as an empty field, so a port of 22 gives "22" and a port
            // of 0 gives "".
            String str = sshConnection.getPort() == null ? "" : sshConnection.getPort() == 0 ? "" : sshConnection.getPort().toString();
            super.setPort(String.format("%s", str));

            super.setUser(sshConnection.getUser() == null ? "" : sshConnection.getUser());

            super.setAlias(sshConnection.getAlias());

            super.setColorSchemeText(sshConnection.getColorScheme());
            super.setFontSize(sshConnection.getFontSize());

            // With no charset, the button shows UTF-8 in the inactive color and mCharset keeps its
            // previous value.
            if (!TextUtils.isEmpty(sshConnection.getCharset())) {
                mCharsetButton.setText(sshConnection.getCharset());
                mCharsetButton.setTextColor(getResources().getColor(android.R.color.black));
                mCharset = sshConnection.getCharset();

            } else {
                mCharsetButton.setText("UTF-8");
                mCharsetButton.setTextColor(getResources().getColor(R.color.inactive_color));
            }
            super.setPassword(sshConnection.getPassword());
            super.setTags(getTagsDBModel(sshConnection));

            SshConfig sshConfig = sshConnection.getSshConfig();
            // Without a config, the identity and the startup snippet in the form are left
            // untouched.
            if (sshConfig != null) {
                super.setSshConfig(sshConfig);
                super.setIdentity(sshConfig.getSshIdentity(), false, false);

                if (sshConfig.getSshIdentity() != null && sshConfig.getSshIdentity().isVisible()) {
                }
                super.setStartupSnippet(sshConfig.getStartupSnippet(), false, false);
            }
            // The group is re-read from the database by the connection's id, which replaces any
            // group already held.
            mGroupParentDBModel = getGroupDBModel(sshConnection);
            super.setParentGroup(mGroupParentDBModel, true);
        }
    }

    public SshConnection getEditedHost() throws IllegalFieldsValue {
        Host host;
        // An empty address fails before any config or identity state is touched.
        if (TextUtils.isEmpty(getHostAddress())) {
            throw new IllegalFieldsValue(getString(R.string.error_host_not_fill));
        }

        if (isConfigThere()) {

            // When the config does not need creating, the host carries no config at all.
            if (!isNeedCreateConfig()) {
                host = new Host(getHostAddress(), getAlias(), null, getParentGroup());

            } else {
                if (isIdentityThere() || mSshConfig.getSshIdentity() != null) {
                    // This branch is also entered when isIdentityThere() is true but mSshConfig
                    // has no identity, in which case mSshIdentity is kept as it is.
                    if (mSshConfig.getSshIdentity() != null && !mSshConfig.getSshIdentity().isVisible()) {
                        // A hidden identity is reused and overwritten with the form's user,
                        // password and key, or dropped when no identity is needed.
                        if (isNeedCreateIdentity()) {
                            mSshIdentity = mSshConfig.getSshIdentity();
                            mSshIdentity.setUsername(getUser());
                            mSshIdentity.setPassword(getPassword());
                            mSshIdentity.setSshKey(mSshKeyDBModel);

                        } else {
                            mSshIdentity = null;
                        }
                    }
                } else {
                    // Without any identity, a new hidden one is created only if the form needs
                    // one; otherwise mSshIdentity stays as it was.
                    if (isNeedCreateIdentity()) {
                        mSshIdentity = new SshIdentity(getUser(), getPassword(), mSshKeyDBModel, false);
                        mSshConfig.setSshIdentity(mSshIdentity);
                    }
                }
                // An empty port is stored as null; any other text is parsed from
                // getPortWithDefaultValue, and non-numeric text throws NumberFormatException.
                mSshConfig.setPort(!TextUtils.isEmpty(getPort()) ? Integer.parseInt(getPortWithDefaultValue()) : null);
                mSshConfig.setColorScheme(mColorScheme);
                mSshConfig.setFontSize(mFontSize);
                mSshConfig.setCharset(mCharset);
                // This replaces whatever identity the config held with mSshIdentity, which may be
                // null after the branches above.
                mSshConfig.setSshIdentity(mSshIdentity);
                host = new Host(getHostAddress(), getAlias(), mSshConfig, getParentGroup());
            }
        } else {
            // With no config, the base class builds the connection directly from the form.
            host = getNewConnectionUnChecked();
        }

        return host;
    }

    /**
     * Each link row whose status is not 2 yields one tag, fetched by local id. The list is then
     * sorted using TagDBModel's natural ordering.
     */
    private List<TagDBModel> getTagsDBModel(SshConnection model) {
        // Links of this host that are not marked as deleted (status 2)
        List<TagHostDBModel> tagHostDBModels = SAFactory.getInstance().getTagHostDBAdapter().getItemList(
                String.format("%s=%s AND %s!=%s",
                        "host_id",
                        model.getId(),
                        "status",
                        2));

        List<TagDBModel> tagDBModels = new ArrayList<TagDBModel>();
        for (TagHostDBModel tagHostDBModel : tagHostDBModels) {
            tagDBModels.add(SAFactory.getInstance().getTagDBAdapter().getItemByLocalId(tagHostDBModel.getTagId()));
        }

        Collections.sort(tagDBModels);
        return tagDBModels;
    }

    private GroupDBModel getGroupDBModel(SshConnection sshConnection) {
        // Returns null when the host row is missing or has no group id.
        HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(sshConnection.getId());
        if ((hostDBModel != null) && (hostDBModel.getGroupId() != null)) {
            return SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(hostDBModel.getGroupId());
        }
        return null;
    }

    public int getEditedItemId() throws EditConnectionException {
        // The long id is narrowed to int, so -1 stays -1 and triggers the exception.
        int id = Long.valueOf(mEditedItemId).intValue();
        if (id == -1) {
            throw new EditConnectionException("Edited not host");
        }
        return id;
    }

    @Override
    public int getLabelId() {
        return R.string.edit_connection;
    }

    @Override
    public int getImageId() {
       return R.drawable.ic_edit;
    }
}
