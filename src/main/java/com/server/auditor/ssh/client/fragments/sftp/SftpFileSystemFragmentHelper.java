/*
 * Drives the connection lifecycle of the two SFTP panels of SftpFragment. A host picked in a panel
 * goes through startSftpConnection, which first asks for an identity when the connection has no
 * user. continueConnection then shows a cancelable progress dialog and, once the factory's service
 * is available, requests an SftpManager with that panel's listener. The listener from
 * createOnConnectionListener handles the outcome. On success it stores the session as the panel's
 * fallback and hands the manager to the panel; on failure it reconnects the panel to its fallback.
 * Panels are told apart by equality with sftpFragment.mFirstFileSystemFragment, and any other
 * fragment is handled as the second panel.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostsPickerFragment$OnHostChosenListener;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.sftp.OnSftpConnectionListener;
import com.server.auditor.ssh.client.sftp.OnSftpFactoryListener;
import com.server.auditor.ssh.client.sftp.SftpFactory;
import com.server.auditor.ssh.client.sftp.SftpManager;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.utils.dialogs.ChooseIdentityDialog;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.server.auditor.ssh.client.utils.managers.SshIdentityManager;

import java.util.ArrayList;

class SftpFileSystemFragmentHelper {

    private static final String TAG = "SftpFragment";

    /**
     * Last connection that reached onSessionConnected in the first panel, used as the retry target
     * when a later connection fails; null means none, and the failure handler then falls back to
     * the local connection.
     */
    SshConnection mFirstSshConnection;
    /**
     * Same role as mFirstSshConnection, for every panel other than the first.
     */
    SshConnection mSecondSshConnection;

    final SftpFragment sftpFragment;

    SftpFileSystemFragmentHelper(SftpFragment sftpFragment) {
        this.sftpFragment = sftpFragment;
    }

    /**
     * Builds the callback that receives the outcome of an SftpManager request for one panel;
     * SftpFragment creates one per panel in onCreate and passes it to SftpFactory.getSftpManager.
     */
    final OnSftpConnectionListener createOnConnectionListener(final SftpFileSystemFragment fragment) {
        return new OnSftpConnectionListener() {

            @Override
            public void onSessionConnectionFailed(final String errorMessage) {
                Logger.e(TAG, "Error - " + errorMessage);
                // Nothing is retried or shown when the fragment is no longer attached to an
                // activity.
                if (sftpFragment.getActivity() != null) {
                    sftpFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.cancelProgressDialog();

                            // fall back to the last known connection of this panel
                            if (fragment.equals(sftpFragment.mFirstFileSystemFragment)) {
                                if (mFirstSshConnection == null) {
                                    mFirstSshConnection = SftpFactory.LOCAL_CONNECTION;
                                }
                                // The field is cleared before retrying so that, if the fallback
                                // also fails, the next failure finds null and switches to the
                                // local connection; for example remote A connected, remote B
                                // fails, A is retried, A fails, then the local connection is
                                // opened.
                                SshConnection fallback = mFirstSshConnection;
                                mFirstSshConnection = null;
                                startSftpConnection(fallback, fragment);
                            } else {
                                if (mSecondSshConnection == null) {
                                    mSecondSshConnection = SftpFactory.LOCAL_CONNECTION;
                                }
                                SshConnection fallback = mSecondSshConnection;
                                mSecondSshConnection = null;
                                startSftpConnection(fallback, fragment);
                            }

                            Toast.makeText(sftpFragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onSessionConnected(SftpManager manager) {
                // Tab title is the alias, or the host when the alias is an empty string.
                String tabTitle = (manager.getSshConnection().getAlias().equals("") ? manager.getSshConnection().getHost() : manager.getSshConnection().getAlias());

                if (fragment.equals(sftpFragment.mFirstFileSystemFragment)) {
                    mFirstSshConnection = manager.getSshConnection();
                } else {
                    mSecondSshConnection = manager.getSshConnection();
                }

                if (sftpFragment.mTabLayout != null) {
                    // Renames the tab of the page the pager currently shows; skipped when no tab
                    // bar was set up.
                    sftpFragment.mTabLayout.getTabAt(sftpFragment.mPager.getCurrentItem()).setText(tabTitle);
                }
                fragment.setSftpManager(manager);
            }
        };
    }

    /**
     * Routes host picks from the panel's picker: a null choice only restores the header to the
     * panel's current path, while any other connection starts connecting.
     */
    final void setSelectListener(final SftpFileSystemFragment fragment) {
        fragment.setOnHostChoosenListener(new HostsPickerFragment$OnHostChosenListener() {
            @Override
            public void onHostChosen(SshConnection connection) {
                if (connection == null) {
                    fragment.getHeaderSFTPAdapter().setPath(fragment.getCurrentPath());
                } else {
                    startSftpConnection(connection, fragment);
                }
            }
        });
    }

    final void startSftpConnection(final SshConnection connection, final SftpFileSystemFragment fragment) {
        // Without a user name an identity must be chosen first, and the connection continues only
        // from the dialog's callback.
        if (TextUtils.isEmpty(connection.getUser())) {
            ChooseIdentityDialog cid = new ChooseIdentityDialog(sftpFragment.getActivity(), new ChooseIdentityDialog.OnChooseIdentityListener() {

                @Override
                public void onChooseIdentity(SshIdentity identity, boolean saveToHost) {
                    // The chosen identity is set on the connection's config before continuing, so
                    // the connect request uses it.
                    connection.getSshConfig().setSshIdentity(identity);
                    continueConnection(fragment, connection);
                    // The identity is saved to the host only when the user asked for it and the
                    // connection has a positive id.
                    if (saveToHost && connection.getId() > 0) {
                        SshIdentityManager.addIdentityToHost(connection.getId(), identity);
                    }
                }
            });
            cid.showDialog();
        } else {
            continueConnection(fragment, connection);
        }
    }

    /**
     * Shows the panel's progress dialog for the connection's URI; isManualStop is passed through
     * unchanged (true from continueConnection, false from SftpFragment.setCurrentConnection).
     */
    final void showCancelableProgressDialog(final SftpFileSystemFragment fragment, final SshConnection connection, boolean isManualStop) {

        // show spinner
        fragment.showProgerssDialog(connection.getUri(), new SftpCustomProgressDialogFragment.OnCancelConnectingListener() {
            @Override
            public void onCancel() {
                EasyTracker.getTracker().sendEvent(TAG, "showCancelableProgressDialog", "onCancel", 0L);

                Logger.v(TAG, "cancel progress dialog");

                // Asks SshService to close the session with this connection's id.
                Intent actionIntent = new Intent(sftpFragment.getActivity(), SshService.class);
                actionIntent.setAction("com.valmenex.gloria.CLOSE_SFTP_SESSION");
                actionIntent.putExtra("idOfCloseConnection", connection.getId());
                sftpFragment.getActivity().startService(actionIntent);

                // Reports the cancel as a failure to the panel's own listener, so the usual
                // fallback reconnect and toast follow.
                if (fragment.equals(sftpFragment.mFirstFileSystemFragment)) {
                    sftpFragment.mFirstSfpConnectionListener.onSessionConnectionFailed(sftpFragment.getString(R.string.sftp_canceled));
                } else {
                    sftpFragment.mSecondSfpConnectionListener.onSessionConnectionFailed(sftpFragment.getString(R.string.sftp_canceled));
                }
            }
        }, isManualStop);

        // clear the current file list
        fragment.setList(new ArrayList<>());
    }

    /**
     * Shows the progress dialog first, then records the connection in SftpFragment and requests
     * the manager only once the factory reports its service available; the result arrives in the
     * listener built by createOnConnectionListener.
     */
    final void continueConnection(final SftpFileSystemFragment fragment, final SshConnection connection) {
        showCancelableProgressDialog(fragment, connection, true);

        sftpFragment.mSftpFactory.checkServiceAvailable(new OnSftpFactoryListener() {
            @Override
            public void onServiceAvailabele() {
                if (fragment.equals(sftpFragment.mFirstFileSystemFragment)) {
                    // Stored so that SftpFragment reopens this panel with it on its next start.
                    sftpFragment.mSshConnection1 = connection;
                    sftpFragment.mSftpFactory.getSftpManager(connection, connection.getId(), sftpFragment.mFirstSfpConnectionListener);
                } else {
                    sftpFragment.mSshConnection2 = connection;
                    sftpFragment.mSftpFactory.getSftpManager(connection, connection.getId(), sftpFragment.mSecondSfpConnectionListener);
                }
            }
        });
    }
}
