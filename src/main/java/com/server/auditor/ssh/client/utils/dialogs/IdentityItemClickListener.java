/*
 * Handles a tap on a stored identity in the drop-down: it records that identity in the chooser,
 * fills the username and password fields with its values and locks them, and drops any attached
 * key.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

class IdentityItemClickListener implements AdapterView.OnItemClickListener {

    private final ChooseIdentityDialog dialog;
    private final ListViewDialogWindow spinnerDialog;

    IdentityItemClickListener(ChooseIdentityDialog chooseIdentityDialog, ListViewDialogWindow listViewDialogWindow) {
        dialog = chooseIdentityDialog;
        spinnerDialog = listViewDialogWindow;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Header rows come first in the list, so positions are shifted. With one header, a tap at
        // position 2 selects adapter item 1, and a tap on the header gives -1 and is ignored.
        pos = pos - spinnerDialog.getHeaderViewsCount();
        if (pos >= 0) {
            spinnerDialog.dismissWindow();
            dialog.mIdentityAdapter.setIdentityChosenFlag(true);
            dialog.mChosenIdentity = (SshIdentity) dialog.mIdentityAdapter.getItem(pos);
            dialog.mUsernameEditText.setText(dialog.mChosenIdentity.getUsername());
            dialog.mUsernameEditText.setEnabled(false);
            dialog.mPasswordEditText.setText(dialog.mChosenIdentity.getPassword());
            dialog.mPasswordEditText.setEnabled(false);
            // A picked identity replaces any attached key, and key attachment stays disabled until
            // the detach or none listener enables it again.
            dialog.mKey = null;
            dialog.mKeyAttachView.setEnabled(false);
            dialog.flipCardIdentity(dialog.mChosenIdentity);
        }
    }
}
