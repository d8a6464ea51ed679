/*
 * Handles the "none" header of the identity drop-down by closing the list and resetting the
 * chooser to manual entry. It turns the adapter flag off, clears the fields and makes them
 * editable, clears the chosen identity and key, and re-enables key attachment.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

class IdentityNoneClickListener implements View.OnClickListener {

    private final ChooseIdentityDialog dialog;
    private final ListViewDialogWindow spinnerDialog;

    IdentityNoneClickListener(ChooseIdentityDialog chooseIdentityDialog, ListViewDialogWindow listViewDialogWindow) {
        dialog = chooseIdentityDialog;
        spinnerDialog = listViewDialogWindow;
    }

    @Override
    public void onClick(View v) {
        spinnerDialog.dismissWindow();
        dialog.mIdentityAdapter.setIdentityChosenFlag(false);
        dialog.mUsernameEditText.setText("");
        dialog.mUsernameEditText.setEnabled(true);
        dialog.mPasswordEditText.setText("");
        dialog.mPasswordEditText.setEnabled(true);
        dialog.mChosenIdentity = null;
        dialog.mKey = null;
        // Unlike the detach listener, this one resets the password hint and plays no card flip.
        dialog.mPasswordEditText.setHint(R.string.ssh_password_hint);
        dialog.mKeyAttachView.setEnabled(true);
    }
}
