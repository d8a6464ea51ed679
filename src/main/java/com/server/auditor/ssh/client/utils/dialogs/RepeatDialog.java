/*
 * Static helper that shows a modal alert reporting a wrong password, built from string resources;
 * the retry button runs the caller's listener and the cancel button only closes the dialog.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

public class RepeatDialog {

    /**
     * Private constructor: the class is used only through its static show method.
     */
    private RepeatDialog() {
    }

    public static void show(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.enter_password_error_password)
                .setMessage(R.string.enter_password_error_password_message)
                .setPositiveButton(R.string.retry,
                        listener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

}
