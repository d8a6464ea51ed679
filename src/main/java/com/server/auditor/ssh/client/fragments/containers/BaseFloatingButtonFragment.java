/*
 * Runs a list or grid screen that has a floating actions menu and a multi-choice contextual action
 * mode. onCreateView inflates the shared layout and ties the menu's expand and collapse to a
 * dimming overlay, a toolbar overlay and the drawer lock, so setBlackout must supply those views
 * before the menu is first toggled. Outside selection a tap opens or connects the tapped item,
 * while a long press starts the action mode and toggles items. The action mode's create and
 * destroy callbacks switch the color scheme and fade the floating buttons out and back in.
 * Subclasses supply the buttons, the menu resource, the checked ids and how choices are cleared.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.BaseGridAdapter;
import com.server.auditor.ssh.client.adapters.TerminalsBaseAdapter;
import com.server.auditor.ssh.client.interfaces.Adaptable;
import com.server.auditor.ssh.client.interfaces.IAlternativeEmptyView;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.interfaces.IOnItemManager;
import com.server.auditor.ssh.client.interfaces.Refreshable;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.models.viewholders.PFRuleViewHolder;
import com.server.auditor.ssh.client.utils.managers.ColorSchemeManager;

public abstract class BaseFloatingButtonFragment extends Fragment
        implements ActionMode.Callback, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        Adaptable, Viewable, Refreshable,
        IAlternativeEmptyView, IOnItemManager {

    /**
     * When false, the action mode leaves the floating buttons alone instead of fading them out and
     * back in.
     */
    protected boolean isFloatingActionButtonEnabled = true;


    protected BaseAdapter mAdapter;
    protected IOnChangeItemState mOnChangeStateItem;
    protected FloatingActionButton mFloatingActionButton;
    protected FloatingActionsMenu mFloatingActionsMenu;
    LinearLayout mBlackoutLayout;
    /**
     * The drawer, toolbar overlay and toolbar come from setBlackout, and the expand and collapse
     * handlers use them without null checks.
     */
    DrawerLayout mDrawerLayout;
    View mToolbarBlackout;
    View mToolbarLayout;
    /**
     * Set by the long press that opens the action mode, so that press is not taken as emptying the
     * selection; the next toggle or tap clears it.
     */
    private boolean isFirstSelected;
    private ActionMode mActionMode;
    /**
     * Tracks whether the action mode exists: set in onCreateActionMode, cleared in
     * onDestroyActionMode, and used to route taps and to guard finishActionMode.
     */
    private boolean isActionModeCreated = false;

    public void setBaseAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnConnectionStateListener(IOnChangeItemState onChangeStateItem) {
        mOnChangeStateItem = onChangeStateItem;
    }
    public OnCreateNewObjectListener mOnCreateNewObjectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container argument is not used here.
        View baseView = inflater.inflate(R.layout.base_view, null);
        mBlackoutLayout = (LinearLayout) baseView.findViewById(R.id.blackout);
        mBlackoutLayout.setOnClickListener(mOnClickListener);
        mFloatingActionsMenu = (FloatingActionsMenu) baseView.findViewById(R.id.floating_actions_menu);
        mFloatingActionButton = (FloatingActionButton) baseView.findViewById(R.id.fab_expand_menu_button);
        // Runs after the menu is looked up, because subclasses add their buttons through
        // addFloatingButtonToMenu, which adds them to mFloatingActionsMenu.
        initFloatingActions();
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // The overlays appear 100 ms after the menu expands and stay until it collapses;
                // tapping the dimmed list area or the toolbar collapses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBlackoutLayout.setVisibility(View.VISIBLE);
                        mToolbarBlackout.setVisibility(View.VISIBLE);
                        // setElevation exists only from API 21 (Lollipop); the toolbar loses its
                        // elevation while the overlay covers it, and onMenuCollapsed restores it
                        // from R.dimen.toolbar_elevation.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            mToolbarLayout.setElevation(0);
                        // Keeps the drawer from being swiped open over the expanded menu;
                        // onMenuCollapsed unlocks it again.
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mToolbarBlackout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFloatingActionsMenu.collapse();
                            }
                        });


                    }
                }, 100);
            }

            @Override
            public void onMenuCollapsed() {
                mBlackoutLayout.setVisibility(View.GONE);
                mToolbarBlackout.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    mToolbarLayout.setElevation(getActivity().getResources().getDimension(R.dimen.toolbar_elevation));
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            }
        });

        return baseView;
    }

    protected abstract void initFloatingActions();

    /**
     * Call this before the menu can expand or collapse, since both menu listeners touch these
     * views.
     */
    public void setBlackout(DrawerLayout drawerLayout, View toolbarBlackout, View toolbarLayout) {
        mDrawerLayout = drawerLayout;
        mToolbarBlackout = toolbarBlackout;
        mToolbarLayout = toolbarLayout;
        mToolbarBlackout.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While selecting, the adapter animates at 300 ms; the action mode ends when no item is
        // left checked and otherwise refreshes its title and menu.
        if (isActionModeCreated) {
            if (getBaseAdapter() instanceof BaseGridAdapter)
                ((BaseGridAdapter) getBaseAdapter()).setDuration(300);
            if (getBaseAdapter() instanceof TerminalsBaseAdapter)
                ((TerminalsBaseAdapter) getBaseAdapter()).setDuration(300);
            isFirstSelected = false;
            if (getCheckedItemIds().length == 0)
                mActionMode.finish();
            else
                mActionMode.invalidate();
        } else {
            // Outside selection, an item that is not an SSH key goes to the state listener for
            // connecting when a listener is set; SSH keys, or any item when no listener is set, go
            // to editCheckedItem for that position. Animations are first set to 0 so clearing
            // choices redraws at once.
            if (mOnChangeStateItem != null && !(mAdapter.getItem(position) instanceof SshKeyItem)) {

                if (getBaseAdapter() instanceof BaseGridAdapter)
                    ((BaseGridAdapter) getBaseAdapter()).setDuration(0);
                if (getBaseAdapter() instanceof TerminalsBaseAdapter)
                    ((TerminalsBaseAdapter) getBaseAdapter()).setDuration(0);
                clearChoices();
                // The row's tag is cast to ConnectionViewHolder, so every connectable row needs
                // such a holder as its tag.
                ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
                // Port forwarding rule holders carry their connection in the rule field
                if (holder.connection == null)
                    holder.connection = ((PFRuleViewHolder) holder).rule;
                mOnChangeStateItem.onConnectToSelect(holder.connection, holder.id);
            } else {
                if (getBaseAdapter() instanceof BaseGridAdapter)
                    ((BaseGridAdapter) getBaseAdapter()).setDuration(0);
                if (getBaseAdapter() instanceof TerminalsBaseAdapter)
                    ((TerminalsBaseAdapter) getBaseAdapter()).setDuration(0);
                clearChoices();
                editCheckedItem(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only grid adapters get the 300 ms duration here, unlike the tap path, which also sets it
        // on terminal adapters.
        if (getBaseAdapter() instanceof BaseGridAdapter)
            ((BaseGridAdapter) getBaseAdapter()).setDuration(300);
        // startSupportActionMode takes this fragment as its callback, so onCreateActionMode sets
        // isActionModeCreated; isFirstSelected marks this press as the one that opened the mode.
        if (!isActionModeCreated) {
            isFirstSelected = true;
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        AbsListView listView = (AbsListView) parent;
        // Flips the checked state of the pressed item.
        listView.setItemChecked(position, !listView.isItemChecked(position));
        // The mode ends only when this toggle left nothing checked and the press did not just open
        // it. For example, long-pressing the one checked item unchecks it and ends selection,
        // while the opening press keeps the mode and then clears isFirstSelected.
        if (listView.getCheckedItemIds().length == 0 && !isFirstSelected) {
            mActionMode.finish();
        } else {
            mActionMode.invalidate();
            isFirstSelected = false;
        }
        return true;
    }

    protected abstract void clearChoices();

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        isActionModeCreated = true;
        // Rows are redrawn now that selection is active.
        getBaseAdapter().notifyDataSetChanged();

        mode.getMenuInflater().inflate(getMenuId(), menu);

        ColorSchemeManager colorSchemeManager = new ColorSchemeManager(getActivity());
        colorSchemeManager.changeColorScheme(ColorSchemeManager.Scheme.Selection);

        if(isFloatingActionButtonEnabled) {
                mFloatingActionsMenu.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The expand button's visibility is saved when the fade ends, so
                        // onDestroyActionMode restores it instead of forcing it visible.
                        mFloationActionButtonVisibility = mFloatingActionButton.getVisibility();
                        mFloatingActionButton.setVisibility(View.GONE);
                        mFloatingActionsMenu.setVisibility(View.GONE);
                    }
                });

                mFloatingActionButton.animate().alpha(0).setDuration(300);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        long[] checkedItems = getCheckedItemIds();
        // The title is the number of checked items, and the edit group shows only when exactly one
        // is checked; for example, 2 checked items give the title "2" and hide edit.
        int size = checkedItems.length;
        mode.setTitle(Integer.toString(size));
        menu.setGroupVisible(R.id.edit_menu, size == 1);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete and edit act on the checked items, then clear choices and end the mode; any other
        // item returns false, leaving it unhandled here.
        switch (item.getItemId()) {
            case R.id.delete:
                deleteCheckedItems();
                break;
            case R.id.edit:
                editCheckedItem();
                break;
            default:
                return false;
        }
        clearChoices();
        mode.finish();
        return true;
    }

    /**
     * Visibility of the expand button captured when the action mode hid it; it holds 0, which is
     * View.VISIBLE, until first set.
     */
    int mFloationActionButtonVisibility;

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes onCreateActionMode: clears the flag and the choices, redraws rows, retrieves the
        // last color scheme and fades the floating buttons back in.
        isActionModeCreated = false;
        clearChoices();
        getBaseAdapter().notifyDataSetChanged();
        ColorSchemeManager colorSchemeManager = new ColorSchemeManager(getActivity());
        colorSchemeManager.retrieveLastScheme();
        if(isFloatingActionButtonEnabled) {
            mFloatingActionsMenu.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The views become visible as the fade-in starts, so the alpha change from 0
                    // to 1 can be seen.
                    mFloatingActionsMenu.setVisibility(View.VISIBLE);
                    mFloatingActionButton.setVisibility(mFloationActionButtonVisibility);
                }
            });

            mFloatingActionButton.animate().alpha(1).setDuration(300);
        }
    }

    /**
     * Returns true only when it collapsed an expanded menu, so the caller knows the event was
     * used.
     */
    public boolean closeFloatingActionsMenu() {
        if (mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.collapse();
            return true;
        }
        return false;
    }


    /**
     * Does nothing when no action mode is active.
     */
    public void finishActionMode() {
        if (isActionModeCreated)
            mActionMode.finish();
    }

    public abstract int getMenuId();

    protected abstract long[] getCheckedItemIds();

    /**
     * Adds a mini white button with a green pressed color and the given title and icon. Nothing is
     * added while the fragment has no activity, because the button needs the activity and its
     * resources. A click runs the listener and then collapses the menu.
     */
    protected void addFloatingButtonToMenu(int title, int iconRes, final OnFloatingBtnClickListener listener) {
        if (getActivity() != null) {
            FloatingActionButton fab = new FloatingActionButton(getActivity());
            fab.setIconDrawable(getResources().getDrawable(iconRes));
            fab.setStrokeVisible(true);
            fab.setSize(FloatingActionButton.SIZE_MINI);
            fab.setColorNormal(getResources().getColor(R.color.white));
            fab.setColorPressed(getResources().getColor(R.color.green));
            fab.setTitle(getActivity().getResources().getString(title));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                    mFloatingActionsMenu.collapse();
                }
            });
            mFloatingActionsMenu.addButton(fab);
        }
    }

    protected void setVisibleFloatingButtonMenu(int visibility) {
        mFloatingActionsMenu.setVisibility(visibility);
    }


    protected void setVisibleFloatingActionButton(int visibility) {
        mFloatingActionButton.setVisibility(visibility);
    }

    public void setmOnCreateNewObjectListener(OnCreateNewObjectListener listener) {
        mOnCreateNewObjectListener = listener;
    }


    /**
     * Shared handler for the dimming overlay and the toolbar overlay: any tap on either collapses
     * the menu.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFloatingActionsMenu.collapse();
        }
    };

    @Override
    public BaseAdapter getBaseAdapter() {
        return mAdapter;
    }

    /**
     * Creation callbacks, one per kind of object a floating button can create, import or generate.
     */
    public interface OnCreateNewObjectListener {
        void onHostCreate();

        void onGroupCreate();

        void onIdentityCreate();

        void onSnippetCreate();

        void onPFRuleCreate();

        void onSshKeyImport();

        void onSshKeyPaste();

        void onSshKeyGenerate();
    }

    public interface OnFloatingBtnClickListener {
        void onClick();
    }
}
