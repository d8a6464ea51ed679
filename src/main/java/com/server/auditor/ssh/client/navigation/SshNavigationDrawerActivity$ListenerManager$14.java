/*
 * Saves SSH identities created or edited in the identity editor. It first checks for a repeat
 * among non-deleted identities and shows RepeatDialog if one exists. In that case the save waits
 * for the dialog's listener ($14$1 for edits, $14$2 for creates) to call updateIdentity or
 * createIdentity; otherwise the save runs at once. An edit always ends on the identities list with
 * a full sync. A create does the same when the editor had no recorded origin or came from the
 * identities list. Otherwise it closes the editor and hands the new identity to the screen
 * recorded in mStateFragmentBeforeChoose.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.server.auditor.ssh.client.utils.dialogs.RepeatDialog;

class SshNavigationDrawerActivity$ListenerManager$14 implements OnCreationOrEditionListener<SshIdentityDBModel> {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$14(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onEditFinished(SshIdentityDBModel identityModel) {
        // A true result means the dialog is showing and the save is deferred to its click handler,
        // so nothing is written here.
        if (!checkIdentityOnRepeat(identityModel, new SshNavigationDrawerActivity$ListenerManager$14$1(this, identityModel))) {
            updateIdentity(identityModel);
        }
    }

    @Override
    public void onCreateFinished(SshIdentityDBModel identityModel) {
        if (!checkIdentityOnRepeat(identityModel, new SshNavigationDrawerActivity$ListenerManager$14$2(this, identityModel))) {
            createIdentity(identityModel);
        }
    }

    /**
     * Returns the adapter's repeat result unchanged, and shows the dialog as a side effect only
     * when that result is true.
     */
    private boolean checkIdentityOnRepeat(SshIdentityDBModel model, DialogInterface.OnClickListener listener) {
        boolean checkOnRepeatInNotDeletedItems = listenerManager.activity.mSshIdentityDbAdapter.checkOnRepeatInNotDeletedItems(model);
        if (checkOnRepeatInNotDeletedItems) {
            RepeatDialog.show(listenerManager.activity, listener);
        }
        return checkOnRepeatInNotDeletedItems;
    }

    final void updateIdentity(SshIdentityDBModel model) {
        listenerManager.activity.mSshIdentityApiAdapter.putItem(model);
        listenerManager.activity.mCreateSshIdentityFragment.clearPreviousData();
        // An update always ends on the identities list, wherever the editor was opened from, and
        // then starts a full sync.
        listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mSshIdentitiesFragment);
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    final void createIdentity(SshIdentityDBModel model) {
        listenerManager.activity.mSshIdentityApiAdapter.postItem(model);
        listenerManager.activity.mCreateSshIdentityFragment.clearPreviousData();
        // Null is tested first, so the switch below never receives a null origin.
        if (listenerManager.activity.mStateFragmentBeforeChoose == null || listenerManager.activity.mStateFragmentBeforeChoose == StateFragmentNavigation.SshIdentities) {
            listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mSshIdentitiesFragment);
            SAFactory.getInstance().getSyncServiceHelper().startFullSync();
        } else {
            // This branch starts no full sync; the editor fragment is removed instead of selecting
            // the identities list.
            listenerManager.activity.mNavigationDrawerFragmentManager.removeLastFragment(listenerManager.activity.mCreateSshIdentityFragment);
            SshKeyDBModel sshKeyDBModel = null;
            // The key id is optional; without one the identity is built with a null key.
            if (model.getSshKeyId() != null) {
                sshKeyDBModel = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(model.getSshKeyId().longValue());
            }
            // The identity is built from the model's own fields, including its idInDatabase and
            // visibility flag, plus the looked-up key.
            SshIdentity identity = new SshIdentity(model.getTitle(), model.getUsername(), model.getPassword(), sshKeyDBModel, model.getIdInDatabase(), model.isVisible());
            // Hand the new identity back to the screen that requested it
            switch (listenerManager.activity.mStateFragmentBeforeChoose) {
                case QuickConnect:
                    listenerManager.activity.mQuickConnectFragment.setIdentity(identity, false, true);
                    break;
                case CreateNewHost:
                    listenerManager.activity.mCreateNewHostFragment.setIdentity(identity, false, true);
                    break;
                case ChangeAndConnect:
                    listenerManager.activity.mReplicateFragment.setIdentity(identity, false, true);
                    break;
                case EditHost:
                    listenerManager.activity.mEditHostFragment.setIdentity(identity, false, true);
                    break;
                // Both group states pass the identity to the same group editor fragment.
                case CreateNewGroup:
                    listenerManager.activity.mEditorGroupFragment.setIdentity(identity, false, true);
                    break;
                case EditGroup:
                    listenerManager.activity.mEditorGroupFragment.setIdentity(identity, false, true);
                    break;
                // Any other origin gets nothing back.
                default:
                    return;
            }
        }
    }

}
