/*
 * Handles a tap on a stored key in the key drop-down: it looks the key up by the row id, attaches
 * it, shows its label in the key field hint, closes the list and flips the key card.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

class SshKeyItemClickListener implements AdapterView.OnItemClickListener {

    private final ListViewDialogWindow spinnerDialog;
    private final ChooseIdentityDialog dialog;

    SshKeyItemClickListener(ChooseIdentityDialog chooseIdentityDialog, ListViewDialogWindow listViewDialogWindow) {
        dialog = chooseIdentityDialog;
        spinnerDialog = listViewDialogWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The lookup uses the adapter row id as the local database id, not the list position.
        SshKeyDBModel model = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(id);
        // If the lookup finds nothing, the previously attached key stays in mKey.
        if (model != null) {
            dialog.mKey = model;
        }
        String hint = dialog.mContext.getString(R.string.ssh_password_key_hint, dialog.mKey.getLabel());
        dialog.mSshKeyEditText.setHint(hint);
        spinnerDialog.dismissWindow();
        // With mKey set, flipCardKey plays the flip without reversing it.
        dialog.flipCardKey();
    }
}
