/*
 * Runs SFTP operations for one session off the UI thread and reports their results to a listener.
 * Each public operation builds an SftpAsyncTask with a request code and its arguments, then runs
 * it on the shared executor. doInBackground dispatches on that code to the channel, and
 * onPostExecute routes the result to the matching OnSfptSessionActionListener callback, which is
 * called without a null check and so must be set before any task completes. The manager keeps the
 * current directory, the cached home path and a list of visited directories with an index for back
 * and forward navigation, and tasks read and update all three. Batch get, put and rm pause their
 * worker on mWaitVariable while the user answers an error dialog.
 */
package com.server.auditor.ssh.client.sftp;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.sftp.FileModel;
import com.valmenex.terminal.sftp.ISftpSessionChannel;
import com.valmenex.terminal.sftp.SortType;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SftpManager {
    private static final String TAG = "SftpManager";
    /**
     * Request codes are passed as the first task parameter and pick the branch in doInBackground,
     * onProgressUpdate and onPostExecute.
     */
    private static final int REQUEST_CODE_CD = 0;
    private static final int REQUEST_CODE_CD_WITHOUT_HISTORY = 1;
    private static final int REQUEST_CODE_LS = 2;
    private static final int REQUEST_CODE_GET_PATH = 3;
    private static final int REQUEST_CODE_MK_DIR = 6;
    private static final int REQUEST_CODE_RENAME = 7;
    private static final int REQUEST_CODE_GET_CHOOSEN = 9;
    private static final int REQUEST_CODE_PUT_CHOOSEN = 11;
    private static final int REQUEST_CODE_RM_CHOOSEN = 12;
    private static final int REQUEST_CODE_GET_HOME_PATH = 13;
    private static final int REQUEST_CODE_EDIT_PERMISSION = 14;
    private static final int REQUEST_CODE_CALC_SIZE_RECOURSIVE = 15;
    /**
     * No public method passes this code; doInBackground swaps it in when the channel is not ready,
     * so onPostExecute reports onError with it.
     */
    private static final int REQUEST_CODE_ERROR_CHANNEL_NOT_READY = 66;
    private long mId;
    private SshConnection mSshConnection;
    /**
     * Never null, because the constructor rejects null, so tasks dereference it without checks.
     */
    ISftpSessionChannel mChannel;
    private TerminalSession mTerminalSession;
    OnSfptSessionActionListener mOnSfptSessionActionListener;
    OnSftpCalcSizeListener mOnSftpCalcSizeListener;
    SortType mSortType;
    /**
     * Remote directory that ls, rm, rename and changeMode resolve against. It is set by successful
     * cd results, by the ls fallback and by getChannelPath, and is null until one of them runs.
     */
    String mCurrentPath;
    /**
     * Cached when the first home path request completes, so getHomePath reaches the channel only
     * until then.
     */
    String mHomePath;

    private BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);
    /**
     * One core thread with a queue of ten, so tasks run one at a time in submission order while at
     * most ten wait. Once the queue is full, extra threads up to 128 start and tasks may overlap.
     * Idle extra threads end after one second.
     */
    private Executor SERIAL_EXECUTOR = new ThreadPoolExecutor(1, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue);

    /**
     * Visited directories, oldest first, with mIdxHistory pointing at the current entry. cd
     * appends, cdForward and cdBackward move the index, and a failed ls drops an entry.
     */
    List<String> mHistroryPaths = new ArrayList<String>();

    int mIdxHistory = 0;

    /**
     * Lock and monitor shared by a worker task and its error dialog listener: the worker waits on
     * it after posting an error, and a button press notifies it.
     */
    Object mWaitVariable = new Object();

    /**
     * Rejects a null channel at once, so later failures cannot come from a missing channel.
     */
    public SftpManager(ISftpSessionChannel channel, long id, SshConnection sshConnection) {
        if (channel == null) {
            throw new NullPointerException("Sftp Channel cannot be null");
        }
        this.mChannel = channel;
        this.mId = id;
        this.mSshConnection = sshConnection;
    }

    public SftpManager(ISftpSessionChannel channel, long id, SshConnection sshConnection, TerminalSession terminalSession) {
        this(channel, id, sshConnection);
        this.mTerminalSession = terminalSession;
    }

    public long getId() {
        return mId;
    }

    public SshConnection getSshConnection() {
        return mSshConnection;
    }

    public void setSftpActionListener(OnSfptSessionActionListener sftpActionListener) {
        mOnSfptSessionActionListener = sftpActionListener;
    }

    public boolean putPath(String path) {
        return putPath(path, null);
    }

    /**
     * The session passed in takes precedence over the one given at construction. When both are
     * null nothing is sent and the method returns false.
     */
    public boolean putPath(String path, TerminalSession terminalSession) {
        boolean result = false;
        if (terminalSession != null) {
            terminalSession.acceptString(path);
            result = true;
        } else if (mTerminalSession != null) {
            mTerminalSession.acceptString(path);
            result = true;
        }
        return result;
    }

    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    /**
     * Runs synchronously on the calling thread, unlike the other channel operations, and also
     * refreshes the cached current path.
     */
    public String getChannelPath() {
        mCurrentPath = mChannel.getCurrentPath();
        return mCurrentPath;
    }

    /**
     * Reports the cached path without touching the channel, so the value is null until a cd, the
     * ls fallback or getChannelPath has set it.
     */
    public void getRealCurrentPath() {
        Logger.i(TAG, "getCurrentPath = " + mCurrentPath);
        mOnSfptSessionActionListener.onGetPathRequestFinished(mCurrentPath);
    }

    /**
     * After the first request completes, the cached value is reported synchronously on the calling
     * thread. Calls made before then each start a new task.
     */
    public void getHomePath() {
        if (mHomePath == null) {
            SftpAsyncTask asyncTask = new SftpAsyncTask(this);
            asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_GET_HOME_PATH);
        } else {
            mOnSfptSessionActionListener.onGetHomePathRequestFinished(mHomePath);
        }
    }

    /**
     * Repeats the last listing with the stored sort type, and does nothing until ls(SortType) has
     * stored one.
     */
    public void ls() {
        if (mSortType != null) {
            ls(mSortType);
        }
    }

    public void ls(SortType sortType) {
        mSortType = sortType;
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_LS);
    }

    public void cd(String path) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_CD, path);
    }

    /**
     * Used by back and forward navigation so that moving through history neither appends nor
     * truncates entries; onPostExecute only reports success for this code.
     */
    private void cdWithoutHistory(String path) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_CD_WITHOUT_HISTORY, path);
    }

    /**
     * The index is advanced before the lookup, so callers check hasForwardHistory first. Example:
     * history [/, /a, /b] with index 1 moves to index 2 and changes to /b.
     */
    public void cdForward() {
        mIdxHistory++;
        cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
    }

    /**
     * Only the upper bound is clamped. With history [/, /a] and index 5, the decrement gives 4,
     * which is clamped to 1, so the cd goes to /a. Callers check hasBackwardHistory to keep the
     * index at zero or above.
     */
    public void cdBackward() {
        mIdxHistory--;
        if (mIdxHistory >= mHistroryPaths.size()) {
            mIdxHistory = mHistroryPaths.size() - 1;
        }
        cdWithoutHistory(mHistroryPaths.get(mIdxHistory));
    }


    public boolean hasForwardHistory() {
        return mIdxHistory < mHistroryPaths.size() - 1;
    }

    public boolean hasBackwardHistory() {
        return mIdxHistory > 0 && mHistroryPaths.size() > 0;
    }

    public void rm(FileModel fileModel) {
        List<FileModel> listModels = new ArrayList<FileModel>();
        listModels.add(fileModel);
        rm(listModels);
    }

    /**
     * The deletion runs relative to the current directory, which is passed as the task path.
     */
    public void rm(List<FileModel> listFileModel) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this, listFileModel);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_RM_CHOOSEN, mCurrentPath);
    }

    public void mkDir(String path) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_MK_DIR, path);
    }

    /**
     * The task receives oldPath as its path and newName as its second string, and the channel call
     * also gets the current directory.
     */
    public void rename(String oldPath, String newName) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_RENAME, oldPath, newName);
    }

    /**
     * dirPath is the directory holding the chosen entries and savePath the destination. The
     * progress monitor receives the total size and every transfer, so it must not be null.
     */
    public void get(String dirPath, List<FileModel> listFileModel, String savePath, SftpTransferProgressMonitor sftpProgressMonitor) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this, listFileModel, sftpProgressMonitor);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_GET_CHOOSEN, dirPath, savePath);
    }

    /**
     * Each entry name is joined to dirPath for the source, and its directory part is joined to
     * newPath for the target; the put branch shows a worked example.
     */
    public void put(String dirPath, List<FileModel> listFileModel, String newPath, SftpTransferProgressMonitor sftpProgressMonitor) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this, listFileModel, sftpProgressMonitor);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_PUT_CHOOSEN, dirPath, newPath);
    }

    public void changeMode(String name, int newAttrs) {
        SftpAsyncTask asyncTask = new SftpAsyncTask(this);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_EDIT_PERMISSION, name, newAttrs);
    }

    /**
     * The size listener is stored on the manager and read only when a task finishes, so a second
     * call before the first completes sends both results to the newer listener.
     */
    public void calculateSizeChoosen(String path, List<FileModel> files, OnSftpCalcSizeListener calcSizeListener) {
        mOnSftpCalcSizeListener = calcSizeListener;
        SftpAsyncTask asyncTask = new SftpAsyncTask(this, files);
        asyncTask.executeOnExecutor(SERIAL_EXECUTOR, REQUEST_CODE_CALC_SIZE_RECOURSIVE, path);
    }

    /**
     * Carries one request through the executor. The flags below are written by the dialog click
     * listener on the UI thread and read by the worker after it wakes from mWaitVariable.
     */
    static class SftpAsyncTask extends SupportAsyncTask<Object, Object, Object> {
        final SftpManager sftpManager;
        private int mRequestCode;

        /**
         * Empty means the last channel call succeeded; any other value is the channel's error
         * text, passed on to the listener.
         */
        private String mErrorMessage = "";
        boolean mSkipFlag = false;
        /**
         * Unlike the other flags it is not cleared for each item, so once set the rest of the
         * batch goes past errors without asking.
         */
        boolean mSkipAllFlag = false;
        boolean mRetryFlag = false;
        boolean mCancelFlag = false;
        /**
         * Full path of the entry that failed, built for the error dialog.
         */
        private String mPathErrorFileModel = "";
        private List<FileModel> mListFileModel;
        private SftpTransferProgressMonitor mSftpProgressMonitor;

        public SftpAsyncTask(SftpManager sftpManager) {
            this.sftpManager = sftpManager;
        }

        public SftpAsyncTask(SftpManager sftpManager, List listTmp) {
            this.sftpManager = sftpManager;
            this.mListFileModel = listTmp;
        }

        public SftpAsyncTask(SftpManager sftpManager, List listTmp, SftpTransferProgressMonitor sftpTransferProgressMonitor) {
            this(sftpManager, listTmp);
            this.mSftpProgressMonitor = sftpTransferProgressMonitor;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;
            // params[0] is the request code for every operation.
            mRequestCode = (Integer) params[0];
            String path = "";
            // Holds the second string argument, whatever its role: the new name for rename,
            // savePath for get and newPath for put.
            String oldPath = "";
            int newAttrs = 0;

            if (mRequestCode == REQUEST_CODE_CD || mRequestCode == REQUEST_CODE_CD_WITHOUT_HISTORY ||
                    mRequestCode == REQUEST_CODE_MK_DIR || mRequestCode == REQUEST_CODE_RENAME ||
                    mRequestCode == REQUEST_CODE_GET_CHOOSEN || mRequestCode == REQUEST_CODE_PUT_CHOOSEN
                    || mRequestCode == REQUEST_CODE_CALC_SIZE_RECOURSIVE || mRequestCode == REQUEST_CODE_RM_CHOOSEN) {
                path = (String) params[1];
                if (params.length > 2) {
                    oldPath = (String) params[2];
                }
            } else if (mRequestCode == REQUEST_CODE_EDIT_PERMISSION) {
                // For changeMode the second argument is the Integer mode, not a string.
                path = (String) params[1];
                newAttrs = (Integer) params[2];
            }
            // Checked on the worker before any channel call. The request code is replaced so that
            // onPostExecute takes the error branch instead of the operation's own callback.
            if (!sftpManager.mChannel.isReady()) {
                mRequestCode = REQUEST_CODE_ERROR_CHANNEL_NOT_READY;
                result = false;
            } else {
                switch (mRequestCode) {
                    case REQUEST_CODE_CD_WITHOUT_HISTORY:
                    case REQUEST_CODE_CD:
                        String dir = sftpManager.mChannel.cd(path);
                        result = dir;
                        // mCurrentPath becomes whatever the channel returns after a cd that
                        // succeeded. Later ls, rename, rm and chmod calls resolve against it.
                        if (!TextUtils.isEmpty(dir)) {
                            sftpManager.mCurrentPath = dir;
                        }
                        break;
                    case REQUEST_CODE_LS:
                        List<FileModel> files = new ArrayList<FileModel>();
                        mErrorMessage = sftpManager.mChannel.ls(sftpManager.mSortType, files, sftpManager.mCurrentPath);
                        if (TextUtils.isEmpty(mErrorMessage)) {
                            result = files;
                        } else {
                            // On a failed listing, navigation steps back one entry. Example:
                            // history [/, /a, /a/b] with index 2 gives index 1, a cd to /a, a
                            // current path of /a, and removal of index min(2, 2) = 2, leaving [/,
                            // /a].
                            sftpManager.mIdxHistory = sftpManager.mIdxHistory > 1 ? sftpManager.mIdxHistory - 1 : 0;
                            sftpManager.mChannel.cd(sftpManager.mHistroryPaths.get(sftpManager.mIdxHistory));
                            sftpManager.mCurrentPath = sftpManager.mHistroryPaths.get(sftpManager.mIdxHistory);
                            if (sftpManager.mHistroryPaths.size() > 1) {
                                sftpManager.mHistroryPaths.remove(Math.min(sftpManager.mIdxHistory + 1, sftpManager.mHistroryPaths.size() - 1));
                            }
                            // The empty list is still returned, so the listener gets a list
                            // together with the error message.
                            result = files;
                        }
                        break;
                    case REQUEST_CODE_GET_PATH:
                        result = sftpManager.mChannel.getCurrentPath();
                        break;
                    case REQUEST_CODE_GET_HOME_PATH:
                        result = sftpManager.mChannel.getHomePath();
                        break;
                    case REQUEST_CODE_MK_DIR:
                        result = sftpManager.mChannel.mkDir(path);
                        break;
                    case REQUEST_CODE_RENAME:
                        result = sftpManager.mChannel.rename(sftpManager.mCurrentPath, path, oldPath);
                        break;
                    case REQUEST_CODE_GET_CHOOSEN:

                        // The total goes to the monitor before the selection is replaced by the
                        // channel's prepared list, and the loop and logs below use that prepared
                        // list.
                        long totalSize = sftpManager.mChannel.getGetSizeFileModels(path, mListFileModel);
                        mSftpProgressMonitor.totalSize(totalSize);
                        mListFileModel = sftpManager.mChannel.prepareListForDeleteAndGet(path, mListFileModel);
                        for (FileModel file : mListFileModel) {
                            Logger.v("Copy to local", file.getFileName());
                        }
                        OnClickListener dialogClickListner = getErrorDialogClickListner();
                        // The monitor is asked before each item, retries included, and can end the
                        // batch early.
                        for (int idx = 0; idx < mListFileModel.size() && mSftpProgressMonitor.isContinue(); idx++) {
                            resetErrorFalgs();
                            FileModel fileModel = mListFileModel.get(idx);
                            mErrorMessage = sftpManager.mChannel.get(path, fileModel.getFileName(), fileModel.isDir(), oldPath, mSftpProgressMonitor);
                            // On error, block until the user answers the error dialog (skip, skip all, retry or cancel)
                            synchronized (sftpManager.mWaitVariable) {
                                // Holding the lock while posting the dialog means the click
                                // listener, which locks the same object, cannot notify before wait
                                // releases it, so a quick click is not lost.
                                if (!TextUtils.isEmpty(mErrorMessage) && !mSkipAllFlag) {
                                    // The failing path uses the channel's current directory, not
                                    // the task path.
                                    mPathErrorFileModel = String.format("%s/%s", sftpManager.mChannel.getCurrentPath(), fileModel.getFileName());
                                    publishProgress(dialogClickListner);

                                    try {
                                        sftpManager.mWaitVariable.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Skip and skip all go to the next item, retry steps idx back so the
                            // loop increment lands on the same entry again, and cancel leaves the
                            // loop. After a success all flags are clear and the loop just
                            // proceeds.
                            if (!mSkipFlag && !mSkipAllFlag) {
                                if (mRetryFlag) {
                                    idx--;
                                } else if (mCancelFlag) {
                                    break;
                                }
                            }
                        }
                        for (FileModel file : mListFileModel) {
                            Logger.v("Copy file", file.getFileName());
                        }
                        // An empty result makes onPostExecute report completion with an empty
                        // error, an empty path and a null click listener.
                        result = "";
                        break;

                    case REQUEST_CODE_PUT_CHOOSEN:
                        long sizePut = sftpManager.mChannel.getPutSizeFileModels(path, mListFileModel);
                        mSftpProgressMonitor.totalSize(sizePut);
                        mListFileModel = sftpManager.mChannel.preparePutList(path, mListFileModel);
                        dialogClickListner = getErrorDialogClickListner();
                        for (FileModel file : mListFileModel) {
                            Logger.v("Copy from local", file.getFileName());
                        }
                        for (int idx = 0; idx < mListFileModel.size() && mSftpProgressMonitor.isContinue(); idx++) {
                            resetErrorFalgs();
                            FileModel fileModel = mListFileModel.get(idx);
                            String fullDirSavePath;
                            if (!fileModel.isDir()) {
                                // For a file named a/b/c.txt, lastIndexOf gives 3 and the
                                // substring is a/b/, so the target is newPath/a/b/. For c.txt,
                                // lastIndexOf gives -1, the substring is empty and the target is
                                // newPath/.
                                int eofPath = fileModel.getFileName().lastIndexOf("/");
                                fullDirSavePath = String.format("%s/%s", oldPath, fileModel.getFileName().substring(0, eofPath + 1));
                            } else {
                                // A directory entry a/b maps to newPath/a/b.
                                fullDirSavePath = String.format("%s/%s", oldPath, fileModel.getFileName());
                            }


                            mErrorMessage = sftpManager.mChannel.put(String.format("%s/%s", path, fileModel.getFileName()),
                                    fileModel.isDir(), fullDirSavePath, mSftpProgressMonitor);
                            synchronized (sftpManager.mWaitVariable) {
                                if (!TextUtils.isEmpty(mErrorMessage) && !mSkipAllFlag) {
                                    // Unlike get and rm, the failing path is built from the task
                                    // path rather than the channel's current directory.
                                    mPathErrorFileModel = String.format("%s/%s", path, fileModel.getFileName());
                                    publishProgress(dialogClickListner);
                                    try {
                                        sftpManager.mWaitVariable.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!mSkipFlag && !mSkipAllFlag) {
                                if (mRetryFlag) {
                                    idx--;
                                } else if (mCancelFlag) {
                                    break;
                                }
                            }
                        }
                        result = "";
                        break;
                    case REQUEST_CODE_RM_CHOOSEN:
                        dialogClickListner = getErrorDialogClickListner();
                        mListFileModel = sftpManager.mChannel.prepareListForDeleteAndGet(path, mListFileModel);
                        // The prepared list is processed from last to first, so an entry listed
                        // after its directory is removed before that directory.
                        Collections.reverse(mListFileModel);
                        for (FileModel file : mListFileModel) {
                            Logger.v("Delete Models", file.getFileName());
                        }
                        // The count is fixed before the loop and the loop has no monitor check, so
                        // only cancel or the end of the list stops deletion.
                        for (int idx = 0, coutn = mListFileModel.size(); idx < coutn; idx++) {
                            resetErrorFalgs();
                            FileModel fileModel = mListFileModel.get(idx);
                            mErrorMessage = sftpManager.mChannel.rm(path, fileModel.getFileName(), fileModel.isDir());
                            synchronized (sftpManager.mWaitVariable) {
                                if (!TextUtils.isEmpty(mErrorMessage) && !mSkipAllFlag) {
                                    mPathErrorFileModel = String.format("%s/%s", sftpManager.mChannel.getCurrentPath(), fileModel.getFileName());
                                    publishProgress(dialogClickListner);
                                    try {
                                        sftpManager.mWaitVariable.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!mSkipFlag && !mSkipAllFlag) {
                                if (mRetryFlag) {
                                    idx--;
                                } else if (mCancelFlag) {
                                    break;
                                }
                            }
                        }
                        result = "";
                        break;
                    case REQUEST_CODE_EDIT_PERMISSION:
                        // The mode change resolves the name against the current directory, as
                        // rename does.
                        result = sftpManager.mChannel.changeMode(sftpManager.mCurrentPath, path, newAttrs);
                        break;
                    case REQUEST_CODE_CALC_SIZE_RECOURSIVE:
                        // The Long total is unboxed by onPostExecute for the size listener.
                        result = sftpManager.mChannel.getGetSizeFileModels(path, mListFileModel);
                        break;
                }
            }
            return result;
        }


        /**
         * Builds the listener handed to the error dialog. It runs on the UI thread, records the
         * choice with the tracker, sets one flag and wakes the waiting worker.
         */
        private OnClickListener getErrorDialogClickListner() {
            return new OnClickListener() {

                @Override
                public void onClick(View v) {
                    synchronized (sftpManager.mWaitVariable) {
                        switch (v.getId()) {
                            case R.id.buttonErrorSkip:
                                EasyTracker.getTracker().sendEvent("SftpAsyncTask", "getErrorDialogClickListner", "skip", 0L);
                                mSkipFlag = true;
                                sftpManager.mWaitVariable.notifyAll();
                                break;
                            // The abort button sets skip-all, not cancel: the batch keeps going
                            // and later errors are not shown.
                            case R.id.buttonErrorAbort:
                                EasyTracker.getTracker().sendEvent("SftpAsyncTask", "getErrorDialogClickListner", "skip_all", 0L);
                                mSkipAllFlag = true;
                                sftpManager.mWaitVariable.notifyAll();
                                break;
                            case R.id.buttonErrorRetry:
                                EasyTracker.getTracker().sendEvent("SftpAsyncTask", "getErrorDialogClickListner", "retry", 0L);
                                mRetryFlag = true;
                                sftpManager.mWaitVariable.notifyAll();
                                break;
                            case R.id.buttonErrorCancel:
                                EasyTracker.getTracker().sendEvent("SftpAsyncTask", "getErrorDialogClickListner", "cancel", 0L);
                                mCancelFlag = true;
                                sftpManager.mWaitVariable.notifyAll();

                                break;
                        }
                    }
                }
            };
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // values[0] is the click listener passed to publishProgress. The error text and
            // failing path are read from task fields that the worker set just before posting.
            OnClickListener listner = (OnClickListener) values[0];
            switch (mRequestCode) {
                case REQUEST_CODE_GET_CHOOSEN:
                    sftpManager.mOnSfptSessionActionListener.onGetRequestFinished(mErrorMessage, mPathErrorFileModel, listner);
                    break;
                case REQUEST_CODE_PUT_CHOOSEN:
                    sftpManager.mOnSfptSessionActionListener.onPutRequestFinished(mErrorMessage, mPathErrorFileModel, listner);
                    break;
                case REQUEST_CODE_RM_CHOOSEN:
                    sftpManager.mOnSfptSessionActionListener.onRmDirRequestFinished(mErrorMessage, mPathErrorFileModel, listner);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            String newDir = null;
            switch (mRequestCode) {
                case REQUEST_CODE_CD:
                    newDir = (String) result;
                    // A cd from the middle of history discards the forward entries. Example:
                    // history [/, /a, /b] at index 0 removes two entries, leaving [/]. A cd to /c
                    // then gives [/, /c] with index 1.
                    if (sftpManager.mIdxHistory != sftpManager.mHistroryPaths.size() - 1) {
                        for (int idx = sftpManager.mIdxHistory + 1, count = sftpManager.mHistroryPaths.size(); idx < count; idx++) {
                            sftpManager.mHistroryPaths.remove(sftpManager.mHistroryPaths.size() - 1);
                        }
                    }
                    // A directory equal to the last entry, or an empty one, is not appended, and
                    // the index stays on the last entry.
                    if (!TextUtils.isEmpty(newDir) && (sftpManager.mHistroryPaths.size() == 0 || !sftpManager.mHistroryPaths.get(sftpManager.mHistroryPaths.size() - 1).equals(newDir))) {
                        sftpManager.mHistroryPaths.add(newDir);
                    }
                    // On an empty history the index stays at 0 rather than -1.
                    sftpManager.mIdxHistory = Math.max(0, sftpManager.mHistroryPaths.size() - 1);
                    sftpManager.mOnSfptSessionActionListener.onCdRequestFinished(!TextUtils.isEmpty(newDir));
                    break;
                case REQUEST_CODE_CD_WITHOUT_HISTORY:
                    newDir = (String) result;
                    sftpManager.mOnSfptSessionActionListener.onCdRequestFinished(!TextUtils.isEmpty(newDir));
                    break;
                case REQUEST_CODE_LS:
                    sftpManager.mOnSfptSessionActionListener.onLsRequestFinished((List<FileModel>) result, mErrorMessage);
                    break;
                case REQUEST_CODE_GET_PATH:
                case REQUEST_CODE_GET_HOME_PATH:
                    String path = (String) result;
                    // The first path learned seeds the history, so back navigation has a starting
                    // entry.
                    if (sftpManager.mHistroryPaths.size() == 0) {
                        sftpManager.mHistroryPaths.add(path);
                    }
                    if (mRequestCode == REQUEST_CODE_GET_PATH) {
                        sftpManager.mOnSfptSessionActionListener.onGetPathRequestFinished(path);
                    } else {
                        sftpManager.mHomePath = path;
                        sftpManager.mOnSfptSessionActionListener.onGetHomePathRequestFinished(path);
                    }
                    break;
                case REQUEST_CODE_MK_DIR:
                    sftpManager.mOnSfptSessionActionListener.onMkDirRequestFinished((String) result);
                    break;
                case REQUEST_CODE_RENAME:
                    sftpManager.mOnSfptSessionActionListener.onRenameRequestFinished((String) result);
                    break;
                case REQUEST_CODE_GET_CHOOSEN:
                    // Completion of a batch is signalled with an empty error and a null click
                    // listener, which tells it apart from the error reports sent through
                    // onProgressUpdate.
                    sftpManager.mOnSfptSessionActionListener.onGetRequestFinished("", (String) result, null);
                    break;
                case REQUEST_CODE_PUT_CHOOSEN:
                    sftpManager.mOnSfptSessionActionListener.onPutRequestFinished("", (String) result, null);
                    break;
                case REQUEST_CODE_RM_CHOOSEN:
                    sftpManager.mOnSfptSessionActionListener.onRmDirRequestFinished("", (String) result, null);
                    break;
                case REQUEST_CODE_EDIT_PERMISSION:
                    sftpManager.mOnSfptSessionActionListener.onChangeModeRequestFinished((String) result);
                    break;
                case REQUEST_CODE_ERROR_CHANNEL_NOT_READY:
                    // Reports code 66 whichever operation was requested, so the listener cannot
                    // tell which one failed.
                    sftpManager.mOnSfptSessionActionListener.onError(mRequestCode);
                    break;
                case REQUEST_CODE_CALC_SIZE_RECOURSIVE:
                    sftpManager.mOnSftpCalcSizeListener.onCalculateSizeChoosenFilesFinished((Long) result);
                    break;
            }

        }

        /**
         * Clears the per-item choices before each attempt but keeps mSkipAllFlag for the rest of
         * the batch.
         */
        private void resetErrorFalgs() {
            mSkipFlag = false;
            mRetryFlag = false;
            mCancelFlag = false;
        }
    }
}
