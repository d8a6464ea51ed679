package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Viewable;

/**
 * Drawer toggle that keeps the options menu in step with the drawer and applies a pending fragment
 * choice once the drawer closes.
 */
class SshNavigationDrawerActivity$8 extends ActionBarDrawerToggle {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$8(SshNavigationDrawerActivity this$0, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.this$0 = this$0;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Only fragments implementing Viewable take part in menu updates; any other content is
        // skipped.
        Fragment fragmentByTag = this.this$0.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragmentByTag instanceof Viewable) {
            this.this$0.mMenuUpdater.updateMenuOnNavDrawerChanged(false, (Viewable) fragmentByTag);
        }
        // The switch waits until the drawer has closed and is skipped when the choice matches the
        // shown fragment, so reselecting the same item does not reload it.
        if (this.this$0.mSelectedFragment != null && !this.this$0.mCurrentFragment.equals(this.this$0.mSelectedFragment)) {
            this.this$0.mNavigationDrawerFragmentManager.selectItemFragment(this.this$0.mSelectedFragment);
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        // The list is refreshed on each open so its items reflect current state.
        this.this$0.mDrawerListAdapter.notifyDataSetChanged();
        Fragment fragmentByTag = this.this$0.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragmentByTag instanceof Viewable) {
            this.this$0.mMenuUpdater.updateMenuOnNavDrawerChanged(true, (Viewable) fragmentByTag);
        }
        // The keyboard is hidden so it does not cover the open drawer.
        this.this$0.hideSoftKeyboard();
    }
}
