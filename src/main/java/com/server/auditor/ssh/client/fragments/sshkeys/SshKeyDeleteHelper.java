/*
 * Deletes SSH keys through the synchronization API adapter. It asks for confirmation first when
 * the key is still used by connections. tryToDeleteSshKey picks between deleting at once and
 * showing an OK/Cancel alert. Both paths end in deleteKeyItem, which loads the key's database
 * record by local id and passes it to the API adapter. Change notification goes through a Notifier
 * set by setNotifier, which must be called before any notifying delete.
 */
package com.server.auditor.ssh.client.fragments.sshkeys;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;

import java.util.List;

public class SshKeyDeleteHelper {

    private SshKeyDBAdapter mDBAdapter;
    private SshKeyApiAdapter mApiAdapter;
    private Notifier mNotifier;
    private AlertDialog.Builder mBuilder;

    /**
     * Takes both adapters from the SAFactory singleton. The other constructor lets callers supply
     * them instead; neither sets a notifier.
     */
    public SshKeyDeleteHelper(AlertDialog.Builder builder) {
        SAFactory factory = SAFactory.getInstance();
        mDBAdapter = factory.getSshKeyDBAdapter();
        mApiAdapter = factory.getSshKeyApiAdapter();
        mBuilder = builder;
    }

    public SshKeyDeleteHelper(SshKeyDBAdapter dbAdapter, SshKeyApiAdapter apiAdapter, AlertDialog.Builder builder) {
        mDBAdapter = dbAdapter;
        mApiAdapter = apiAdapter;
        mBuilder = builder;
    }

    /**
     * isNotify applies only when the key has no connections. A confirmed delete from the dialog
     * always notifies, whatever the caller passed.
     */
    public void tryToDeleteSshKey(final SshKeyItem item, final boolean isNotify) {
        if (item == null)
            throw new IllegalArgumentException("I can not delete null ssh key");
        List<SshConnection> connections = item.getConnections();
        // A null or empty connection list means nothing depends on the key, so it is deleted at
        // once without a dialog.
        if (connections == null || connections.isEmpty()) {
            deleteKeyItem(item.getId(), isNotify);
            return;
        }
        AlertDialogBuilderUtils builderUtils = new AlertDialogBuilderUtils(mBuilder);
        // The same listener serves both buttons. Only BUTTON_POSITIVE deletes, and either button
        // then closes the dialog.
        DialogInterface.OnClickListener positiveList = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteKeyItem(item.getId(), true);
                        break;
                }
                dialog.cancel();
                dialog.dismiss();
            }
        };
        AlertDialog.Builder deleteSshKeyDialog = builderUtils.buildDeleteSshKeyItemAlert(item.getTitle(), connections);
        deleteSshKeyDialog
                .setPositiveButton(android.R.string.ok, positiveList)
                .setNegativeButton(android.R.string.cancel, positiveList)
                .create()
                .show();
    }

    public void deleteKeyItem(final long id, final boolean isNotify) {
        // The id is a local database id. The model found is what the API adapter deletes.
        SshKeyDBModel sshKeyDBModel = mDBAdapter.getItemByLocalId(id);
        mApiAdapter.deleteItem(sshKeyDBModel);
        // Notifying needs setNotifier to have been called first.
        if (isNotify)
            mNotifier.notifyChanges();
    }

    public void setNotifier(Notifier notifier) {
        mNotifier = notifier;
    }

    public Notifier getNotifier() {
        return mNotifier;
    }

    /**
     * Called after a deletion so the owner can refresh its view of the keys.
     */
    public interface Notifier {
        public void notifyChanges();
    }
}
