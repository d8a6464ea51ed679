package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import com.server.auditor.ssh.client.R;

class HostPickerHelper$2
  implements View.OnClickListener
{
  final HostPickerHelper helper;

  HostPickerHelper$2(HostPickerHelper helper)
  {
    this.helper = helper;
  }

  /**
   * Tapping while the picker is open cancels it through chooseHost(null), which also removes the
   * fragment; otherwise the picker is shown in place of the container.
   */
  public void onClick(View view)
  {
    if ((this.helper.mIsChooseHostMode) && (this.helper.mHostsFragment != null))
    {
      this.helper.mHostsFragment.chooseHost(null);
      this.helper.mIsChooseHostMode = false;
    }
    else
    {
      // The button text is replaced with a prompt while picking; updateViews restores a title only
      // when a stored host is chosen.
      this.helper.mPickHostTextView.setText(this.helper.mContext.getResources().getText(R.string.pick_host_prompt));
      FragmentTransaction transaction = this.helper.mFragmentManager.beginTransaction();
      transaction.replace(R.id.container, this.helper.mHostsFragment);
      transaction.commit();
      this.helper.mIsChooseHostMode = true;
    }
  }
}
