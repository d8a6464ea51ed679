/*
 * Shows a grid that mixes SSH identities and SSH keys, and maps its floating buttons, contextual
 * action mode and edit/delete requests to the right handler for each item type. Checked item ids
 * from the grid are used as adapter positions to fetch items. Each item is then handled as an
 * SshIdentity or an SshKeyItem. Identity edits and deletes go to mOnChangeStateItem. Key edits and
 * exports start activities or a dialog from the key's database record, and key deletes go through
 * the SshKeyDeleteHelper injected by setKeyDeleteHelper.
 */
package com.server.auditor.ssh.client.fragments.sshidentity;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.containers.BaseFloatingButtonFragment.OnFloatingBtnClickListener;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleteHelper;
import com.server.auditor.ssh.client.keymanager.SshKeyExpActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.utils.dialogs.ExportKeyDialog;

public class SshIdentityFragment extends GridFragment {

    /**
     * String resource ids double as the ids of the floating buttons, so each button id is also its
     * label.
     */
    private static final int ID_FLOATING_CREATE_IDENTITY = R.string.new_identity;

    private static final int ID_FLOATING_PASTE_SSH_KEY = R.string.paste_dialog_title;

    private static final int ID_FLOATING_GENERATE_SSH_KEY = R.string.generate_new_key;

    private static final int ID_FLOATING_IMPORT_SSH_KEY = R.string.import_key;

    private SshKeyDeleteHelper mSshKeyDeleteHelper;

    public SshIdentityFragment() {
        // The second argument is 0, and only this text id is set for the empty grid.
        setEmptyViewTextId(R.string.empty_area_holder_ssh_identity_text, 0);
    }

    @Override
    public void initFloatingActions() {
        // Each floating button forwards to mOnCreateNewObjectListener, so that listener must be
        // set before any button is clicked.
        addFloatingButtonToMenu(ID_FLOATING_CREATE_IDENTITY, R.drawable.ic_fab_create_identity, new OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onIdentityCreate();
            }
        });

        addFloatingButtonToMenu(ID_FLOATING_PASTE_SSH_KEY, R.drawable.ic_fab_paste_key, new OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onSshKeyPaste();
            }
        });

        addFloatingButtonToMenu(ID_FLOATING_GENERATE_SSH_KEY, R.drawable.ic_fab_generate_key, new OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onSshKeyGenerate();
            }
        });

        addFloatingButtonToMenu(ID_FLOATING_IMPORT_SSH_KEY, R.drawable.ic_fab_import_key, new OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onSshKeyImport();
            }
        });

    }

    @Override
    public int getMenuId() {
        return R.menu.fragment_ssh_identities_grid_menu;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Connect and the export group show only when exactly one item is checked. Export also
        // needs that item to be a key, so a checked identity shows connect but not export.
        long[] ids = getCheckedItemIds();
        if (ids.length == 1) {
            Object item = getBaseAdapter().getItem((int) ids[0]);
            menu.findItem(R.id.action_connect).setVisible(true);
            menu.setGroupVisible(R.id.action_key_export_group, item instanceof SshKeyItem);
        } else {
            menu.findItem(R.id.action_connect).setVisible(false);
            menu.setGroupVisible(R.id.action_key_export_group, false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The base class handles shared actions first, so only the two export actions get here.
        if (super.onActionItemClicked(mode, item))
            return true;

        long[] ids = getCheckedItemIds();
        // Only the first checked item is used, and it is cast to a key. This relies on
        // onPrepareActionMode showing the export group only for a single checked key.
        SshKeyItem keyItem = (SshKeyItem) getBaseAdapter().getItem((int) ids[0]);

        switch (item.getItemId()) {
            case R.id.action_key_export_to_file:
                exportToFile(keyItem.getId());
                break;
            case R.id.action_key_export:
                exportToHost(keyItem.getId());
                break;
            default:
                // Any other action returns false and leaves the selection and action mode as they
                // are.
                return false;
        }
        clearChoices();
        mode.finish();
        return true;
    }

    @Override
    public void editCheckedItem() {
        long[] checkedItems = getCheckedItemIds();
        // Editing needs exactly one checked item; null or multiple selections are ignored.
        if (checkedItems == null || checkedItems.length != 1)
            return;
        Object item = getBaseAdapter().getItem((int) checkedItems[0]);
        if (item instanceof SshIdentity) {
            // An identity is edited through the listener using its id narrowed to int. A key is
            // edited here by looking up its database record.
            mOnChangeStateItem.onEdit((int) ((SshIdentity) item).getId());
        } else {
            editCheckedKeyItem(((SshKeyItem) getBaseAdapter().getItem((int) checkedItems[0])).getId());
        }
    }

    @Override
    public void connectCheckedItem() {
    }

    @Override
    public void deleteCheckedItems() {
        long[] checkedItems = getCheckedItemIds();
        // Ids are read before clearChoices. The adapter items stay in place, so the positions
        // remain valid for the loop below.
        clearChoices();
        if(checkedItems != null) {
            // The two arrays run in parallel, one slot per checked position, with -1 for "not this
            // kind". For example, checked positions {0, 3}, where 0 is an identity with id 12 and
            // 3 is a key, give identitiesIds {12, -1} and keysIdsForDeletion {-1, 3}. Keys store
            // their adapter position, not their id.
            long[] identitiesIds = new long[checkedItems.length];
            long[] keysIdsForDeletion = new long[checkedItems.length];
            for (int i = 0; i < checkedItems.length; i++) {
                identitiesIds[i] = -1;
                keysIdsForDeletion[i] = -1;
                int position = (int) checkedItems[i];
                if (getBaseAdapter().getItem(position) instanceof SshIdentity) {
                    identitiesIds[i] = ((SshIdentity) getBaseAdapter().getItem(position)).getId();
                } else {
                    keysIdsForDeletion[i] = position;
                }
            }
            // Keys are removed first. The identity array passed on still holds -1 in key slots.
            deleteCheckedKeyItems(keysIdsForDeletion);
            mOnChangeStateItem.onDelete(identitiesIds);
        }
    }

    @Override
    public void editCheckedItem(int position) {
        if (getBaseAdapter().getItem(position) instanceof SshIdentity) {
            mOnChangeStateItem.onEdit((int) ((SshIdentity) getBaseAdapter().getItem(position)).getId());
        } else {
            editCheckedKeyItemByPosition(position);
        }
    }

    public void setKeyDeleteHelper(SshKeyDeleteHelper helper) {
        mSshKeyDeleteHelper = helper;
    }

    /**
     * The argument is the key's local database id from SshKeyItem.getId, not a grid position. It
     * is sent both as the lookup key and as the "idOfKeyOfDataBase" extra.
     */
    private void editCheckedKeyItem(int position) {
        SshKeyDBModel sshKeyForEdit = SAFactory
                .getInstance()
                .getSshKeyDBAdapter()
                .getItemByLocalId(position);
        Intent intent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("edit");
        intent.putExtra("ssh_key_extra", sshKeyForEdit);
        intent.putExtra("idOfKeyOfDataBase", position);
        startActivity(intent);
    }

    // Entries equal to -1 are not keys and are skipped
    private void deleteCheckedKeyItems(long[] positions) {
        // With no helper set, checked keys are not deleted at all.
        if (mSshKeyDeleteHelper != null && positions != null) {
            for (long position : positions) {
                if (position != -1) {
                    // false suppresses a notification per key. One notifyChanges follows the loop,
                    // so a batch refreshes once. Keys that need a confirm dialog notify again when
                    // confirmed.
                    mSshKeyDeleteHelper.tryToDeleteSshKey((SshKeyItem) getBaseAdapter().getItem((int) position), false);
                }
            }
            mSshKeyDeleteHelper.getNotifier().notifyChanges();
        }
    }

    private void editCheckedKeyItemByPosition(int position) {
        SshKeyItem currentSshKeyItem = (SshKeyItem) getBaseAdapter().getItem(position);
        editCheckedKeyItem(currentSshKeyItem.getId());
    }

    @Override
    public int getLabelId() {
        return R.string.fragment_identity_title;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_ku_fragment;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.ssh_key_generation_item};
    }

    /**
     * Sends the key record and its local id to SshKeyExpActivity, which is reached from the
     * "action_key_export" item.
     */
    private void exportToHost(int identityId) {
        SshKeyDBModel sshKeyForChangeExport = SAFactory
                .getInstance()
                .getSshKeyDBAdapter()
                .getItemByLocalId(identityId);
        Intent intent = new Intent(getActivity(), SshKeyExpActivity.class);
        intent.putExtra("ssh_key_extra", sshKeyForChangeExport);
        intent.putExtra("idOfKeyOfDataBase", identityId);
        getActivity().startActivity(intent);
    }

    /**
     * Unlike exportToHost, this stays on screen and shows an ExportKeyDialog built from the key
     * record.
     */
    private void exportToFile(int identityId) {
        SshKeyDBModel sshKeyForChangeExport = SAFactory
                .getInstance()
                .getSshKeyDBAdapter()
                .getItemByLocalId(identityId);
        ExportKeyDialog exportKeyDialog = new ExportKeyDialog(getActivity(), sshKeyForChangeExport);
        exportKeyDialog.show();
    }
}
