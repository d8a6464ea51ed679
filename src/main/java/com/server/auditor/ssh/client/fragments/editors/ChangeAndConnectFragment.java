/*
 * Connection editor that opens in the ChangeAndConnect state by default, or in a state the caller
 * gives. Each time it starts, it fills its fields from the stored SSH connection.
 */
package com.server.auditor.ssh.client.fragments.editors;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

public class ChangeAndConnectFragment extends ConnectionFilItem {
    public ChangeAndConnectFragment() {
        super(StateFragmentNavigation.ChangeAndConnect);
    }

    public ChangeAndConnectFragment(StateFragmentNavigation state) {
        super(state);
    }

    @Override
    public void onStart() {
        super.onStart();
        fill();
    }

    private void fill() {
        // Without a connection the fields keep their current values.
        if (mSshConnection != null) {
            fill(mSshConnection);
        }
    }

    @Override
    public int getLabelId() {
        return R.string.changeAndConnect_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.plus;
    }
}
