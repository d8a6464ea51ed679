/*
 * Switches the password field between visible and masked text whenever the show-password checkbox
 * changes.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.text.InputType;
import android.widget.CompoundButton;

class ShowPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ChooseIdentityDialog dialog;

    ShowPasswordCheckedListener(ChooseIdentityDialog chooseIdentityDialog) {
        dialog = chooseIdentityDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type can move the cursor, so the end of the selection is saved first
        // and restored afterwards.
        int pswEndSelection = dialog.mPasswordEditText.getSelectionEnd();
        if (isChecked) {
            dialog.mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            dialog.mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        dialog.mPasswordEditText.setSelection(pswEndSelection);
    }
}
