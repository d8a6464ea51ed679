/*
 * Handles the OK button of ChooseIdentityDialog: if checkIdentity passes it reports the identity
 * and dismisses the dialog, otherwise it shows a long error toast.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;

class ChooseIdentityPositiveClickListener implements DialogInterface.OnClickListener {

    private final ChooseIdentityDialog dialog;

    ChooseIdentityPositiveClickListener(ChooseIdentityDialog chooseIdentityDialog) {
        dialog = chooseIdentityDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The parameter shadows the field, so this.dialog is the chooser and plain dialog is the
        // DialogInterface.
        if (this.dialog.checkIdentity()) {
            this.dialog.finishChooser();
            dialog.dismiss();
        } else {
            Toast error = Toast.makeText(this.dialog.mContext, R.string.ssh_error_choose_identity, Toast.LENGTH_LONG);
            error.show();
        }
    }
}
