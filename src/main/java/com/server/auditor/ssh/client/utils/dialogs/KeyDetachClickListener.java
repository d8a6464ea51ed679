/*
 * Removes the attached key: it clears mKey, restores the plain key field hint and flips the key
 * card; because mKey is now null, flipCardKey plays the reversed flip.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.View;

import com.server.auditor.ssh.client.R;

class KeyDetachClickListener implements View.OnClickListener {

    private final ChooseIdentityDialog dialog;

    KeyDetachClickListener(ChooseIdentityDialog chooseIdentityDialog) {
        dialog = chooseIdentityDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.mKey = null;
        String hint = dialog.mContext.getString(R.string.ssh_password_ssh_hint);
        dialog.mSshKeyEditText.setHint(hint);
        dialog.flipCardKey();
    }
}
