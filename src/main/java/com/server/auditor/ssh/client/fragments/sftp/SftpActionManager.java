/*
 * Coordinates file operations between two SFTP browser panes held in mFragmentList, where a
 * connection ID of 0 marks a local pane. transfer picks one of three routes: a direct put, a
 * direct get, or, for two remote hosts, either a download into the external-storage temp folder
 * followed by an upload, or a generated scp command run over SSH when the selection exceeds the
 * size limit set in preferences. Opening a remote file downloads it into the temp folder and
 * launches a viewer through startActivityForResult; onActivityResult then offers to upload the
 * edited copy back or clear the folder. The flags mOpenAfterGet and mNeedToUpload, the recorded
 * temp paths and source pane, and the single progress dialog and monitor are shared across these
 * calls, so each step reads what an earlier one set. Rename, permission editing and byte-count
 * formatting are handled here too.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmenex.terminal.sftp.FileModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.OnSftpCalcSizeListener;
import com.server.auditor.ssh.client.sftp.SftpTransferProgressMonitor;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SftpActionManager {

    private static final String TAG = "SftpActionManager";
    /**
     * Expected to hold the two panes; each lookup below casts every entry to
     * SftpFileSystemFragment and takes the first one not equal to the given pane.
     */
    private List<Fragment> mFragmentList;
    /**
     * Request code passed to startActivityForResult when opening a file, matched in
     * onActivityResult to start the upload-or-discard prompt.
     */
    private static final int REQUEST_CODE_OPEN_FILE = 7;

    Fragment mRootFragment;
    /**
     * Shared progress dialog; the cancel and scp paths call removeTransferProgressDialog, so the
     * next transfer builds a new one.
     */
    AlertDialog mTransferProgressDialog;
    /**
     * Monitor of the latest transfer, kept in a field so the dialog's cancel button can stop it.
     */
    SftpTransferProgressMonitor mSftpTransferProgressMonitor;

    /**
     * Set while a remote file is being fetched for viewing: it redirects the destination to the
     * temp folder and makes the monitor's end callback open the downloaded file.
     */
    boolean mOpenAfterGet = false;
    /**
     * Full local path of the file fetched for viewing, read by openLocalFile when given null and
     * by onActivityResult.
     */
    String mGettedFileName;
    String mGettedFolder;

    /**
     * Set after a remote-to-remote download into the temp folder, or when an edited file is to go
     * back; transferToRemoteHost and transferBetweenRemoteHosts then upload from the temp folder
     * instead of the usual source and clear the flag.
     */
    boolean mNeedToUpload = false;

    SftpDialogHelper mDialogHelper = new SftpDialogHelper();

    /**
     * Pane the viewed remote file came from; onActivityResult uploads the edited copy back to it.
     */
    SftpFileSystemFragment mSourceFileSystemFragment;

    /**
     * Absolute path of the temp folder at the root of external storage, used both for viewed files
     * and for remote-to-remote copies; computed once when the class loads.
     */
    static final String SA_TEMP_FOLDER_NAME;

    static {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        builder.append("/");
        builder.append("Server_Auditor_Temp");
        SA_TEMP_FOLDER_NAME = builder.toString();
    }

    public SftpActionManager(SftpFragment rootFragment) {
        mRootFragment  = rootFragment;
    }

    public AlertDialog getTransferProgressDialog() {
        return mTransferProgressDialog;
    }

    public void setSftpFileSystemFragments(List<Fragment> fragments) {
        mFragmentList = fragments;
    }

    /**
     * Returns the other pane's current path, throwing NullPointerException when the list holds no
     * pane other than currentFragment.
     */
    private String getAnotherPath(SftpFileSystemFragment currentFragment) {
        for (Fragment fragment : mFragmentList) {
            SftpFileSystemFragment sftpFragment = (SftpFileSystemFragment)fragment;
            if (!currentFragment.equals(sftpFragment))
                return sftpFragment.getCurrentPath();
        }
        throw new NullPointerException();
    }

    /**
     * Returns 0 instead of throwing when there is no other pane, which transfer then treats like a
     * local pane.
     */
    public long getAnotherConnectionId(SftpFileSystemFragment currentFragment) {
        for (Fragment fragment : mFragmentList) {
            SftpFileSystemFragment sftpFragment = (SftpFileSystemFragment)fragment;
            if (!currentFragment.equals(sftpFragment))
                return sftpFragment.getConnectionId();
        }
        return 0;
    }

    /**
     * Same lookup as getAnotherPath but returns the pane itself; the many callers below therefore
     * throw when only one pane is registered.
     */
    final SftpFileSystemFragment getAnotherFragment(SftpFileSystemFragment currentFragment) {
        for (Fragment fragment : mFragmentList) {
            SftpFileSystemFragment sftpFragment = (SftpFileSystemFragment)fragment;
            if (!currentFragment.equals(sftpFragment))
                return sftpFragment;
        }
        throw new NullPointerException();
    }

    public void refreshFragment (SftpFileSystemFragment currentFragment) {
        currentFragment.getSftpManager().ls();
    }

    public void refreshAnotherFragment (SftpFileSystemFragment currentFragment) {
        getAnotherFragment(currentFragment).getSftpManager().ls();
    }

    /**
     * Wraps a single file in a list so both entry points share one transfer path.
     */
    public void transfer(SftpFileSystemFragment currentFragment, FileModel fileModel) {
        List<FileModel> listToTransfer= new ArrayList<FileModel>();
        listToTransfer.add(fileModel);
        transfer(currentFragment, listToTransfer);
    }

    /**
     * Shows the progress dialog, then chooses the route by connection ID: a local current pane
     * puts into the other pane's host, a remote pane facing a local one gets into the local side,
     * and two remote panes go through transferBetweenRemoteHosts. Example: a remote current pane
     * facing a local pane, with mOpenAfterGet set, gets into mGettedFolder rather than into the
     * other pane's path.
     */
    public void transfer(final SftpFileSystemFragment currentFragment, final List<FileModel> listToTransfer) {
        //Transfer path
        String pathToTransfer = getDestinationTransferPath(currentFragment);

        View progressView = LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.fragment_sftp_progress_transfer, null);
        // Stored in the field so the cancel button built in showTransferDialog can stop this
        // transfer.
        mSftpTransferProgressMonitor = createSftpProgressMonitor(currentFragment, progressView);

        showTransferDialog(currentFragment.getActivity(), progressView);

        // Connection ID 0 is the local pane, as openFile also assumes.
        if (currentFragment.getConnectionId() == 0) {
            EasyTracker.getTracker().sendEvent(TAG, "transfer", "transferToRemoteHost needUpload = " + mNeedToUpload, 0L);
            transferToRemoteHost(currentFragment, listToTransfer, pathToTransfer, mSftpTransferProgressMonitor);
        } else if (getAnotherConnectionId(currentFragment) == 0) {
            EasyTracker.getTracker().sendEvent(TAG, "transfer", "transferFromRemoteHost", 0L);
            currentFragment.getSftpManager().get(currentFragment.getCurrentPath(), listToTransfer, pathToTransfer, mSftpTransferProgressMonitor);
        } else {
            EasyTracker.getTracker().sendEvent(TAG, "transfer", "transferBetweenRemoteHosts", 0L);
            transferBetweenRemoteHosts(currentFragment, listToTransfer, pathToTransfer, mSftpTransferProgressMonitor);
        }
    }

    /**
     * Handles three cases: the second leg of a temp-folder copy uploads to the other pane's host,
     * a fetch for viewing gets straight into the temp folder, and otherwise the selection size
     * decides between a temp-folder copy and scp.
     */
    private void transferBetweenRemoteHosts(SftpFileSystemFragment currentFragment, List<FileModel> listToTransfer, String pathToTransfer, SftpTransferProgressMonitor progress) {
        if (mNeedToUpload) {
            mNeedToUpload = false;
            uploadTempFiles(currentFragment, listToTransfer, pathToTransfer, progress);
        } else if (mOpenAfterGet) {
            currentFragment.getSftpManager().get(currentFragment.getCurrentPath(), listToTransfer, pathToTransfer, progress);
            mNeedToUpload = false;
        } else {
            checkSizeForTransferBetweenRemoteHosts(currentFragment, listToTransfer, pathToTransfer, progress);
        }
    }

    /**
     * Sizes the selection on the current host and hands the result to a listener, which compares
     * it with the preference limit and either offers the scp dialog or downloads into the temp
     * folder.
     */
    private void checkSizeForTransferBetweenRemoteHosts(final SftpFileSystemFragment currentFragment, final List<FileModel> listToTransfer, final String pathDestination, final SftpTransferProgressMonitor progress) {
        currentFragment.getSftpManager().calculateSizeChoosen(currentFragment.getCurrentPath(), listToTransfer, new OnSftpCalcSizeListener() {
            @Override
            public void onCalculateSizeChoosenFilesFinished(long resultSize) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(currentFragment.getActivity());
                String[] sizes = currentFragment.getActivity().getResources().getStringArray(R.array.max_size_limits);
                // The stored preference is an index into the max_size_limits array; without one
                // the middle entry is used, for example index 2 for a five-entry array.
                int itemIndex = settings.getInt(MAX_SIZE, sizes.length / 2);
                long settedSizeInBytes = transformSizeFromString(sizes[itemIndex]);
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // Choosing scp ends the SFTP route, so the progress dialog is
                                // closed and forgotten before the command is built.
                                if (mTransferProgressDialog != null) {
                                    mTransferProgressDialog.dismiss();
                                    removeTransferProgressDialog();
                                }
                                dialog.cancel();
                                // getChosenUri gives the host the command will run on;
                                // createScpCommand falls back to the current pane's host when it
                                // is null.
                                String command = createScpCommand(currentFragment, listToTransfer, pathDestination, mDialogHelper.getChosenUri());
                                showScriptDialog(command);
                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                // The negative button falls back to the ordinary copy through the
                                // temp folder.
                                downloadTempFiles(currentFragment, listToTransfer, pathDestination, progress);
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Only selections strictly larger than the limit prompt for scp; a selection of
                // exactly the limit goes through the temp folder.
                if (resultSize > settedSizeInBytes) {
                    // Dismissing the scp dialog without choosing closes the progress dialog, and
                    // no transfer is started.
                    OnCancelListener cancelListener = new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mTransferProgressDialog != null) {
                                mTransferProgressDialog.dismiss();
                                removeTransferProgressDialog();
                            }
                        }
                    };

                    mDialogHelper.showScpDialog(currentFragment, listener, cancelListener, getAnotherFragment(currentFragment));
                } else {
                    downloadTempFiles(currentFragment, listToTransfer, pathDestination, progress);
                }
            }

            // Parses entries shaped as a number, a space and a unit, using 1024-based multipliers,
            // so "10 MB" becomes 10485760 bytes; an unknown or missing unit leaves the bare number
            // as a byte count.
            private long transformSizeFromString (String size) {
                Long realSize = 0L;
                String[] settedSize = size.split("\\ ");
                try {
                    realSize = Long.parseLong(settedSize[0]);
                } catch (Exception e) {
                }

                if (settedSize.length > 1) {
                    if (settedSize[1].equals("kB")) {
                        realSize *= 1024;
                    } else if (settedSize[1].equals("MB")) {
                        realSize *= 1024 * 1024;
                    } else if (settedSize[1].equals("GB")) {
                        realSize *= 1024 * 1024 * 1024;
                    }
                }
                EasyTracker.getTracker().sendEvent(TAG, "showScpDialog", "transformSizeFromString", realSize);
                // A zero result, from a parse failure or a zero entry, becomes Long.MAX_VALUE, so
                // no selection exceeds it and the scp prompt never appears.
                if (realSize == 0) {
                    Logger.w(TAG, "Possible incorrect settedSize");
                    realSize = Long.MAX_VALUE;
                }
                return realSize;
            }

            // Lets the user edit the generated scp command; the positive button hands the edited
            // text to makePut.
            final void showScriptDialog(String scpCommand) {
                LinearLayout dialogView = (LinearLayout) LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.dialog_input_text_view, null);
                final EditText text1 = (EditText) dialogView.findViewById(R.id.dialog_inputed_text_tv);
                text1.setText(scpCommand);

                OnClickListener button1ClickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                String script = text1.getText().toString();
                                EasyTracker.getTracker().sendEvent(TAG, "onScriptClick", "PUT script = " + script, 0L);
                                makePut(currentFragment, script);
                                dialog.cancel();
                                break;
                            // Hides the keyboard opened for the text field before dismissing the
                            // dialog.
                            case AlertDialog.BUTTON_NEGATIVE:
                                ((InputMethodManager) currentFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(text1.getWindowToken(), 0);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };

                mDialogHelper.showAlertDialog(currentFragment, R.string.script, button1ClickListener, text1, dialogView);
            }
        });
    }

    /**
     * Builds an scp command meant to run on uriToConnect. Any endpoint that is not the running
     * host is addressed as user@host:, with -P added when its port is not 22, and a single -r is
     * added if any selected entry is a directory. Example: running on the current host with the
     * other host on port 2222 gives "scp -P 2222 ", then each source path in single quotes, then
     * user@host: followed by the destination.
     */
    final String createScpCommand(SftpFileSystemFragment currentFragment, List<FileModel> listToTransfer, String pathDestination, URI uriToConnect) {
        StringBuilder builder = new StringBuilder();
        builder.append("scp ");
        URI secondUri = getAnotherFragment(currentFragment).getSftpManager().getSshConnection().getUri();
        URI firstUri = currentFragment.getSftpManager().getSshConnection().getUri();

        mRootFragment.getActivity();
        // Null means no host was chosen, so the command runs on the current pane's host.
        if (uriToConnect == null) {
            uriToConnect = firstUri;
        }

        // A port flag is added for each remote endpoint on a non-default port, so both flags can
        // appear when the command runs on a third host.
        if (!uriToConnect.equals(firstUri) && firstUri.getPort() != 22) {
            builder.append("-P ").append(firstUri.getPort()).append(" ");
        }

        if (!uriToConnect.equals(secondUri) && secondUri.getPort() != 22) {
            builder.append("-P ").append(secondUri.getPort()).append(" ");
        }

        // One -r covers the whole command, so the loop stops at the first directory.
        for  (FileModel file : listToTransfer) {
            if (file.isDir()) {
                builder.append("-r ");
                break;
            }
        }

        // When the source host is not the running host, all source paths follow a single
        // user@host: prefix and are joined by spaces.
        if (!uriToConnect.equals(firstUri)) {
            builder.append(firstUri.getUserInfo()).append("@").append(firstUri.getHost()).append(":");
            StringBuilder remoteFiles = new StringBuilder();
            for  (FileModel file : listToTransfer) {
                if (remoteFiles.length() > 0) {
                    remoteFiles.append(" ");
                }
                remoteFiles.append(shellQuote(currentFragment.getCurrentPath() + "/" + file.getFileName()));
            }
            builder.append(shellQuote(remoteFiles.toString())).append(" ");
        } else {
            for  (FileModel file : listToTransfer) {
                builder.append(shellQuote(currentFragment.getCurrentPath() + "/" + file.getFileName())).append(" ");
            }
        }

        // The destination is addressed remotely only when the command does not run on the other
        // pane's host.
        if (!uriToConnect.equals(secondUri)) {
            builder.append(secondUri.getUserInfo()).append("@").append(secondUri.getHost()).append(":").append(shellQuote(shellQuote(pathDestination)));
        } else {
            builder.append(shellQuote(pathDestination));
        }

        return builder.toString();
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally; it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }


    /**
     * Second leg of a remote-to-remote copy: puts the files downloaded earlier from the temp
     * folder to pathDestination on the other pane's host; nothing is sent if the folder cannot be
     * created.
     */
    private void uploadTempFiles(SftpFileSystemFragment currentFragment, List<FileModel> listToTransfer, String pathDestination, SftpTransferProgressMonitor progress) {
        File folder = new File(SA_TEMP_FOLDER_NAME);
        boolean result = true;
        if (!folder.exists()) {
            result = folder.mkdir();
        }
        if (result) {
            getAnotherFragment(currentFragment).getSftpManager().put(folder.getAbsolutePath(), listToTransfer, pathDestination, progress);
        }
        EasyTracker.getTracker().sendEvent(TAG, "uploadTempFiles", "folder.mkdir() = " + result, 0L);
    }

    /**
     * First leg: gets the files from the current host into the temp folder and sets mNeedToUpload,
     * so a following transfer call uploads them; if the folder cannot be created it shows a toast
     * instead.
     */
    protected void downloadTempFiles(SftpFileSystemFragment currentFragment, List<FileModel> listToTransfer, String pathDestination, SftpTransferProgressMonitor progress) {
        File folder = new File(SA_TEMP_FOLDER_NAME);
        boolean result = true;
        if (!folder.exists()) {
            result = folder.mkdir();
        }
        if (result) {
            currentFragment.getSftpManager().get(currentFragment.getCurrentPath(), listToTransfer, folder.getAbsolutePath(), progress);
            mNeedToUpload = true;
        } else {
            Toast.makeText(currentFragment.getActivity(), R.string.creating_folder_error, Toast.LENGTH_SHORT).show();
        }
        EasyTracker.getTracker().sendEvent(TAG, "downloadTempFiles", "folder.mkdir() = " + result, 0L);
    }

    /**
     * Puts to the other pane's host, reading from the temp folder when a downloaded copy is
     * waiting and from the current local path otherwise.
     */
    private void transferToRemoteHost(SftpFileSystemFragment currentFragment, List<FileModel> listToTransfer, String pathToTransfer, SftpTransferProgressMonitor progress) {
        if (mNeedToUpload) {
            getAnotherFragment(currentFragment).getSftpManager().put(SA_TEMP_FOLDER_NAME, listToTransfer, pathToTransfer, progress);
            mNeedToUpload = false;
        } else {
            getAnotherFragment(currentFragment).getSftpManager().put(currentFragment.getCurrentPath(), listToTransfer, pathToTransfer, progress);
        }
    }

    /**
     * While a remote file is being fetched for viewing, the destination is the temp folder;
     * otherwise it is the other pane's current directory.
     */
    private String getDestinationTransferPath(SftpFileSystemFragment currentFragment) {
        return (mOpenAfterGet) ? mGettedFolder : getAnotherPath(currentFragment);
    }

    /**
     * Preference key under which the index of the chosen size limit is stored.
     */
    String MAX_SIZE = "Max_size_limit_scp";

    /**
     * Builds the dialog only when none is held, so repeated transfers reuse it. It cannot be
     * closed by back or an outside touch, only through its cancel button.
     */
    private void showTransferDialog(Context context, View progressView) {
        if (mTransferProgressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.files_transferring);
            builder.setView(progressView);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stopping the monitor makes count and isContinue return false, and both flags
                    // are reset so a later transfer takes the plain route.
                    EasyTracker.getTracker().sendEvent(TAG, "showTransferDialog", "onClick cancel", 0L);
                    if (mSftpTransferProgressMonitor != null)
                        mSftpTransferProgressMonitor .stop();
                    mNeedToUpload = false;
                    mOpenAfterGet = false;
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Runs after dialog.cancel() from the cancel button; clearing the field makes
                    // the next transfer build a fresh dialog.
                    mTransferProgressDialog.dismiss();
                    removeTransferProgressDialog();
                }
            });
            mTransferProgressDialog = builder.create();
        }
        mTransferProgressDialog.show();
    }


    /**
     * Looks up the progress views once and returns a monitor whose callbacks post their view
     * updates through runOnUiThread while keeping per-file and running byte counts.
     */
    private SftpTransferProgressMonitor createSftpProgressMonitor(final SftpFileSystemFragment currentFragment, View progressView) {

        final TextView titleView = (TextView) progressView.findViewById(R.id.transfer_tv_title);
        titleView.setEllipsize(null);
        titleView.setSingleLine(false);
        final TextView fromTextView = (TextView) progressView.findViewById(R.id.transfer_tv_from);
        final TextView toTextView = (TextView) progressView.findViewById(R.id.transfer_tv_to);

        final TextView currentFileSizeView = (TextView) progressView.findViewById(R.id.transfer_tv_size_file);
        final TextView currentFileProgressView = (TextView) progressView.findViewById(R.id.transfer_tv_number_file);
        final ProgressBar fileProgressBar = (ProgressBar) progressView.findViewById(R.id.transfer_progress_file);

        final TextView totalSizeView = (TextView) progressView.findViewById(R.id.transfer_tv_size_total);
        final TextView totalProgressView = (TextView) progressView.findViewById(R.id.transfer_tv_number_total);
        final ProgressBar totalProgressBar = (ProgressBar) progressView.findViewById(R.id.transfer_progress_total);

        return new SftpTransferProgressMonitor() {
            // Cleared only by stop; count and isContinue report it so the transfer code can abort.
            private boolean mContinueCopy = true;

            float mCurrentSize;
            float mFileSize;

            // Total bytes for the whole job, set by totalSize; while it is 0, count skips the
            // total percentage.
            long mTotalSize = 0;
            float mTotalCurrent = 0;

            @Override
            public void totalSize(long size) {
                mTotalSize = size;
            }

            @Override
            public void stop() {
                mContinueCopy = false;
            }

            @Override
            public boolean isContinue() {
                return mContinueCopy;
            }

            @Override
            public void init(int op, final String path1, final String path2, final long size) {
                // mFileSize starts at 1 until the posted UI task stores the real size; count's UI
                // tasks are posted after this one, so they divide by the real size.
                mCurrentSize = 0;
                mFileSize = 1;
                currentFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setVisibility(View.GONE);
                        ((View) totalProgressBar.getParent()).setVisibility(View.VISIBLE);

                        fromTextView.setText(path1);
                        toTextView.setText(path2);

                        currentFileSizeView.setVisibility(View.VISIBLE);
                        currentFileSizeView.setText(humanReadableByteCount(size, true));
                        mFileSize = size;

                        currentFileProgressView.setVisibility(View.VISIBLE);
                        currentFileProgressView.setText(String.valueOf(0));
                        fileProgressBar.setMax(100);

                        // A total equal to this file's size means a single file, so the total bar
                        // and percentage are hidden.
                        if (mTotalSize == mFileSize) {
                            totalProgressBar.setVisibility(View.GONE);
                            totalProgressView.setVisibility(View.GONE);
                        } else {
                            totalProgressBar.setVisibility(View.VISIBLE);
                            totalProgressBar.setMax(100);
                            totalSizeView.setText(humanReadableByteCount(mTotalSize, true));
                        }
                    }
                });
                Logger.v("SFTP Loading", String.format("Init : op = %d, path1 = %s, path2 = %s", op, path1, path2));
            }

            @Override
            public void end() {
                currentFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the transfer was a fetch for viewing, the downloaded file at
                        // mGettedFileName is opened.
                        if (mOpenAfterGet) {
                            openLocalFile(mRootFragment, null);
                        }
                    }
                });
                Logger.v("SFTP Loading", "end");
            }

            @Override
            public boolean count(final long count) {
                currentFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentSize += count;
                        // Percent of the current file, capped at 100; for example, 50 of 200 bytes
                        // gives 25.
                        int progress = Math.round(mCurrentSize / mFileSize * 100);
                        if (progress > 100) {
                            progress = 100;
                        }
                        currentFileProgressView.setText(progress + "%");
                        if (fileProgressBar.isIndeterminate()) {
                            fileProgressBar.setIndeterminate(false);
                        }
                        fileProgressBar.setProgress(progress);

                        // The running total is never reset by init and so spans files; with
                        // mTotalSize at 1000 and 250 bytes done, the bar shows 25.
                        mTotalCurrent += count;
                        if (mTotalSize != 0) {
                            int totalProgress = Math.round(mTotalCurrent / mTotalSize * 100);
                            if (totalProgress > 100) {
                                totalProgress = 100;
                            }
                            totalProgressView.setText(totalProgress + "%");
                            if (totalProgressBar.isIndeterminate()) {
                                totalProgressBar.setIndeterminate(false);
                            }
                            totalProgressBar.setProgress(totalProgress);
                        }
                    }
                });
                // Read on the calling thread rather than in the posted task, so a stop is reported
                // on the very next chunk.
                Boolean result = mContinueCopy;
                Logger.v("SFTP Loading", "Return value = " + result.toString());
                return result;
            }
        };

    }

    /**
     * A local pane opens the file directly; a remote file is first confirmed and fetched.
     */
    public void openFile(SftpFileSystemFragment currentFragment, FileModel fileModel) {
        boolean isLocal = currentFragment.getConnectionId() == 0;
        EasyTracker.getTracker().sendEvent(TAG, "openFile", "open local file = " + isLocal, 0L);
        if (isLocal) {
            String filePath = currentFragment.getCurrentPath() + File.separator + fileModel.getFileName();
            openLocalFile(mRootFragment, filePath);
        } else {
            openRemoteFile(currentFragment, fileModel);
        }
    }

    /**
     * After confirmation, records the temp folder, the target file path and the source pane, then
     * reuses transfer to fetch the file; the monitor's end callback later opens it.
     */
    private void openRemoteFile(final SftpFileSystemFragment currentFragment, final FileModel fileModel) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before transfer so that getDestinationTransferPath chooses the temp folder.
                mOpenAfterGet = true;
                File folder = new File(SA_TEMP_FOLDER_NAME);
                boolean result = true;
                if (!folder.exists()) {
                    result = folder.mkdir();
                }
                if (result) {
                    mGettedFolder = folder.getAbsolutePath();
                    mGettedFileName = String.format("%s/%s", folder.getAbsolutePath(), fileModel.getFileName());
                    mSourceFileSystemFragment = currentFragment;
                    transfer(currentFragment, fileModel);
                } else {
                    // Reset on failure so later transfers do not target the temp folder.
                    mOpenAfterGet = false;
                    Toast.makeText(currentFragment.getActivity(), R.string.creating_folder_error, Toast.LENGTH_SHORT).show();
                }
                EasyTracker.getTracker().sendEvent(TAG, "openRemoteFile", "onClick folder.mkdir() = " + result, 0L);
            }
        };

        mDialogHelper.showAlertDialog(currentFragment, R.string.dialog_cancelable_open_after_get, listener, null, null);
     }

    /**
     * A null path means the file fetched for viewing. The extension is the text after the last
     * dot, lowercased, so Report.PDF gives pdf, and a name with no dot is used whole; unknown
     * types fall back to text/plain.
     */
    final void openLocalFile(Fragment fragment, String currentFilePath) {
        String filePath = (currentFilePath == null) ? mGettedFileName : currentFilePath;
        File file = new File(filePath);

        MimeTypeMap mime = MimeTypeMap.getSingleton();

        String[] splitedString = file.getName().split("\\.");
        String extension = splitedString[splitedString.length - 1].toLowerCase(Locale.US);

        String mimeType = mime.getMimeTypeFromExtension(extension);
        mimeType = (mimeType == null) ? "text/plain" : mimeType;

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            // Started for a result so that onActivityResult can offer to upload changes when the
            // viewer returns.
            fragment.startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.failed_to_find_program, Toast.LENGTH_SHORT).show();
        }
        EasyTracker.getTracker().sendEvent(TAG, "openLocalFile", "open local file ext = " + extension, 0L);
    }

    /**
     * Prefills the dialog with the last path segment and places the cursor after it.
     */
    public void rename(final SftpFileSystemFragment currentFragment, final String path) {
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(currentFragment.getActivity()).inflate(R.layout.dialog_input_text_view, null);
        final EditText text1 = (EditText) dialogView.findViewById(R.id.dialog_inputed_text_tv);

        final String[] splitedString = path.split(File.separator);
        String oldName = "";
        // split drops trailing empty strings and can return an empty array, for instance for a
        // path made only of separators; the field then starts empty.
        if (splitedString.length != 0) {
            oldName = splitedString[splitedString.length - 1];
        }
        text1.setText(oldName);
        text1.setSelection(oldName.length());

        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                acceptRename(dialog, text1, splitedString, currentFragment, path);
            }
        };

        mDialogHelper.showAlertDialog(currentFragment, R.string.rename, listener, text1, dialogView);

    }

    /**
     * Replaces the last segment of the split path with the entered name and rejoins it.
     * /home/u/a.txt splits into an empty first segment, home, u and a.txt, so entering b.txt
     * yields /home/u/b.txt with the leading separator kept. The original path and the rebuilt one
     * go to the SFTP rename, and the pane's loading fragment is shown if it has one.
     */
    final void acceptRename(DialogInterface dialog, EditText text1, String[] seplitPath, SftpFileSystemFragment currentFragment, String oldName) {
        // Empty input becomes Untitled; any other input has its surrounding spaces trimmed.
        String name = (!TextUtils.isEmpty(text1.getText().toString())) ? text1.getText().toString().trim() : "Untitled";

        seplitPath[seplitPath.length - 1] = name;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < seplitPath.length; i++) {
            if (i > 0) {
                builder.append(File.separator);
            }
            builder.append(seplitPath[i]);
        }
        String newName = builder.toString();

        currentFragment.getSftpManager().rename(oldName, newName);
        dialog.dismiss();
        if (currentFragment.getLoadingFragment() != null) {
            currentFragment.getLoadingFragment().show(currentFragment.getChildFragmentManager());
        }
    }

    /**
     * Picks the exponent from the logarithm of bytes in base 1000 or 1024 and prints one decimal
     * with a prefix letter: 1500 with si gives 1.5 kB, and 2048 without si gives 2.0 KiB. Values
     * below the unit print as plain bytes.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public void removeTransferProgressDialog() {
        mTransferProgressDialog = null;
    }

    public boolean isNeedToUpload() {
        return mNeedToUpload;
    }

    /**
     * Deletes everything inside the temp folder but keeps the folder itself.
     */
    public void clearTempDir() {
        File file = new File(SA_TEMP_FOLDER_NAME);
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File file2 : listFiles) {
                deleteDirRecoursive(file2);
            }
        }
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory;
     * the result of each child deletion is ignored.
     */
    private boolean deleteDirRecoursive(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File file2 : listFiles) {
                deleteDirRecoursive(file2);
            }
        }
        return file.delete();
    }

    /**
     * Acts only when the viewer returns for a file fetched through openRemoteFile. Clearing
     * mOpenAfterGet first stops the upload transfer below from targeting the temp folder.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OPEN_FILE && mOpenAfterGet) {
            mOpenAfterGet = false;
            final File tempFile = new File(mGettedFileName);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Discard empties the whole temp folder.
                        case AlertDialog.BUTTON_NEGATIVE:
                            EasyTracker.getTracker().sendEvent(TAG, "onActivityResult", "showAlertDialog = discard", 0L);
                            clearTempDir();
                            break;
                        case AlertDialog.BUTTON_POSITIVE:
                            EasyTracker.getTracker().sendEvent(TAG, "onActivityResult", "showAlertDialog = upload", 0L);
                            // Upload marks a waiting temp copy and runs transfer from the pane
                            // opposite the source. The destination therefore resolves to the
                            // source pane's current directory, and the put reads from the temp
                            // folder.
                            mNeedToUpload = true;
                            FileModel model = new FileModel(tempFile.getName(), tempFile.getAbsolutePath(), tempFile.length(), tempFile.isDirectory(), 0);
                            transfer(getAnotherFragment(mSourceFileSystemFragment), model);
                            break;
                        default:
                            //do nothing
                    }
                }
            };

            mDialogHelper.showAlertDialog(mSourceFileSystemFragment, R.string.dialog_not_discard, listener, null, null);
        }
    }

    public void editPermission(SftpFileSystemFragment currentFragment, FileModel file) {
        mDialogHelper.showPermissionDialog(currentFragment, file);
    }

    /**
     * Runs the command on a host through SSH, appending && exit so the session closes once the
     * command succeeds. In the drawer activity it opens a new SSH session. Otherwise it first
     * tries putPath on whichever pane's host matches the chosen URI, opens a session only when
     * that returns false or no pane matches, and then switches the parent pager to its first page.
     * A successful putPath on the other pane returns before that switch.
     */
    final void makePut(SftpFileSystemFragment currentFragment, String command) {
        SnippetItem snippet = new SnippetItem(null, command + " && exit\n", -1L);
        if (currentFragment.getActivity() instanceof SshNavigationDrawerActivity) {
            SAFactory.getInstance().getCurrentConnectionManager(currentFragment.getActivity()).connectViaSsh(mDialogHelper.getCheckedSshConnection(), snippet, true);
        } else {
            if (currentFragment.getSftpManager().getSshConnection().getUri().equals(mDialogHelper.getChosenUri())) {
                if (!currentFragment.getSftpManager().putPath(command)) {
                    if (getAnotherFragment(currentFragment).getSftpManager().getSshConnection().getUri().equals(mDialogHelper.getChosenUri())) {
                        if (getAnotherFragment(currentFragment).getSftpManager().putPath(command))
                            return;
                    }
                    SAFactory.getInstance().getCurrentConnectionManager(currentFragment.getActivity()).connectViaSsh(mDialogHelper.getCheckedSshConnection(), snippet, true);
                }
            } else if (getAnotherFragment(currentFragment).getSftpManager().getSshConnection().getUri().equals(mDialogHelper.getChosenUri())) {
                if (!getAnotherFragment(currentFragment).getSftpManager().putPath(command)) {
                    // Here the session uses the other pane's own connection rather than the
                    // dialog's checked one.
                    SAFactory.getInstance().getCurrentConnectionManager(currentFragment.getActivity()).connectViaSsh(getAnotherFragment(currentFragment).getSftpManager().getSshConnection(), snippet, true);
                }
            } else {
                SAFactory.getInstance().getCurrentConnectionManager(currentFragment.getActivity()).connectViaSsh(mDialogHelper.getCheckedSshConnection(), snippet, true);
            }
            if (((SftpFragment)currentFragment.getParentFragment()).getParentFragmentViewPager() != null) {
                ((SftpFragment)currentFragment.getParentFragment()).getParentFragmentViewPager().setCurrentItem(0, true);
            }
        }
    }
}
