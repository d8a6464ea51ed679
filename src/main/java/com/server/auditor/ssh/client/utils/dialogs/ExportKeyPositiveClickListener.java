/*
 * Sends a Google Analytics event for the export button and then runs the export; the boolean that
 * export returns is not used here.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

class ExportKeyPositiveClickListener implements DialogInterface.OnClickListener {

    private final ExportKeyDialog dialog;

    ExportKeyPositiveClickListener(ExportKeyDialog exportKeyDialog) {
        dialog = exportKeyDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EasyTracker easyTracker = EasyTracker.getTracker();
        // The event is sent before export runs, so it is recorded even when the export fails.
        easyTracker.sendEvent("ExportKeyDialog", "createDialog()", "onClickPositiveButton", Long.valueOf(0));
        this.dialog.export();
    }
}
