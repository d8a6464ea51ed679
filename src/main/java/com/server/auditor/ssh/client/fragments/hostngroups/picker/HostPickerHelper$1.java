package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.support.v4.app.FragmentTransaction;

import com.server.auditor.ssh.client.models.SshConnection;

/**
 * Runs when a host is picked in the fragment or passed through chooseHost; the connection may be
 * null when the picker is cancelled.
 */
class HostPickerHelper$1
  implements HostsPickerFragment$OnHostChosenListener
{
  final HostPickerHelper helper;

  HostPickerHelper$1(HostPickerHelper helper)
  {
    this.helper = helper;
  }

  public void onHostChosen(SshConnection connection)
  {
    // The fragment is removed before the outside listener runs; leaving choose mode and redrawing
    // happen after it, so the listener still sees the old chosen host.
    FragmentTransaction transaction = this.helper.mFragmentManager.beginTransaction();
    transaction.remove(this.helper.mHostsFragment);
    transaction.commit();
    this.helper.mOnHostChosenListener.onHostChosen(connection);
    this.helper.mIsChooseHostMode = false;
    this.helper.mChoosenHost = connection;
    // A null connection leaves the button text and icon as they were.
    this.helper.updateViews();
  }
}
