/*
 * Wraps an alert, built from string resources, that offers the user a chance to vote for a feature
 * or decline. The dialog is built once in the constructor and show() displays that same instance.
 * Each button sends an analytics event with the same category and action but its own label, and
 * the vote button also opens the page at the URL constant in a viewer app.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;

public class NoKerberosDialog {

    private static final String TICKET_URL = "https://feedback.example/forums/android-platform/suggestions/kerberos-support";

    private static final String CATEGORY = "Dialogs";
    private static final String ACTION = "Show kerberos dialog";

    private static final String LABEL_VOTE = "Vote";
    private static final String LABEL_NO = "No,Thanks";

    final Context mContext;
    private AlertDialog mDialog;

    public NoKerberosDialog(Context context) {
        this.mContext = context;
        createDialog();
    }

    private void createDialog() {
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.kerberos_dialog_title)
                .setMessage(R.string.kerberos_dialog_message)
                .setPositiveButton(R.string.kerberos_dialog_vote, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event value is fixed at 0; only the label tells a vote from a
                        // refusal.
                        EasyTracker.getTracker().sendEvent(CATEGORY, ACTION, LABEL_VOTE, 0L);
                        // ACTION_VIEW with the parsed URL lets the system choose an app to open
                        // the page, started from the context passed to the constructor.
                        Intent versionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TICKET_URL));
                        mContext.startActivity(versionIntent);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EasyTracker.getTracker().sendEvent(CATEGORY, ACTION, LABEL_NO, 0L);
                    }
                })
                .create();
    }

    public void show() {
        // Calling show while the dialog is already visible does nothing.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
