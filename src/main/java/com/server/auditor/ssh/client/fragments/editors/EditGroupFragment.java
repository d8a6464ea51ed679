/*
 * Edits or creates a host group by reusing the parent class's connection form, with the host
 * header swapped for a group header and a group port field. onStart fills the form from the set
 * GroupDBModel, or only presets the parent group when none is set. getGroup first validates the
 * title. It then either builds a new GroupDBModel with an optional SshConfig and SshIdentity, or,
 * in EditGroup state with an existing group, updates that group. Before an update, the group's
 * children are re-parented when the group is moved beneath one of its own descendants.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.exceptions.IllegalFieldsValue;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

import java.util.List;

public class EditGroupFragment extends ConnectionFilItem {
    private GroupDBModel mGroupDBModel;

    private EditText mGroupPortEditText;

    private GroupDBAdapter mGroupDBAdapter;

    public EditGroupFragment() {
        // The default constructor starts in CreateNewGroup state and fetches the group database
        // adapter that the nesting check uses.
        super(StateFragmentNavigation.CreateNewGroup);

        mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
    }

    protected EditGroupFragment(StateFragmentNavigation state) {
        super(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout groupTitleLayout = (LinearLayout) root.findViewById(R.id.group_title);
        LinearLayout hostTitleLayout = (LinearLayout) root.findViewById(R.id.host_title);

        groupTitleLayout.setVisibility(View.VISIBLE);
        hostTitleLayout.setVisibility(View.GONE);


        // Focus moves forward from the user field to the group port field.
        mUserEditText.setNextFocusForwardId(R.id.edit_group_port);
        mGroupPortEditText = (EditText) root.findViewById(R.id.edit_group_port);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null model leaves the form set up for a new group and only presets the parent group.
        fill(mGroupDBModel);
    }

    public void setGroupDBModel(GroupDBModel groupDBModel) {
        mGroupDBModel = groupDBModel;
    }

    @Override
    public void setPort(String port) {
        mGroupPortEditText.setText(port);
    }

    @Override
    protected void setPortMergeConfig(String port) {
        if (mGroupPortEditText != null) {
            // The merged config's port is shown only as a hint, not as field text.
            mGroupPortEditText.setHint(port);
        }
    }


    @Override
    public String getPort() {
        return mGroupPortEditText.getText().toString();
    }

    @Override
    public String getPortWithDefaultValue() {
        return mGroupPortEditText.getText().toString();
    }

    public GroupDBModel getGroup() throws IllegalFieldsValue {

        // An id of -1 marks a group with no database row yet, so it is dropped and a new group is
        // built instead.
        if (mGroupDBModel != null && mGroupDBModel.getIdInDatabase() == -1L) {
            mGroupDBModel = null;
        }
        // An empty title throws IllegalFieldsValue before the keyboard closes or anything is
        // built.
        if (TextUtils.isEmpty(super.getAlias())) {
            throw new IllegalFieldsValue("Please fill Title field");
        }

        closeSoftKeyboard();
        return getGroupUnChecked(mGroupDBModel);
    }

    private GroupDBModel getGroupUnChecked(GroupDBModel groupDBModel) {
        // Only EditGroup state with a non-null group edits that group; every other state, or a
        // null group, creates a new one.
        return mFragmentState == StateFragmentNavigation.EditGroup ?
                groupDBModel == null ?
                        createNewGroup() :
                        editGroupWithNestedCheck(groupDBModel) :
                createNewGroup();
    }

    private GroupDBModel createNewGroup() {
        // Picks one of four shapes: no config when isNeedCreateConfig is false; otherwise a config
        // holding the picked mSshIdentity, a new identity built from the user, password and key
        // fields, or no identity. An empty port becomes null, and a non-numeric one makes
        // Integer.parseInt throw NumberFormatException.
        return isNeedCreateConfig() ?
                isIdentityThere() ?
                        new GroupDBModel(getAlias(),
                                new SshConfig(TextUtils.isEmpty(getPort()) ?
                                        null :
                                        Integer.parseInt(getPortWithDefaultValue()),
                                        mColorScheme, mFontSize, mCharset, mSshIdentity, mStartupSnippetItem),
                                getParentGroup()) :
                        isNeedCreateIdentity() ?
                                new GroupDBModel(getAlias(),
                                        new SshConfig(TextUtils.isEmpty(getPort()) ?
                                                null :
                                                Integer.parseInt(getPortWithDefaultValue()),
                                                mColorScheme, mFontSize, mCharset, new SshIdentity(getUser(), getPassword(), mSshKeyDBModel,  false), mStartupSnippetItem),
                                        getParentGroup()) :
                                new GroupDBModel(getAlias(),
                                        new SshConfig(TextUtils.isEmpty(getPort()) ?
                                                null :
                                                Integer.parseInt(getPortWithDefaultValue()),
                                                mColorScheme, mFontSize, mCharset, null, mStartupSnippetItem),
                                        getParentGroup()) :
                new GroupDBModel(getAlias(), null, getParentGroup());
    }

    private GroupDBModel getEditedGroup() {
        Integer portInt = null;
        // When a config is present, it is removed if no longer needed or else overwritten from the
        // form; without one, a fresh group is built from the form and keeps the old database id.
        if (isConfigThere()) {
            if (!isNeedCreateConfig()) {
                mGroupDBModel.setSshConfig(null);
            } else if (isIdentityThere() || mSshConfig.getSshIdentity() != null) {
                if (mSshConfig.getSshIdentity() == null) {
                    // The picked identity in mSshIdentity is kept and attached below.
                } else if (!mSshConfig.getSshIdentity().isVisible()) {
                    if (!isNeedCreateIdentity()) {
                        mSshIdentity = null;
                    } else {
                        mSshIdentity.setUsername(getUser());
                        mSshIdentity.setPassword(getPassword());
                        mSshIdentity.setSshKey(mSshKeyDBModel);
                    }
                } else {
                    // A visible identity on the config is reused and overwritten from the form.
                    mSshIdentity = mSshConfig.getSshIdentity();
                    mSshIdentity.setUsername(getUser());
                    mSshIdentity.setPassword(getPassword());
                    mSshIdentity.setSshKey(mSshKeyDBModel);
                }
            } else if (isNeedCreateIdentity()) {
                // No identity existed, so one is created from the form fields.
                mSshIdentity = new SshIdentity(getUser(), getPassword(), mSshKeyDBModel, false);
                mSshConfig.setSshIdentity(mSshIdentity);
            }

            if (!TextUtils.isEmpty(getPort())) {
                portInt = Integer.parseInt(getPort());
            }
            mSshConfig.setPort(portInt);
            mSshConfig.setFontSize(mFontSize);
            mSshConfig.setColorScheme(mColorScheme);
            mSshConfig.setCharset(mCharset);
            mSshConfig.setSshIdentity(mSshIdentity);

        } else {
            GroupDBModel group = createNewGroup();
            group.setIdInDatabase(mGroupDBModel.getIdInDatabase());
            mGroupDBModel = group;
        }
        return mGroupDBModel;
    }

    private GroupDBModel editGroupWithNestedCheck(GroupDBModel source) {
        // Without a selected parent, the nesting checks are skipped and the parent id becomes
        // null.
        Long parentId = getParentGroup() == null ? null : getParentGroup().getIdInDatabase();

        if (parentId != null) {
            // Picking the group itself as parent only updates the title and returns the source,
            // leaving its config and parent unchanged.
            if (parentId == source.getIdInDatabase()) {
                source.setTitle(getAlias());
                return source;
            } else {
                // moving a group under one of its own descendants: lift its children one level up first
                boolean isNested = findNestedGroupRecoursive(source, parentId);
                if (isNested) {
                    for (GroupDBModel group : mGroupDBAdapter.getItemsListByGroupId(source.getIdInDatabase())) {
                        group.setParentGroupId(source.getParentGroupId());
                        SAFactory.getInstance().getGroupApiAdapter().putItem(group);
                    }
                }
            }
        }

        // The edited group always receives the chosen parent id and the title field.
        GroupDBModel group = getEditedGroup();
        group.setParentGroupId(parentId);
        group.setTitle(getAlias());
        return group;
    }

    /**
     * Depth-first search through children loaded from the database, stopping at the first child
     * whose id matches; a group with no children yields false.
     */
    private boolean findNestedGroupRecoursive(GroupDBModel source, long potentialParentId) {
        boolean isNested = false;
        List<GroupDBModel> children = mGroupDBAdapter.getItemsListByGroupId(source.getIdInDatabase());
        for (GroupDBModel item : children) {
            if (item.getIdInDatabase() == potentialParentId) {
                isNested = true;
                break;
            } else if (findNestedGroupRecoursive(item, potentialParentId)) {
                isNested = true;
                break;
            }
        }
        return isNested;
    }

    private void fill(GroupDBModel groupDBModel) {
        if (groupDBModel == null) {
            // A new group is preset under mGroupParentDBModel.
            setParentGroup(mGroupParentDBModel, true);
        }
        SshConfig sshConfig = null;
        // When only the config id is known, the config is loaded by local id and converted;
        // otherwise the attached config is used.
        if (groupDBModel != null && groupDBModel.getSshConfigId() != null && groupDBModel.getSshConfig() == null) {
            sshConfig = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(groupDBModel.getSshConfigId())
                    .convertToSshConfig();
        } else if (groupDBModel != null && groupDBModel.getSshConfig() != null) {
            sshConfig = groupDBModel.getSshConfig();
        }

        if (sshConfig != null) {
            // A null or 0 port shows an empty field; for example, 22 shows "22".
            setPort(sshConfig.getPort() != null ? String.format("%s", sshConfig.getPort() == 0 ? "" : sshConfig.getPort()) : "");
            setColorSchemeText(sshConfig.getColorScheme());
            // A font size of 0 is passed as null, the same as an unset size.
            setFontSize(sshConfig.getFontSize() != null ? (sshConfig.getFontSize() == 0 ? null : sshConfig.getFontSize()) : null);
            if (!TextUtils.isEmpty(sshConfig.getCharset())) {
                mCharset = sshConfig.getCharset();
                mCharsetButton.setText(sshConfig.getCharset());
                mCharsetButton.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                // With no stored charset, UTF-8 is displayed in the hint color and mCharset is
                // left as it was.
                mCharsetButton.setText("UTF-8");
                mCharsetButton.setTextColor(getResources().getColor(R.color.hint_textColor));
            }
            if (sshConfig.getSshIdentity() != null) {
                setUser(sshConfig.getSshIdentity().getUsername());
                setPassword(sshConfig.getSshIdentity().getPassword());
            }
            // sshConfig is non-null only when groupDBModel is, so this adopts the given group and
            // attaches the resolved config.
            mGroupDBModel = groupDBModel;
            mGroupDBModel.setSshConfig(sshConfig);

            setSshConfig(sshConfig);
            setIdentity(sshConfig.getSshIdentity(), false, false);
            super.setStartupSnippet(sshConfig.getStartupSnippet(), false, false);
        }
        if (groupDBModel != null) {
            setAlias(groupDBModel.getTitle());
            if (groupDBModel.getParentGroupId() != null) {
                setParentGroup(SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupDBModel.getParentGroupId()), true);
            }
        }
    }

    public void setState(StateFragmentNavigation state) {
        // Decides whether getGroup edits the existing group or creates a new one.
        mFragmentState = state;
    }

    @Override
    public int getLabelId() {
        // The label reflects whether a group has been set or built, not the navigation state.
        return mGroupDBModel == null ? R.string.create_group : R.string.edit_group;
    }

    @Override
    public int getImageId() {
        return R.drawable.group_selector;
    }
}
