/*
 * Decides whether to open the purchase dialog on its own, at most once per 30-day window. It does
 * so only for users who are not logged in and whose install is older than 30 days. The time of the
 * last automatic showing is kept in the default shared preferences and checked before the dialog
 * fragment is added.
 */
package com.server.auditor.ssh.client.fragments.billing;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;

import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;

public class PurchaseScreenShowAutoManager {

    /**
     * 30 days in milliseconds is 2,592,000,000, which is above the int range, so the long literal
     * keeps the product from overflowing.
     */
    private static final long MONTH = 1000L*60*60*24*30;
    private static final String DATE_SHOWN_PURCHASE_SCREEN = "date_shown_purchase_screen";

    private final SshBaseFragmentActivity mBaseActivity;
    private final SharedPreferences mSharedPreferences;

    public PurchaseScreenShowAutoManager(SshBaseFragmentActivity baseActivity) {
        mBaseActivity = baseActivity;
        mSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseActivity);
    }

    public boolean showPurchaseScreen(InAppBillingFragment mBillingFragment) {
        boolean startToShow = false;
        if(ServerAuditorStorage.getInstance().isLogined()) {
            return false;
        }

        try {
            long appInstalledTime = mBaseActivity
                            .getPackageManager()
                            .getPackageInfo(mBaseActivity.getPackageName(), 0)
                            .firstInstallTime;

            if(System.currentTimeMillis() - appInstalledTime > MONTH) {
                long lastTimePurchasToolbarShown =
                        mSharedPreferences.getLong(DATE_SHOWN_PURCHASE_SCREEN, 0);

                if(System.currentTimeMillis() - lastTimePurchasToolbarShown > MONTH) {

                    // The time is saved before the dialog is added, so the next 30-day wait starts
                    // from this call. commit writes synchronously.
                    mSharedPreferences.edit().putLong(DATE_SHOWN_PURCHASE_SCREEN,
                            System.currentTimeMillis()).commit();

                    show(mBillingFragment);
                    startToShow = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return startToShow;
    }

    /**
     * Adding is skipped when the fragment is already attached, which avoids a second
     * "dialog_purchase" instance. commitAllowingStateLoss lets the transaction run even after the
     * activity has saved its state.
     */
    private void show(InAppBillingFragment mBillingFragment) {
        if (!mBillingFragment.isAdded()) {
            mBillingFragment.setGAAction("Show Automatically");
            FragmentTransaction ft = mBaseActivity.getSupportFragmentManager()
                    .beginTransaction();
            ft.add(mBillingFragment, "dialog_purchase");
            ft.commitAllowingStateLoss();
        }
    }
}
