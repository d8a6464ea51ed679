/*
 * Drives a remote file browser over SFTP, showing the current directory in a list and routing user
 * actions to an SftpManager whose results come back through a single session-action listener. Once
 * setSftpManager is called, the home path is fetched, then the real current path, then a listing.
 * Opening a directory takes a chain of callbacks: real path, cd, real path again, ls, and finally
 * a list refresh. mCurrentPath, mSelectedPath, mGoToTop and mLsRetried carry state between these
 * asynchronous callbacks. A long click starts a contextual action mode for multi-select actions,
 * and the blocking progress dialog is shown when a request starts and dismissed when a listing or
 * error arrives.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmenex.terminal.sftp.FileModel;
import com.valmenex.terminal.sftp.SortType;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPickerHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostsPickerFragment$OnHostChosenListener;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.SftpHostTitleMaker;
import com.server.auditor.ssh.client.sftp.FileManagerViewAdapter;
import com.server.auditor.ssh.client.sftp.HeaderSftpAdapter;
import com.server.auditor.ssh.client.sftp.OnSfptSessionActionListener;
import com.server.auditor.ssh.client.sftp.OnSftpItemEventListener;
import com.server.auditor.ssh.client.sftp.SftpManager;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.server.auditor.ssh.client.utils.managers.ColorSchemeManager;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ActionMode callback and list click listener. setSftpManager and
 * setSftpTransferManager must both be called before item clicks or action-mode actions are
 * handled, since those paths dereference the managers without checks.
 */
public class SftpFileSystemFragment extends Fragment implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "SftpFileSystemFragment";
    /**
     * Keeps the same instance that initListView hands to the file adapter; setList clears and
     * refills it rather than reassigning it.
     */
    private List<FileModel> mList = new ArrayList<FileModel>();
    private ColorSchemeManager mColorSchemeManager;
    /**
     * True only between the long click that starts action mode and the first toggle, so that this
     * toggle cannot finish the mode even if nothing ends up checked.
     */
    private boolean isFirstSelected;

    HeaderSftpAdapter mHeaderSftpAdapter;
    MultiSwipeRefreshLayout mSwipeRefreshLayout;
    FileManagerViewAdapter mFileListAdapter;
    ListView mListView;
    ActionMode mActionMode;
    /**
     * Directory the session is known to be in, set from onGetPathRequestFinished; it prefixes
     * rename, put, script and clipboard paths. Empty until the first path result arrives.
     */
    String mCurrentPath = "";
    /**
     * Directory name clicked by the user and waiting for a cd; onGetPathRequestFinished uses it to
     * choose between cd and ls, then clears it.
     */
    String mSelectedPath;
    String mHomePath;
    SftpManager mSftpManager;
    SortType mSortType = SortType.Abc_show;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; it decides whether an item
     * click toggles selection or opens the item.
     */
    private boolean isActionModeCreated = false;
    SftpActionManager mSftpActionManager;
    /**
     * Blocking dialog shown while a request is in flight; listing results and error paths dismiss
     * it.
     */
    SftpCustomProgressDialogFragment mBlockerLoadingFragment = new
            SftpCustomProgressDialogFragment();
    /**
     * Set after a successful cd and consumed by the next non-empty setList, so only a directory
     * change scrolls the list back to its first row.
     */
    boolean mGoToTop = false;
    /**
     * Allows exactly one retry after a failed listing; it is reset on a success and after the
     * second failure.
     */
    private boolean mLsRetried = false;
    /**
     * Models chosen for a multi-file copy; held so that onGetRequestFinished can pass them on
     * again when an upload is still needed.
     */
    List<FileModel> mTempFileModel = new ArrayList<FileModel>();
    /**
     * Connection progress dialog, created once in the constructor and reused with new arguments by
     * showProgerssDialog.
     */
    private SftpCustomProgressDialogFragment mCancelableConnectionDialog;
    SftpDialogHelper mDialogHelper = new SftpDialogHelper();
    private TextView mOpenHostsBtn;
    private ImageView mHostIcon;
    private HostPickerHelper mHostPickerHelper;
    private HostsPickerFragment$OnHostChosenListener mOnHostChosenListener;
    /**
     * Read only in onCreateView, so setIsInTerminal must be called before the view is created to
     * skip the host picker.
     */
    private boolean mIsInTerminal = false;

    public SftpFileSystemFragment() {
        mCancelableConnectionDialog = new SftpCustomProgressDialogFragment();
    }

    /**
     * A null list leaves the view empty. The adapter is notified only once the view exists,
     * because mFileListAdapter is created in onCreateView.
     */
    public void setList(List<FileModel> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        if (mFileListAdapter != null) {
            mFileListAdapter.notifyDataSetChanged();
        }
        // An empty result keeps mGoToTop set, so the scroll waits for the next listing that has
        // rows.
        if (!mList.isEmpty()) {
            /* scroll to the top */
            if (mGoToTop) {
                mListView.setSelection(0);
                mGoToTop = false;
            }
        }
    }

    /**
     * Passed to the host picker in onCreateView, so it must be set before the view is created to
     * have any effect.
     */
    public void setOnHostChoosenListener(HostsPickerFragment$OnHostChosenListener onHostChosenListener) {
        this.mOnHostChosenListener = onHostChosenListener;
    }

    public void setIsInTerminal(boolean isInTerminal) {
        this.mIsInTerminal = isInTerminal;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here because the action mode callbacks switch color schemes through it and need
        // the host activity.
        mColorSchemeManager = new ColorSchemeManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.sftp_slide_layer, container, false);

        mOpenHostsBtn = (TextView) v.findViewById(R.id.open_hosts_btn);
        mHostIcon = (ImageView) v.findViewById(R.id.host_icon);

        // The host picker is wired up only outside the terminal; otherwise mHostPickerHelper stays
        // null and onBackPressed always returns true.
        if(!mIsInTerminal) {
            mHostPickerHelper = new HostPickerHelper(getActivity());

            mHostPickerHelper.setFragmentanager(getChildFragmentManager());
            mHostPickerHelper.setTextView(mOpenHostsBtn);
            mHostPickerHelper.addLocalSession();
            mHostPickerHelper.setHostTitleMaker(new SftpHostTitleMaker());
            mHostPickerHelper.setImageView(mHostIcon);
            mHostPickerHelper.setOnHostChosenListener(mOnHostChosenListener);

            mHostPickerHelper.initHostPicker();
        }

        // initListView must run before initSelectionFeature, which installs a scroll listener on
        // mListView.
        initListView(v);

        initSwipeRefreshLayout(v);
        initSelectionFeature();
        updateSortType();
        return v;
    }

    /**
     * Called on each view creation so that a changed preference takes effect; a missing key counts
     * as true, giving Abc_show.
     */
    private void updateSortType() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (pref.getBoolean("show_hidden_settings", true)) {
            mSortType = SortType.Abc_show;
        } else {
            mSortType = SortType.Abc_hide;
        }
    }

    /**
     * Multiple-choice mode lets the ListView keep the checked items that the action mode reads
     * back with getCheckedItemIds.
     */
    private void initListView(View v) {
        mFileListAdapter = new FileManagerViewAdapter(getActivity(), mList);
        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setEmptyView(v.findViewById(android.R.id.empty));
        mListView.setAdapter(mFileListAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    /**
     * A pull on the list reruns ls with the current sort. The spinner stops in onLsRequestFinished
     * on success and after the second failed attempt.
     */
    private void initSwipeRefreshLayout(View v) {
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.PrimaryBlue, R.color.DarkenSevenBlue, R.color.LightBlue_90);
        // Only the list child with id list can trigger the refresh gesture.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.list);

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Relies on setSftpManager having been called; the gesture dereferences
                // mSftpManager without checking.
                mSftpManager.ls(mSortType);
            }
        };

        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Builds the listener given to the header adapter; header actions reach the manager and
     * dialogs through it. Paths are built as mCurrentPath + separator + name.
     */
    private OnSftpItemEventListener createItemEventListener() {
        return new OnSftpItemEventListener() {
            @Override
            public void onScriptClick(final String filePath) {
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onScriptClick",
                        (long) 0);
                // For example, with mCurrentPath "/home/u" and the name "my file", the dialog
                // shows "/home/u/my\ file".
                showScriptDialog(convertPath(mCurrentPath.concat(File.separator).concat(filePath
                )));
            }

            @Override
            public void onPutClick(final String filePath) {
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onPutClick",
                        (long) 0);
                String fileWithPath = convertPath(mCurrentPath.concat(File.separator).concat
                        (filePath));
                makePut(fileWithPath);
            }

            @Override
            public void onDelete(final FileModel model) {
                // Removal happens only when the confirmation is accepted; the blocker stays up
                // until the rm result triggers a relisting or shows an error.
                mDialogHelper.showAlertDialog(SftpFileSystemFragment.this,
                        R.string.question_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EasyTracker.getTracker().sendEvent(TAG,
                                        "OnSftpItemEventListener", "onDelete", (long) 0);
                                mSftpManager.rm(model);
                                if (mBlockerLoadingFragment != null) {
                                    mBlockerLoadingFragment.show(getChildFragmentManager());
                                }
                            }
                        }, null, null);
            }

            @Override
            public void onCopy(FileModel model) {
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onCopy", (long) 0);
                // Hands a single model to the action manager; unlike the multi-copy action, it
                // does not fill mTempFileModel.
                mSftpActionManager.transfer(SftpFileSystemFragment.this, model);
            }

            @Override
            public void onEdit(FileModel model) {
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onEdit", (long) 0);
                mSftpActionManager.editPermission(SftpFileSystemFragment.this, model);
            }

            @Override
            public void onCopyPaste(FileModel model) {}

            @Override
            public void onSort(SortType type) {
                // The action mode is ended before sorting because re-sorting changes which row
                // each checked position refers to.
                mListView.clearChoices();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onSort",
                        (long) 0);
                final SortType t = type;
                // setSortType stores the type and relists, so the new order shows up once the ls
                // result arrives.
                setSortType(t);
            }

            @Override
            public void onMkDir(final String path) {
                // The dialog content holds an EditText for the folder name, which is read in
                // createFolder when the dialog is accepted.
                LinearLayout content =
                        (LinearLayout) LayoutInflater.from(getActivity()).inflate
                                (R.layout.text_dialog_layout, null);
                final EditText text = (EditText) content.findViewById(R.id.text);
                mDialogHelper.showAlertDialog(SftpFileSystemFragment.this, R.string.mkdir_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EasyTracker.getTracker().sendEvent(TAG,
                                        "OnSftpItemEventListener", "onMkDir", (long) 0);
                                createFolder(text, path);
                            }
                        }, text, content);
            }

            // Creates the folder under the path that the header event supplied, not necessarily
            // mCurrentPath.
            void createFolder(EditText text, String path) {
                String defaulValue = getString(R.string.new_folder_message);
                // An empty entry falls back to the localized default folder name.
                String value = !TextUtils.isEmpty(text.getText().toString()) ? text.getText()
                        .toString() : defaulValue;

                // For example, path "/tmp" and name "logs" give "/tmp/logs"; the mkdir result then
                // relists through checkResultAndRefres.
                mSftpManager.mkDir(path.concat(File.separator).concat(value));
                if (mBlockerLoadingFragment != null) {
                    mBlockerLoadingFragment.show(getChildFragmentManager());
                }
            }

            @Override
            public void onRename(final FileModel model) {
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onRename",
                        (long) 0);
                mSftpActionManager.rename(SftpFileSystemFragment.this, model.getFileName());
            }
        };
    }

    /**
     * Escapes each space with a backslash so a path can be used as one shell word, for example "a
     * b/c d" becomes "a\ b/c\ d". Other special characters are left alone.
     */
    final String convertPath(String path) {
        return path.replace(" ", "\\ ");
    }

    /**
     * A false result from putPath is only logged; the page switch still happens.
     */
    final void makePut(String fileWithPath) {
        boolean result = mSftpManager.putPath(fileWithPath);
        if (!result) {
            Logger.e(TAG, "Can't put string");
        }
        // The parent fragment must be an SftpFragment, otherwise the cast throws. When it has a
        // pager, the view switches to page 0 with smooth scrolling.
        if (((SftpFragment) getParentFragment()).getParentFragmentViewPager() != null) {
            ((SftpFragment) getParentFragment()).getParentFragmentViewPager().setCurrentItem(0,
                    true);
        }
    }

    /**
     * Sets the adapter's animation duration to 300 only while scrolling is idle, and to 0 during
     * flings and touch scrolls.
     */
    private void initSelectionFeature() {

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mFileListAdapter.setDuration(300);
                } else {
                    mFileListAdapter.setDuration(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int
                                         totalItemCount) {

            }
        });

    }

    /**
     * Registers the callback that drives navigation, then starts the chain getHomePath, home path
     * result, real path, ls. If the view does not exist yet and no header adapter has been made,
     * it returns after registering, without starting that chain.
     */
    public void setSftpManager(SftpManager sftpManager) {
        mSftpManager = sftpManager;
        // Every request made through mSftpManager returns its result here. The handlers below run
        // in the chains described in their comments.
        mSftpManager.setSftpActionListener(new OnSfptSessionActionListener() {
            @Override
            public void onLsRequestFinished(List<FileModel> list, String error) {
                // On a failed listing the pending directory is dropped and the real path is asked
                // for again once. That leads back to a fresh ls of where the session actually is.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    // Dropping the pending directory makes the retried path result fall through to
                    // ls instead of another cd.
                    mSelectedPath = null;
                    if (!mLsRetried) {
                        mLsRetried = true;
                        mSftpManager.getRealCurrentPath();
                    } else {
                        mLsRetried = false;
                        if (mBlockerLoadingFragment != null && mBlockerLoadingFragment.isVisible()) {
                            mBlockerLoadingFragment.dismiss(getChildFragmentManager());
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    // A failed listing never scrolls, even if a cd had just set the flag.
                    mGoToTop = false;
                } else {
                    // A successful listing resets the retry budget for the next failure.
                    mLsRetried = false;
                    setList(list);
                    if (mBlockerLoadingFragment != null && mBlockerLoadingFragment.isVisible()) {
                        mBlockerLoadingFragment.dismiss(getChildFragmentManager());
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // The header menu is rebuilt from the current and home paths after each
                    // successful listing.
                    mHeaderSftpAdapter.updateNavigationMenu(mCurrentPath, mHomePath);
                }
            }

            @Override
            public void onGetPathRequestFinished(String path) {
                // A null path keeps the previous mCurrentPath and header text.
                if (path != null) {
                    mCurrentPath = path;
                    mHeaderSftpAdapter.setPath(mCurrentPath);
                }

                // Two-step navigation. A directory click first fetches the real current path, then
                // cds relative to it. The cd result in turn fetches the path again and lists it.
                // A null path falls back to the stored current path.
                if (mSelectedPath != null) {
                    // For example, with mCurrentPath "/var" and a click on "log", this cds to
                    // "/var/log"; clearing mSelectedPath makes the next path result list the
                    // directory instead of repeating the cd.
                    mSftpManager.cd(mCurrentPath.concat(File.separator).concat(mSelectedPath));
                    mSelectedPath = null;
                } else {
                    // A plain path result (startup, retry or after a cd) lists the directory and
                    // blocks the UI until the listing arrives.
                    mSftpManager.ls(mSortType);
                    if (mBlockerLoadingFragment != null) {
                        mBlockerLoadingFragment.show(getChildFragmentManager());
                    }
                }
            }

            @Override
            public void onCdRequestFinished(boolean result) {
                // A failed cd fires no further request, so mCurrentPath and the list stay as they
                // were.
                if (result) {
                    mSftpManager.getRealCurrentPath();
                    mGoToTop = true;
                }
            }

            @Override
            public void onRmRequestFinished(String error, String typeOperation) {
                checkResultAndRefres(error);
            }

            @Override
            public void onRmDirRequestFinished(String typeOperation, String error, View
                    .OnClickListener listener) {
                // Only a failed directory removal offers the transfer-error dialog with its
                // listener; success relists like the other file operations.
                if (TextUtils.isEmpty(error)) checkResultAndRefres(error);
                else mDialogHelper.showTransferErrorAlertDialog(getActivity(),
                        listener, error, typeOperation, SftpDialogHelper.TypeDialogError.remove);
            }

            @Override
            public void onMkDirRequestFinished(String error) {
                checkResultAndRefres(error);
            }

            @Override
            public void onRenameRequestFinished(String error) {
                checkResultAndRefres(error);
            }

            @Override
            public void onChangeModeRequestFinished(String error) {
                checkResultAndRefres(error);
            }

            // Shared result handler for rm, mkdir, rename and chmod. An error shows a toast and
            // lifts the blocker; success relists, and the listing result lifts it then.
            private void checkResultAndRefres(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    // Unlike the other dismiss sites, this one does not check the blocker for
                    // null.
                    if (mBlockerLoadingFragment.isVisible()) {
                        mBlockerLoadingFragment.dismiss(getChildFragmentManager());
                    }
                } else {
                    mSftpManager.ls(mSortType);
                }
            }

            // Any session error makes the parent SftpFragment rebuild this fragment from the
            // manager's SSH connection; the error code itself is ignored.
            @Override
            public void onError(int errorCode) {
                ((SftpFragment) getParentFragment()).resetFragment(
                        SftpFileSystemFragment.this, mSftpManager.getSshConnection());
            }

            @Override
            public void onGetHomePathRequestFinished(String path) {
                // The home path is stored for the navigation menu, and the current path is asked
                // for next; its result leads to the first listing.
                mHomePath = path;
                mSftpManager.getChannelPath();
                mSftpManager.getRealCurrentPath();
            }

            @Override
            public void onGetRequestFinished(String fileName, String error, View.OnClickListener listener) {
                if (!TextUtils.isEmpty(error)) {
                    mDialogHelper.showTransferErrorAlertDialog(getActivity(), listener,
                            error, fileName, SftpDialogHelper.TypeDialogError.transfer);
                } else {
                    // The transfer dialog is dismissed and dropped only while it is still showing.
                    if(mSftpActionManager.getTransferProgressDialog() != null && mSftpActionManager.getTransferProgressDialog().isShowing()) {
                        mSftpActionManager.getTransferProgressDialog().dismiss();
                        mSftpActionManager.removeTransferProgressDialog();
                    }

                    // When an upload is still due, the same models stored by the multi-copy action
                    // are passed to transfer again; otherwise the stored selection is cleared.
                    if(mSftpActionManager.isNeedToUpload())
                        mSftpActionManager.transfer(SftpFileSystemFragment.this, mTempFileModel);
                    else {
                        mTempFileModel.clear();
                    }

                    // The other file panel is refreshed after each successful download.
                    mSftpActionManager.refreshAnotherFragment(SftpFileSystemFragment.this);
                }
            }

            @Override
            public void onPutRequestFinished(String error, String fileName, View.OnClickListener listener) {
                if (!TextUtils.isEmpty(error))
                    mDialogHelper.showTransferErrorAlertDialog(getActivity(), listener,
                            fileName, error, SftpDialogHelper.TypeDialogError.transfer);
                else {
                    // After a successful upload the stored models and temporary directory are
                    // cleared, and this panel is refreshed.
                    if(mSftpActionManager.getTransferProgressDialog() != null) {
                        mSftpActionManager.getTransferProgressDialog().dismiss();
                        mSftpActionManager.removeTransferProgressDialog();
                    }
                    mTempFileModel.clear();
                    mSftpActionManager.clearTempDir();
                    mSftpActionManager.refreshFragment(SftpFileSystemFragment.this);
                }
            }

        });
        // The header adapter is created once, from the list header's grandparent view, and linked
        // to the file adapter; later calls only swap its manager.
        if (mHeaderSftpAdapter == null) {
            // Without a view, the method returns before fetching the home path or showing the
            // blocker, so the session is registered but nothing is listed.
            if (getView() == null) return;

            ImageView imageView = (ImageView) getView().findViewById(R.id.list_header);
            mHeaderSftpAdapter = new HeaderSftpAdapter(
                    getActivity(), (ViewGroup) imageView.getParent().getParent(),
                    createItemEventListener(), mSftpManager);
            mHeaderSftpAdapter.setDependetListAdapter(mFileListAdapter);
        } else {
            mHeaderSftpAdapter.setSftpManager(mSftpManager);
        }
        // The blocker shown below stays until the first listing at the end of the home-path chain
        // dismisses it.
        mSftpManager.getHomePath();
        // Any earlier connection progress dialog is closed now that a manager is in place.
        cancelProgressDialog();
        if (mBlockerLoadingFragment != null) {
            mBlockerLoadingFragment.show(getChildFragmentManager());
        }
    }

    /**
     * True only for row 0 when its name is "..", the parent-directory entry, which must never stay
     * checked.
     */
    private boolean checkOnUpitem(int position) {
        return position == 0 && ((FileModel) mFileListAdapter.getItem(position)).getFileName()
                .equals("..");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView toggles the check before this runs, so the ".." row is unchecked straight
        // away.
        if (checkOnUpitem(position)) {
            mListView.setItemChecked(position, false);
        }
        // In action mode a click only changes the selection: the mode ends when no item is left
        // checked and its menu is refreshed otherwise.
        if (isActionModeCreated) {
            mFileListAdapter.setDuration(300);
            isFirstSelected = false;
            if (mListView.getCheckedItemIds().length == 0) mActionMode.finish();
            else mActionMode.invalidate();
        } else {
            // Outside action mode the animation is turned off so the list can be replaced without
            // it.
            mFileListAdapter.setDuration(0);
            FileModel dataModel = (FileModel) mFileListAdapter.getItem(position);
            // A directory opens through the two-step path chain handled in
            // onGetPathRequestFinished; a file is handed to the action manager.
            if (dataModel.isDir()) {
                mSelectedPath = dataModel.getFileName();
                mSftpManager.getRealCurrentPath();
            } else {
                mSftpActionManager.openFile(this, dataModel);
            }
            // Choices are cleared because the ListView also checked the clicked row in
            // multiple-choice mode.
            mHeaderSftpAdapter.swithToViewHeader();
            mListView.clearChoices();
            mFileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click always returns true, so no plain click follows it.
        mFileListAdapter.setDuration(300);
        // A long click on ".." cannot start action mode; inside action mode it is toggled and then
        // unchecked again below.
        if (!isActionModeCreated) {
            if (checkOnUpitem(position)) {
                return true;
            }
            // Marks the toggle below as the first one so that the check that follows cannot finish
            // the new mode straight away.
            isFirstSelected = true;
            mActionMode = getActivity().startActionMode(this);
        }

        // Flips the check state by hand, because a long click does not toggle it the way a plain
        // click does.
        boolean value = mListView.isItemChecked(position);
        mListView.setItemChecked(position, !value);
        if (checkOnUpitem(position)) {
            mListView.setItemChecked(position, false);
        }
        // The mode ends only when no items are checked and this was not the toggle that opened it;
        // otherwise the title and menu are refreshed.
        if (mListView.getCheckedItemIds().length == 0 && !isFirstSelected) {
            mActionMode.finish();
        } else {
            mActionMode.invalidate();
            isFirstSelected = false;
        }
        mHeaderSftpAdapter.swithToViewHeader();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The flag is set before notifying the adapter so that clicks from now on are treated as
        // selection.
        isActionModeCreated = true;
        mFileListAdapter.notifyDataSetChanged();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_menu, menu);

        // The selection color scheme and toolbar color stay in place until onDestroyActionMode
        // restores them.
        mColorSchemeManager.changeColorScheme(ColorSchemeManager.Scheme.Selection);
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R
                .color.action_mode_color));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The title shows how many items are checked.
        int count = mListView.getCheckedItemIds().length;
        String title = Integer.toString(count);
        actionMode.setTitle(title);
        // When the manager's id is 0, the permissions item is always hidden; otherwise it, like
        // the other single-item actions, shows only when exactly one item is checked.
        if (mSftpManager.getId() == 0) menu.findItem(R.id.action_edit_permissions).setVisible(false);
        else menu.findItem(R.id.action_edit_permissions).setVisible(count == 1);
        menu.findItem(R.id.action_put_file).setVisible(count == 1);
        menu.findItem(R.id.action_to_rename).setVisible(count == 1);
        menu.findItem(R.id.action_to_copy).setVisible(count == 1);
        menu.findItem(R.id.action_get_script).setVisible(count == 1);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        EasyTracker.getTracker().sendEvent(TAG, "onActionItemClicked", menuItem.getTitle()
                .toString(), (long) 0);
        // Each checked id is used as an adapter position to look up its model.
        long[] array = mListView.getCheckedItemIds();

        // The first checked item is the target of every single-item action below.
        FileModel model = (FileModel) mFileListAdapter.getItem((int) array[0]);

        switch (menuItem.getItemId()) {
            case R.id.action_edit_permissions:
                if (array != null) {
                    // With more than one item checked the action is ignored and the mode stays
                    // open.
                    if (array.length == 1) {
                        if (model != null)
                            mSftpActionManager.editPermission(this, model);
                    } else return true;
                }
                break;
            case R.id.action_copy_file:
                // All checked models are collected and stored in mTempFileModel before transfer,
                // so the download result can reuse them for an upload.
                final long[] multiArray = mListView.getCheckedItemIds();
                List<FileModel> multiList = new ArrayList<FileModel>();
                for (long l : multiArray) {
                    multiList.add((FileModel) mFileListAdapter.getItem((int) l));
                }
                mTempFileModel.clear();
                mTempFileModel.addAll(multiList);
                mSftpActionManager.transfer(this, multiList);
                break;
            case R.id.action_delete_file:
                final long[] arrayForDelete = mListView.getCheckedItemIds();
                // The checked ids are captured now, since the action mode is finished before the
                // dialog is answered.
                mDialogHelper.showAlertDialog(SftpFileSystemFragment.this,
                        R.string.question_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The blocker is shown before removal starts and stays until the
                                // result relists or shows an error.
                                if (mBlockerLoadingFragment != null) {
                                    mBlockerLoadingFragment.show(getChildFragmentManager());
                                }
                                List<FileModel> filesForDelete = new
                                        ArrayList<FileModel>();
                                for (long l : arrayForDelete) {
                                    filesForDelete.add((FileModel) mFileListAdapter.getItem((int) l));
                                }
                                mSftpManager.rm(filesForDelete);
                            }
                        }, null, null);
                break;
            case R.id.action_to_rename:
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onRename",
                        (long) 0);
                // Renames the first checked model; the result comes back through
                // onRenameRequestFinished.
                mSftpActionManager.rename(this, model.getFileName());
                break;
            case R.id.action_put_file:
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onPutClick",
                        (long) 0);
                String fileName = model.getFileName();
                // For example, mCurrentPath "/srv" and file "a b.sh" give "/srv/a\ b.sh", which is
                // passed to makePut.
                String putFileWithPath = convertPath(mCurrentPath.concat(File.separator).concat
                        (fileName));
                makePut(putFileWithPath);
                break;
            case R.id.action_get_script:
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onScriptClick",
                        (long) 0);
                String filePath = model.getFileName();
                showScriptDialog(convertPath(mCurrentPath.concat(File.separator).concat(filePath)));
                break;
            case R.id.action_to_copy:
                EasyTracker.getTracker().sendEvent(TAG, "OnSftpItemEventListener", "onCopyPaste",
                        (long) 0);
                // Before API 11 only android.text.ClipboardManager exists, so the path is copied
                // as plain text; later versions use a ClipData clip. The path is not escaped.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard =
                            (ClipboardManager) getActivity().getSystemService(Context
                                    .CLIPBOARD_SERVICE);
                    clipboard.setText(mCurrentPath + File.separator + model.getFileName());
                } else {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getActivity().getSystemService
                                    (Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip =
                            android.content.ClipData.newPlainText("Copied Text",
                                    mCurrentPath + File.separator + model.getFileName());
                    clipboard.setPrimaryClip(clip);

                }
                Toast.makeText(getActivity(), R.string.to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            // An unknown item returns false and leaves the action mode open; every handled case
            // ends the mode below.
            default:
                return false;
        }
        // The mode is finished after any handled action, and onDestroyActionMode clears the
        // selection.
        actionMode.finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The selection is cleared and the adapter notified so that rows return to their normal
        // look.
        isActionModeCreated = false;
        mListView.clearChoices();
        mFileListAdapter.notifyDataSetChanged();

        mColorSchemeManager.retrieveLastScheme();
        // Restores the toolbar to the fixed black color, not to whatever color it had before the
        // action mode.
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R
                .color.Black));
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public long getConnectionId() {
        return mSftpManager.getId();
    }

    /**
     * Returns the manager set by setSftpManager, or null before that call.
     */
    public synchronized SftpManager getSftpManager() {
        return mSftpManager;
    }

    public void setSftpTransferManager(SftpActionManager sftpTransferManager) {
        mSftpActionManager = sftpTransferManager;
    }

    public SftpCustomProgressDialogFragment getLoadingFragment() {
        return mBlockerLoadingFragment;
    }

    /**
     * Shows an editable dialog preloaded with the escaped path. Accepting it puts the edited text
     * through makePut; cancelling hides the soft keyboard first.
     */
    final void showScriptDialog(final String text) {
        LinearLayout content =
                (LinearLayout) LayoutInflater.from(getActivity()).inflate
                        (R.layout.text_dialog_layout, null);
        final EditText text1 = (EditText) content.findViewById(R.id.text);
        text1.setText(text);
        mDialogHelper.showAlertDialog(SftpFileSystemFragment.this, R.string.script,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive and negative buttons are handled; other button codes
                        // do nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                String resultText = text1.getText().toString();
                                EasyTracker.getTracker().sendEvent(TAG, "onScriptClick",
                                        "PUT script = " + resultText, (long) 0);
                                makePut(resultText);
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // The keyboard is hidden by hand because dismissing the dialog
                                // does not close it.
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(text1.getWindowToken(), 0);
                                dialog.dismiss();
                                break;
                        }
                    }
                }, text1, content);
    }

    /**
     * Reuses the single cancelable dialog: it closes any dialog already showing, then shows it
     * again with new arguments.
     */
    public void showProgerssDialog(URI uri, SftpCustomProgressDialogFragment
            .OnCancelConnectingListener listener, boolean isCancelable) {
        cancelProgressDialog();
        Bundle arg = new Bundle();
        arg.putBoolean("Cancelable", isCancelable);
        // Only the authority part of the URI (host, and port if present) is passed to the dialog.
        arg.putString("Uri", uri.getAuthority());
        mCancelableConnectionDialog.setArguments(arg);
        if (mHeaderSftpAdapter != null) mHeaderSftpAdapter.setPath("");
        mCancelableConnectionDialog.show(getChildFragmentManager());
        // The cancel listener is set after show, replacing any listener from an earlier
        // connection.
        mCancelableConnectionDialog.setOnCancelConnectingListener(listener);
    }

    /**
     * Called once a manager is set, so the connection dialog closes when the session becomes
     * available.
     */
    public void cancelProgressDialog() {
        if (mCancelableConnectionDialog != null)
            mCancelableConnectionDialog.dismiss(getChildFragmentManager());
    }

    /**
     * Before a manager is set, only the type is stored, and the first listing uses it later.
     */
    public void setSortType(SortType type) {
        mSortType = type;
        if (mSftpManager != null) mSftpManager.ls(mSortType);
    }

    public SortType getSortType() {
        return mSortType;
    }

    public HeaderSftpAdapter getHeaderSFTPAdapter() {
        return mHeaderSftpAdapter;
    }

    /**
     * Returns false after clearing a chosen host in the host picker, and true otherwise, including
     * when no picker exists in the terminal.
     */
    public boolean onBackPressed() {
        if (mHostPickerHelper != null && mHostPickerHelper.isChosenMode()) {
            mHostPickerHelper.setChoosenHost(null);
            return false;
        } else {
            return true;
        }

    }

}
