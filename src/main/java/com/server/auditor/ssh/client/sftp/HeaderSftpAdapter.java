/*
 * Drives the header bar above an SFTP file list: it shows the connection's alias or host name plus
 * the current path, an icon chosen from the host's OS type, and a popup of quick actions. Each tap
 * on the quick-action button builds the menu anew from the sort type, whether a terminal session
 * exists, navigation history and the paths set by updateNavigationMenu. Chosen items either ask
 * the SftpManager to change directory or are forwarded to the OnSftpItemEventListener. The search
 * item swaps the view header for an edit header whose text filters the list adapter given to
 * setDependetListAdapter, so that adapter must be set before search is used.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenex.terminal.sftp.FileModel;
import com.valmenex.terminal.sftp.SortType;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.File;

public class HeaderSftpAdapter {
    /**
     * Item ids for the quick-action popup; the click handler switches on these same values, so
     * each must stay distinct.
     */
    final static private int ACTION_COPY_PATH = 0;
    final static private int ACTION_NEW_DIR_ID = 1;
    final static private int ACTION_SEARCH_ID = 2;
    final static private int ACTION_SCRIPT_ID = 3;
    final static private int ACTION_SORT_ID = 4;
    final static private int ACTION_PUT_ID = 5;
    final static private int ACTION_BACKWARD = 6;
    final static private int ACTION_FORWARD = 7;
    final static private int ACTION_HOME = 8;
    final static private int ACTION_ROOT = 9;

    /**
     * Path shown after the colon in the indicator and passed to onMkDir; only setPath assigns it,
     * so it is null until then.
     */
    String mPath;

    private TextView mIndicatorTextView;
    private ImageView mQuickActionMenuButton;
    private ImageView mActiveHostIcon;
    private ViewGroup mHeaderSftpLayout;
    private LinearLayout mEditHeader;
    private LinearLayout mViewHeader;
    OnSftpItemEventListener mOnSftpEventListner;
    /**
     * Current ordering; each sort action keeps the show/hide half and swaps between Abc and Size,
     * e.g. Abc_hide becomes Size_hide.
     */
    SortType mSortType = SortType.Abc_show;

    Context mContext;
    SftpManager mSftpManager;

    /**
     * List adapter driven by the search box; it must be set through setDependetListAdapter before
     * the search field gains focus or receives text, because the focus and text callbacks call it
     * directly.
     */
    FileManagerViewAdapter mDependedAdapter;

    /**
     * Current and home paths, stored by updateNavigationMenu, decide whether the Root and Home
     * entries appear in the popup.
     */
    String mCurrentPath;
    String mHomePath;

    /**
     * Collaborators are stored before initHeadersViews because view setup reads the SftpManager's
     * connection at once.
     */
    public HeaderSftpAdapter(final Context context, ViewGroup headerSftpLayout, OnSftpItemEventListener onSftpEventListener, SftpManager sftpManager) {
        this.mHeaderSftpLayout = headerSftpLayout;
        this.mOnSftpEventListner = onSftpEventListener;
        this.mContext = context;
        this.mSftpManager = sftpManager;
        initHeadersViews();
    }

    public void setDependetListAdapter(FileManagerViewAdapter adapter) {
        this.mDependedAdapter = adapter;
    }

    /**
     * The icon and indicator views are looked up before setCurrentUriInSpinner writes into them.
     * The header then starts in view mode, not search mode.
     */
    private void initHeadersViews() {
        mIndicatorTextView = (TextView) mHeaderSftpLayout.findViewById(R.id.uri_text_view);
        mActiveHostIcon = (ImageView) mHeaderSftpLayout.findViewById(R.id.active_identity_icon_image_view);
        mViewHeader = (LinearLayout) mHeaderSftpLayout.findViewById(R.id.view_header);
        mEditHeader = (LinearLayout) mHeaderSftpLayout.findViewById(R.id.edit_header);
        setCurrentUriInSpinner();
        mQuickActionMenuButton = (ImageView) mHeaderSftpLayout.findViewById(R.id.header_editor_quick_actions);
        swithToViewHeader();
        createViewClickListener();
        createEditModeClickListener();
    }

    /**
     * A nonzero host id loads the stored host and takes the icon from its OS type; an id of 0 gets
     * the default green icon. The indicator reads "name:path", where name is the alias when it is
     * non-empty and the host otherwise.
     */
    private void setCurrentUriInSpinner() {
        long id = mSftpManager.getSshConnection().getHostId();
        if (id != 0) {
            HostsDBAdapter hostDBAdapter = SAFactory.getInstance().getHostDBAdapter();
            Host host = hostDBAdapter.getApplicationModel(id);
            if (host == null) host = hostDBAdapter.getApplicationModel(mSftpManager.getSshConnection().getHostId());
            if (host != null)
                mActiveHostIcon.setImageResource(HostIconFactory.getIcon(host.getmOsModelType()).getActiveId());
        } else {
            mActiveHostIcon.setImageResource(R.drawable.ic_host_standart_green);
        }
        String indicatorText = !TextUtils.isEmpty(mSftpManager.getSshConnection().getAlias()) ? mSftpManager.getSshConnection().getAlias() : mSftpManager.getSshConnection().getHost();
        mIndicatorTextView.setText(String.format("%s:%s", indicatorText, mPath));
    }

    private void createViewClickListener() {
        mQuickActionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupQuickActionMenu = new PopupMenu(mContext, v);

                popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_SEARCH_ID, Menu.NONE, mContext.getString(R.string.action_search));
                popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_NEW_DIR_ID, Menu.NONE, mContext.getString(R.string.action_new_dir));
                // Offers the other ordering: sort by size while sorted by name, and sort by name
                // while sorted by size.
                switch (mSortType) {
                    case Abc_show:
                    case Abc_hide:
                        popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_SORT_ID, Menu.NONE, mContext.getString(R.string.action_sort_by_size));
                        break;
                    case Size_show:
                    case Size_hide:
                        popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_SORT_ID, Menu.NONE, mContext.getString(R.string.action_sort_by_name));
                        break;
                    default:
                        break;
                }
                // Put and Script appear only when a terminal session exists and the context is not
                // the navigation drawer activity; in every other case Copy path is offered
                // instead.
                if (mSftpManager.getTerminalSession() != null && !(mContext instanceof SshNavigationDrawerActivity)) {
                    popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_PUT_ID, Menu.NONE, mContext.getString(R.string.action_put));
                    popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_SCRIPT_ID, Menu.NONE, mContext.getString(R.string.action_script));
                } else {
                    popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_COPY_PATH, Menu.NONE, mContext.getString(R.string.action_copy_path));
                }
                if (mSftpManager.hasBackwardHistory()) popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_BACKWARD, Menu.NONE, R.string.action_bachward);
                if (mSftpManager.hasForwardHistory()) popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_FORWARD, Menu.NONE, R.string.action_forward);
                // Root is hidden when the current path is already the separator and Home when it
                // equals the home path; neither entry appears until updateNavigationMenu supplies
                // a non-empty current path.
                if (!TextUtils.isEmpty(mCurrentPath)) {
                    boolean isRootPath = mCurrentPath.equals(File.separator);
                    boolean isHomePath = mCurrentPath.equals(mHomePath);
                    if (!isRootPath) popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_ROOT, Menu.NONE, R.string.action_root);
                    if (!isHomePath) popupQuickActionMenu.getMenu().add(Menu.NONE, ACTION_HOME, Menu.NONE, R.string.action_home);
                }
                popupQuickActionMenu.show();
                setOnPopupMenuItemClickListener(popupQuickActionMenu);
            }
        });
    }

    /**
     * Routes a chosen item by its id. Navigation items call cd, cdBackward or cdForward on the
     * manager, sort rotates mSortType and reports it through onSort, and the rest go to the event
     * listener. Returning true marks every click as handled.
     */
    final void setOnPopupMenuItemClickListener(PopupMenu popupQuickActionMenu) {
        popupQuickActionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ACTION_COPY_PATH:
                        mOnSftpEventListner.onCopyPaste(new FileModel("", "", 0, true, 0));
                        break;
                    case ACTION_NEW_DIR_ID:
                        mOnSftpEventListner.onMkDir(mPath);
                        break;
                    case ACTION_ROOT:
                        mSftpManager.cd(File.separator);
                        break;
                    case ACTION_SEARCH_ID:
                        switchToEditHeader();
                        break;
                    case ACTION_SCRIPT_ID:
                        mOnSftpEventListner.onScriptClick("");
                        break;
                    case ACTION_SORT_ID:
                        // Toggles between name and size ordering while keeping the show/hide
                        // variant, e.g. Size_show becomes Abc_show.
                        switch (mSortType) {
                            case Abc_hide:
                                mSortType = SortType.Size_hide;
                                break;
                            case Abc_show:
                                mSortType = SortType.Size_show;
                                break;
                            case Size_show:
                                mSortType = SortType.Abc_show;
                                break;
                            case Size_hide:
                                mSortType = SortType.Abc_hide;
                                break;
                        }
                        mOnSftpEventListner.onSort(mSortType);
                        break;
                    case ACTION_PUT_ID:
                        mOnSftpEventListner.onPutClick("");
                        break;
                    case ACTION_BACKWARD:
                        mSftpManager.cdBackward();
                        break;
                    case ACTION_FORWARD:
                        mSftpManager.cdForward();
                        break;
                    case ACTION_HOME:
                        mSftpManager.cd(mHomePath);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Wires search mode. Gaining focus caches the full list and shows the keyboard; losing focus
     * hides the keyboard, clears the text and restores the cached list; each text change filters
     * the list by the new text.
     */
    private void createEditModeClickListener() {
        final EditText editHeaderText = (EditText) mEditHeader.findViewById(R.id.header_sftp_edit_text);
        editHeaderText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Clearing fires afterTextChanged with an empty string, so filter runs once
                    // more before restoreList puts the cached list back.
                    editHeaderText.getText().clear();
                    mDependedAdapter.restoreList();
                } else {
                    // The list is cached before any filtering, so restoreList later has the
                    // unfiltered list to return to.
                    mDependedAdapter.cacheList();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
            }
        });

        editHeaderText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mDependedAdapter.filter(s.toString());
            }
        });

        ImageView backArrow = (ImageView) mHeaderSftpLayout.findViewById(R.id.header_back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swithToViewHeader();
            }
        });
    }

    public void swithToViewHeader() {
        mEditHeader.setVisibility(View.INVISIBLE);
        mViewHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Requesting focus on the edit text fires its focus listener, which caches the list and opens
     * the keyboard.
     */
    public void switchToEditHeader() {
        mViewHeader.setVisibility(View.INVISIBLE);
        mEditHeader.setVisibility(View.VISIBLE);
        mEditHeader.findViewById(R.id.header_sftp_edit_text).requestFocus();
    }

    /**
     * Redraws the indicator for the new path, using the same alias-or-host rule as
     * setCurrentUriInSpinner, and refreshes the host icon.
     */
    public void setPath(String path) {
        this.mPath = path;
        String indicatorText = !TextUtils.isEmpty(mSftpManager.getSshConnection().getAlias()) ? mSftpManager.getSshConnection().getAlias() : mSftpManager.getSshConnection().getHost();
        mIndicatorTextView.setText(String.format("%s:%s", indicatorText, mPath));
        updateHostIcon();
    }

    private void updateHostIcon() {
        long id = mSftpManager.getSshConnection().getHostId();
        if (id != 0) {
            HostsDBAdapter hostDBAdapter = SAFactory.getInstance().getHostDBAdapter();
            Host host = hostDBAdapter.getApplicationModel(id);
            if (host == null) host = hostDBAdapter.getApplicationModel(mSftpManager.getSshConnection().getHostId());
            if (host != null) mActiveHostIcon.setImageResource(HostIconFactory.getIcon(host.getmOsModelType()).getActiveId());
        } else {
            mActiveHostIcon.setImageResource(R.drawable.ic_host_standart_green);
        }
    }

    /**
     * Replaces the manager and redraws the indicator and icon from the new connection; mPath keeps
     * its old value.
     */
    public void setSftpManager(SftpManager sftpManager) {
        this.mSftpManager = sftpManager;
        setCurrentUriInSpinner();
    }

    /**
     * Only stores the paths; the popup reads them the next time it is opened.
     */
    public void updateNavigationMenu(String currentPath, String homePath) {
        mCurrentPath = currentPath;
        mHomePath = homePath;
    }
}
