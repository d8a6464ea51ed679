/*
 * Hosts two SFTP file-system panels and decides which connection each one shows. On layouts that
 * contain fragment_container2 both panels sit side by side; otherwise they are pages of a
 * ViewPager tied to the activity's tab bar. onCreate wires per-panel connection listeners, host
 * pickers and a shared SftpActionManager through the helper. It must run before any connection is
 * opened, because setCurrentConnection skips panels whose listener is still null. Requested
 * connections are kept in mSshConnection1 and mSshConnection2 and opened by setCurrentConnection
 * once the SftpFactory service is available, on each start and from the public setters that call
 * it.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valmenex.terminal.sftp.SortType;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.ScreenSlidePagerAdapter;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.sftp.OnSftpConnectionListener;
import com.server.auditor.ssh.client.sftp.OnSftpFactoryListener;
import com.server.auditor.ssh.client.sftp.SftpFactory;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

public class SftpFragment extends Fragment implements Viewable {

    private final static String TAG = "SftpFragment";

    /**
     * Created by initSftpFactory when a connection is first opened and released in onDestroy;
     * stays null while no factory could be created.
     */
    SftpFactory mSftpFactory;
    /**
     * Connection requested for the first panel; null means nothing requested, and
     * setCurrentConnection then leaves that panel alone.
     */
    SshConnection mSshConnection1;
    SshConnection mSshConnection2;

    /**
     * Holds the first panel, then the second; this order defines first and second for the pager
     * adapter and the action manager.
     */
    List<Fragment> mFragmentList = new ArrayList<Fragment>(2);

    SftpFileSystemFragment mFirstFileSystemFragment = new SftpFileSystemFragment();
    SftpFileSystemFragment mSecondFileSystemFragment = new SftpFileSystemFragment();
    SftpFileSystemFragmentHelper mSftpFileSystemManager = new SftpFileSystemFragmentHelper(this);

    /**
     * Built in onCreate by the helper and null before that; each one reports only to its own
     * panel.
     */
    OnSftpConnectionListener mFirstSfpConnectionListener;
    OnSftpConnectionListener mSecondSfpConnectionListener;

    private SftpDialogHelper mDialogHelper = new SftpDialogHelper();

    private LinearLayout mRootView;
    private ScreenSlidePagerAdapter mPagerAdapter;
    ViewPager mPager;
    TabLayout mTabLayout;

    private ScrollableViewPager mParentFragmentViewPager;

    private SftpActionManager mSftpActionManager;

    /**
     * When true, onStart and onStop leave the visibility of the activity's tab bar alone.
     */
    private boolean mIsInTerminal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mFirstSfpConnectionListener = mSftpFileSystemManager.createOnConnectionListener(mFirstFileSystemFragment);
        mSecondSfpConnectionListener = mSftpFileSystemManager.createOnConnectionListener(mSecondFileSystemFragment);
        mSftpFileSystemManager.setSelectListener(mFirstFileSystemFragment);
        mSftpFileSystemManager.setSelectListener(mSecondFileSystemFragment);

        mSftpActionManager = new SftpActionManager(this);
        mFirstFileSystemFragment.setSftpTransferManager(mSftpActionManager);
        mSecondFileSystemFragment.setSftpTransferManager(mSftpActionManager);

        mFragmentList.add(mFirstFileSystemFragment);
        mFragmentList.add(mSecondFileSystemFragment);

        mSftpActionManager.setSftpFileSystemFragments(mFragmentList);

        super.onCreate(savedInstanceState);
    }

    public void showPrefsDialog() {

        mDialogHelper.showPrefsDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button applies the setting: each panel keeps its sort key (Abc
                // or Size) and only its show or hide part follows the show_hidden_settings
                // preference, which defaults to true.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    for (Fragment fragment : mFragmentList) {
                        // Kept for sort types that neither switch lists.
                        SortType type = SortType.Abc_show;
                        if (prefs.getBoolean("show_hidden_settings", true)) {
                            // Example: with hidden files enabled, Size_hide becomes Size_show and
                            // Abc_show stays; with them disabled, Abc_show becomes Abc_hide and
                            // Size_hide stays.
                            switch (((SftpFileSystemFragment) fragment).getSortType()) {
                                case Abc_hide:
                                    type = SortType.Abc_show;
                                    break;
                                case Size_hide:
                                    type = SortType.Size_show;
                                    break;
                                case Abc_show:
                                case Size_show:
                                    type = ((SftpFileSystemFragment) fragment).getSortType();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (((SftpFileSystemFragment) fragment).getSortType()) {
                                case Abc_hide:
                                case Size_hide:
                                    type = ((SftpFileSystemFragment) fragment).getSortType();
                                    break;
                                case Abc_show:
                                    type = SortType.Abc_hide;
                                    break;
                                case Size_show:
                                    type = SortType.Size_hide;
                                    break;
                                default:
                                    break;
                            }
                        }

                        ((SftpFileSystemFragment) fragment).setSortType(type);
                        EasyTracker.getTracker().sendEvent(TAG, "showPrefsDialog", "Sort type = " + type, 0L);
                    }
                }
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the stored connections each time the fragment starts.
        setCurrentConnection();

        // add our Tabs if it's not SW900dp
        if (!mIsInTerminal && !getResources().getBoolean(R.bool.is_sw_900dp)) {
            (getActivity().findViewById(R.id.sliding_tabs)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // hide the activity's tabs again if it's not SW900dp
        if (!mIsInTerminal && !getResources().getBoolean(R.bool.is_sw_900dp)) {
            (getActivity().findViewById(R.id.sliding_tabs)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A factory exists only if setCurrentConnection managed to create one.
        if (mSftpFactory != null) {
            mSftpFactory.release(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_sftp, container, false);

        // The pager may be absent from the inflated layout; mTabLayout stays null when it is
        // absent or the screen is sw900dp, which the connection listener checks before renaming a
        // tab.
        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        if (mPager != null) {

            mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
            mPagerAdapter.setFragmentList(mFragmentList);
            mPager.setAdapter(mPagerAdapter);

            // get our TabLayout from the hosting activity if it's not SW900dp
            if (!getResources().getBoolean(R.bool.is_sw_900dp)) {
                // The tab bar belongs to the activity and is linked to this pager, so each panel
                // appears as a tab.
                mTabLayout = (TabLayout) getActivity().findViewById(R.id.sliding_tabs);
                mTabLayout.setupWithViewPager(mPager);
            }
        }

        // A second container means both panels are shown at once, laid out according to the
        // current orientation.
        if (mRootView.findViewById(R.id.fragment_container2) != null) {
            setRootOrientation(getResources().getConfiguration().orientation);
            setBothFragments();
        }

        // a connection may already have been selected before the view was created
        if (mSshConnection1 != null) {
            setCurrentConnection();
        }

        return mRootView;
    }

    public boolean onBackPressed() {
        // Returns true only when both panels return true; the second panel is called in every
        // case.
        boolean result = mFirstFileSystemFragment.onBackPressed();
        if (result) {
            result  = mSecondFileSystemFragment.onBackPressed();
        } else {
            // the second panel still receives the back press
            mSecondFileSystemFragment.onBackPressed();
        }

        return result;
    }

    public void setIsInTerminal(boolean isInTerminal) {
        mIsInTerminal = isInTerminal;
        mFirstFileSystemFragment.setIsInTerminal(true);
    }

    private void setCurrentConnection() {
        // On service availability, opens the first panel and then the second, each with a progress
        // dialog shown with isManualStop false and with that panel's own listener.
        OnSftpFactoryListener sftpFactoryListener = new OnSftpFactoryListener() {
            @Override
            public void onServiceAvailabele() {
                if (mSshConnection1 != null && mFirstSfpConnectionListener != null) {
                    if (mSftpFactory == null) {
                        initSftpFactory(this);
                    }

                    // show progress while the sftp connection is being opened
                    mSftpFileSystemManager.showCancelableProgressDialog(mFirstFileSystemFragment, mSshConnection1, false);

                    // The result arrives in the panel's listener, which hands the manager to the
                    // panel or falls back to its previous connection.
                    mSftpFactory.getSftpManager(mSshConnection1, mSshConnection1.getId(), mFirstSfpConnectionListener);
                }
                if (mSshConnection2 != null && mSecondSfpConnectionListener != null) {
                    mSftpFileSystemManager.showCancelableProgressDialog(mSecondFileSystemFragment, mSshConnection2, false);

                    mSftpFactory.getSftpManager(mSshConnection2, mSshConnection2.getId(), mSecondSfpConnectionListener);
                }
            }
        };

        // A new factory is given the listener in its constructor; an existing one is asked to call
        // it through checkServiceAvailable.
        if (mSftpFactory == null) {
            initSftpFactory(sftpFactoryListener);
        } else {
            mSftpFactory.checkServiceAvailable(sftpFactoryListener);
        }
    }

    final void initSftpFactory(OnSftpFactoryListener sftpFactoryListener) {
        // When detached, no factory is created and mSftpFactory keeps its previous value.
        if (getActivity() != null) {
            mSftpFactory = new SftpFactory(getActivity(), sftpFactoryListener);
        }
    }

    private void setBothFragments() {
        // Both panels are placed in one transaction, replacing whatever the containers held.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        int one = R.id.fragment_container1;
        int two = R.id.fragment_container2;
        fragmentTransaction.replace(one, mFirstFileSystemFragment);
        fragmentTransaction.replace(two, mSecondFileSystemFragment);
        fragmentTransaction.commit();
    }

    private void setRootOrientation(int Orientation) {
        if (mRootView == null) {
            Logger.e(TAG, "setRootOrientation, mRootView == null!");
            return;
        }

        // Landscape lays the panels side by side and portrait stacks them; other values leave the
        // orientation unchanged.
        switch (Orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                mRootView.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mRootView.setOrientation(LinearLayout.VERTICAL);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLabelId() {
        return R.string.fragment_tab_name_sftp;
    }

    @Override
    public int getImageId() {
        return R.drawable.tabsandwidgets_sftp_active;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only sw900dp layouts re-orient the root on rotation.
        if (getResources().getBoolean(R.bool.is_sw_900dp)) {
            setRootOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.menu_item_sftp_add, R.id.menu_item_settings};
    }

    /**
     * Skips reopening when both panels already hold equal connections; currentUriFirst must be
     * non-null whenever both stored connections are set, since equals is called on it.
     */
    private void setCurrentConnection(SshConnection currentUriFirst, SshConnection currentUriSecond) {
        if (mSshConnection1 != null && mSshConnection2 != null
                && currentUriFirst.equals(mSshConnection1) && currentUriSecond.equals(mSshConnection2)) {
            Logger.w(TAG, "! setCurrentConnection has the same Uri as was !");
            return;
        }

        mSshConnection1 = currentUriFirst;
        mSshConnection2 = currentUriSecond;
        setCurrentConnection();
    }

    public void resetFragment(SftpFileSystemFragment target, SshConnection newConnection) {
        // A fragment that is neither panel changes nothing, but the stored connections are still
        // reopened.
        if (target.equals(mFirstFileSystemFragment)) {
            mSshConnection1 = newConnection;
        } else if (target.equals(mSecondFileSystemFragment)) {
            mSshConnection2 = newConnection;
        }
        setCurrentConnection();
    }

    public void setCurrentConnection(SshConnection currentUri) {
        Logger.v(TAG, "setCurrentConnection");
        // Opening a single connection puts it in the first panel and the local connection in the
        // second.
        SshConnection secondConnection = SftpFactory.LOCAL_CONNECTION;
        setCurrentConnection(currentUri, secondConnection);
    }

    public void setHiddenFragmentViewPager(ScrollableViewPager hiddenFragmentViewPager) {
        mParentFragmentViewPager = hiddenFragmentViewPager;
    }

    public ScrollableViewPager getParentFragmentViewPager() {
        return mParentFragmentViewPager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the action manager before the base class sees them.
        mSftpActionManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public List<SshConnection> getCurrentConnections() {
        // Always returns two entries, first panel then second, using the local connection for a
        // panel that has no SftpManager yet.
        List<SshConnection> currentConnections = new ArrayList<>();

        if (mFirstFileSystemFragment.getSftpManager() != null) {
            currentConnections.add(mFirstFileSystemFragment.getSftpManager().getSshConnection());
        } else {
            currentConnections.add(SftpFactory.LOCAL_CONNECTION);
        }

        if (mSecondFileSystemFragment.getSftpManager() != null) {
            currentConnections.add(mSecondFileSystemFragment.getSftpManager().getSshConnection());
        } else {
            currentConnections.add(SftpFactory.LOCAL_CONNECTION);
        }

        return currentConnections;
    }

    public void setCurrentConnections(List<SshConnection> currentConnection) {
        // Fills the first panel from the first entry while mSshConnection1 is null and sends every
        // later entry to the second, so extra entries overwrite it; entries without a URI become
        // the local connection. Example: [A, B, C] with both fields null gives A and C. Nothing is
        // opened here; onStart or onCreateView opens the stored pair later.
        for (SshConnection connection : currentConnection) {
            if (mSshConnection1 == null) {
                if (connection.getUri() == null) {
                    mSshConnection1 = SftpFactory.LOCAL_CONNECTION;
                } else {
                    mSshConnection1 = connection;
                }
            } else {
                if (connection.getUri() == null) {
                    mSshConnection2 = SftpFactory.LOCAL_CONNECTION;
                } else {
                    mSshConnection2 = connection;
                }
            }
        }

        // Panels still without a connection after the loop default to the local one.
        if (mSshConnection1 == null) {
            mSshConnection1 = SftpFactory.LOCAL_CONNECTION;
        }
        if (mSshConnection2 == null) {
            mSshConnection2 = SftpFactory.LOCAL_CONNECTION;
        }

    }
}
