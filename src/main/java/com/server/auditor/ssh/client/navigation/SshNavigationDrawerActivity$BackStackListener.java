package com.server.auditor.ssh.client.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.interfaces.Viewable;

class SshNavigationDrawerActivity$BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$BackStackListener(SshNavigationDrawerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onBackStackChanged() {
        // Runs on every push and pop of the fragment back stack.
        this.this$0.hideSoftKeyboard();
        // With entries on the stack the toolbar shows a back arrow that pops one entry; with an
        // empty stack the drawer icon comes back and the click listener is cleared.
        if (this.this$0.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.this$0.mDrawerToggle.setDrawerIndicatorEnabled(false);
            this.this$0.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SshNavigationDrawerActivity$BackStackListener.this.this$0.getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            this.this$0.mDrawerToggle.setDrawerIndicatorEnabled(true);
            this.this$0.mDrawerToggle.setToolbarNavigationClickListener(null);
        }
        Fragment currentFragment = this.this$0.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Both current and selected are set to the shown fragment, so a later drawer close does
        // not switch back to an earlier choice.
        this.this$0.mCurrentFragment = currentFragment;
        this.this$0.mSelectedFragment = this.this$0.mCurrentFragment;
        if (currentFragment instanceof Viewable) {
            Viewable viewable = (Viewable) currentFragment;
            // The menu updater may still be null here, so it is checked before use.
            if (this.this$0.mMenuUpdater != null) {
                this.this$0.mMenuUpdater.updateState(viewable);
            }
        }
        // Leaving the terminals screen drops any one time snippet so it is not run on a later
        // connection.
        if (!(currentFragment instanceof TerminalsFragment) && this.this$0.mCurrentConnectionsManager != null) {
            this.this$0.mCurrentConnectionsManager.setOneTimeSnippetItem(null);
        }
    }
}
