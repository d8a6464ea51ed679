/*
 * Connection editor preset to the CreateNewHost navigation state, supplying the new-host header
 * string and the plus icon as its label and image.
 */
package com.server.auditor.ssh.client.fragments.editors;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

public class CreateNewHostFragment extends ConnectionFilItem {
    public CreateNewHostFragment() {
        super(StateFragmentNavigation.CreateNewHost);
    }

    @Override
    public int getLabelId() {
        return R.string.new_host_header;
    }

    @Override
    public int getImageId() {
        return R.drawable.plus;
    }
}
