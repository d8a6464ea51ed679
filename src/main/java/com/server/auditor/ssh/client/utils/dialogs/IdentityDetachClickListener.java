/*
 * Undoes an identity choice from the detach view: it clears and re-enables the username and
 * password fields, restores the plain key hint, re-enables key attachment, clears the chosen
 * identity and key, and flips the identity card back.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.View;

import com.server.auditor.ssh.client.R;

class IdentityDetachClickListener implements View.OnClickListener {

    private final ChooseIdentityDialog dialog;

    IdentityDetachClickListener(ChooseIdentityDialog chooseIdentityDialog) {
        dialog = chooseIdentityDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.mUsernameEditText.setText("");
        dialog.mUsernameEditText.setEnabled(true);
        dialog.mPasswordEditText.setText("");
        dialog.mPasswordEditText.setEnabled(true);
        String hint = dialog.mContext.getString(R.string.ssh_password_ssh_hint);
        dialog.mSshKeyEditText.setHint(hint);
        dialog.mKeyAttachView.setEnabled(true);

        // Passing the identity after it has been set to null makes flipCardIdentity play the
        // reversed flip.
        dialog.mChosenIdentity = null;
        dialog.mKey = null;
        dialog.flipCardIdentity(dialog.mChosenIdentity);

    }
}
