/*
 * Opens or closes a drop-down list when an attach view is tapped, or shows a toast when the list
 * has no items.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.spinner.ListViewDialogWindow;

class SpinnerButtonClickListener implements View.OnClickListener {

    private final ChooseIdentityDialog dialog;
    private final ListViewDialogWindow spinnerDialog;

    SpinnerButtonClickListener(ChooseIdentityDialog chooseIdentityDialog, ListViewDialogWindow listViewDialogWindow) {
        dialog = chooseIdentityDialog;
        spinnerDialog = listViewDialogWindow;
    }

    @Override
    public void onClick(View v) {
        if (spinnerDialog.hasElements()) {
            if (spinnerDialog.isShowing()) {
                spinnerDialog.dismissWindow();
            } else {
                // The list is half as wide as the parent row and is pulled up by 10dp so it
                // overlaps the button; on a screen with density 2.0 the vertical offset is -20px.
                spinnerDialog.setWidth(((View) v.getParent()).getWidth()/2);
                float paddingInDp = 10;
                int paddingInPx =  (int) (paddingInDp * dialog.mMetrics.density);
                spinnerDialog.showAsDropDown(v, 0, -paddingInPx);
            }
        } else {
            Toast toast = Toast.makeText(dialog.mContext, R.string.ssh_no_items_dropdown, Toast.LENGTH_SHORT);
            // 100dp converted to pixels sets the toast's distance from the top; at density 1.5 the
            // offset is 150px.
            final int heightUnderActionBar = 100;
            int topOffset = (int) (dialog.mMetrics.density * heightUnderActionBar);
            toast.setGravity(Gravity.TOP, 0, topOffset);
            toast.show();
        }
    }
}
