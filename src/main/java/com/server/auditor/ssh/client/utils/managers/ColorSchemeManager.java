/*
 * Recolors an activity's action bar and, from Lollipop on, its status and navigation bars
 * according to a chosen scheme. The selected and previous schemes live in static fields shared by
 * every instance. A change made through one activity therefore records history that
 * retrieveLastScheme on another can restore. The Terminal scheme only blackens the navigation bar
 * and leaves that history untouched.
 */
package com.server.auditor.ssh.client.utils.managers;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.WindowManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;

public class ColorSchemeManager {

    public enum Scheme {
        Default,
        Search,
        Selection,
        Terminal
    }

    //We are storing the chosen Color scheme as static, so any color manager instance will change Current scheme on change
    private static Scheme mSelectedScheme = Scheme.Default;

    //Also store the last color scheme to make possebility to reuse it later
    private static Scheme mLastScheme = Scheme.Default;

    private Activity mActivity;

    public ColorSchemeManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Default clears the history, while Search and Selection first push the current scheme into
     * mLastScheme before switching.
     */
    public void changeColorScheme(Scheme scheme) {
        switch (scheme) {
            case Default:
                mLastScheme = Scheme.Default;
                mSelectedScheme = Scheme.Default;
                changeScheme(R.color.primary, R.color.primary_dark);
                break;
            case Search:
                mLastScheme = mSelectedScheme;
                mSelectedScheme = Scheme.Search;
                changeScheme(R.color.card_title_normal, R.color.card_title_dark);
                break;
            case Selection:
                mLastScheme = mSelectedScheme;
                mSelectedScheme = Scheme.Selection;
                changeScheme(R.color.text_red, R.color.text_red_tersiary);
                break;
            case Terminal:
                changeTerminalScheme();
                break;
        }
    }

    /**
     * Example: Default, then Search, then Selection leaves last as Search and selected as
     * Selection; this call reapplies Search, which sets last to Selection, then resets last to
     * Default, so a second call returns to Default.
     */
    public void retrieveLastScheme() {
        changeColorScheme(mLastScheme);
        mLastScheme = Scheme.Default;
    }

    private void changeScheme(int actionBarColorId, int windowColorId) {
        ColorDrawable colorDrawable = new ColorDrawable(mActivity.getResources().getColor(actionBarColorId));
        // Only SshBaseFragmentActivity exposes a support action bar here; other activities get
        // just the window bar colors.
        if (mActivity instanceof SshBaseFragmentActivity) {
            if (((SshBaseFragmentActivity) mActivity).getSupportActionBar() != null) {
                ((SshBaseFragmentActivity) mActivity).getSupportActionBar().setBackgroundDrawable(colorDrawable);
            }
        }

        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the status and
            // navigation bar colors set below.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(windowColorId));
            mActivity.getWindow().setNavigationBarColor(mActivity.getResources().getColor(windowColorId));
        }
    }

    private void changeTerminalScheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setNavigationBarColor(mActivity.getResources().getColor(android.R.color.black));
        }
    }
}
