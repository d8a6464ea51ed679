/*
 * Hosts a list and a grid view over the same base adapter inside a ViewFlipper and shows one of
 * them at a time, chosen by an IModeAdapter.ViewMode. onCreateView inflates both views into the
 * parent's content frame. It wires multi-choice selection, click and long-click handling on both
 * views to this fragment, then picks the starting child from the adapter's mode. Selection queries
 * and clearing act on whichever child is displayed. The empty-view text switches between a main
 * string resource and a search-mode string resource.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.TerminalsBaseAdapter;
import com.server.auditor.ssh.client.interfaces.IModeAdapter;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersGridView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint({"NewApi", "ValidFragment"})
public abstract class SwitchListFragment extends BaseFloatingButtonFragment {

    // String resources for the empty views; the alternate one is used in search mode, and both can
    // be replaced through setEmptyViewTextId before the text is applied.
    private int mEmptyTextMainId = R.string.no_connections;
    private int mEmptyTextAltId = R.string.no_search_results;
    // Last requested search mode, kept so onCreateView can apply it when setEmptyText ran before
    // the views existed.
    private boolean mLazyEmptyTextMode = false;

    protected StateFragmentNavigation mFragmentState;

    protected ViewFlipper mViewFlipper;
    private StickyGridHeadersGridView mGridView;
    private StickyListHeadersListView mListView;
    private TextView mListEmptyView;
    private TextView mGridEmptyView;

    protected SwitchListFragment(StateFragmentNavigation fragmentState) {
        mFragmentState = fragmentState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        assert root != null;
        // The switch layout is inflated into the frame found in the parent's root view, and that
        // parent root, not this inner view, is what gets returned.
        View view = inflater.inflate(R.layout.in_switch_list_layout, (FrameLayout) root.findViewById(R.id.fragment_content_frame));

        // Both views must exist before initSelectionFeature, which sets scroll listeners on them.
        initGrid(view);
        initList(view);
        initSelectionFeature();

        initViewFlipper(view);

        // Re-applies the stored mode, because earlier setEmptyText calls skipped the views that
        // were not yet created.
        setEmptyText(mLazyEmptyTextMode);

        return root;
    }

    // Only for a TerminalsBaseAdapter: one shared scroll listener sets a 300 ms item duration when
    // scrolling stops and 0 while scrolling, for both views.
    private void initSelectionFeature() {
        if (getBaseAdapter() instanceof TerminalsBaseAdapter) {
            final TerminalsBaseAdapter baseAdapter = (TerminalsBaseAdapter) getBaseAdapter();
            AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // animate items only while the list is at rest
                    if (scrollState == SCROLL_STATE_IDLE) {
                        baseAdapter.setDuration(300L);
                    } else {
                        baseAdapter.setDuration(0L);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {

                }
            };

            mGridView.setOnScrollListener(onScrollListener);
            mListView.setOnScrollListener(onScrollListener);
        }
    }

    public void show(IModeAdapter.ViewMode viewMode)  {
        // The mode's ordinal is used directly as the child index, so the enum order must match the
        // layout's child order; nothing happens when the flipper is not created yet or the mode is
        // already shown.
        if (mViewFlipper != null && mViewFlipper.getDisplayedChild() != viewMode.ordinal()) {
            // The adapter is invalidated before the switch so the incoming view rebuilds its
            // cells.
            resizeGridCellFix();
            mViewFlipper.setDisplayedChild(viewMode.ordinal());
        }
    }

    @Override
    public void startRefreshing() {
    }

    @Override
    public void stopRefreshing() {
    }

    @Override
    protected void clearChoices() {
        // Stays null when the flipper is missing, which turns the method into a no-op.
        AbsListView abstractView = null;
        if (mViewFlipper != null && mViewFlipper.getCurrentView() instanceof ViewGroup) {
            // the list is the flipper's first child, the grid the second
            if (mViewFlipper.getDisplayedChild() == 0) {
                abstractView = mListView.getWrappedList();
            } else {
                abstractView = mGridView;
            }
        }

        if (abstractView != null) {
            abstractView.clearChoices();
            // Besides clearChoices, each position up to the adapter count is unchecked explicitly,
            // and the adapter is then notified so the rows redraw unchecked.
            for (int i = 0; i < getBaseAdapter().getCount(); i++) {
                abstractView.setItemChecked(i, false);
            }
            getBaseAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected long[] getCheckedItemIds() {
        // Returns null, not an empty array, when the flipper isn't ready; otherwise the ids come
        // only from the displayed view.
        long[] ids = null;
        if (mViewFlipper != null && mViewFlipper.getCurrentView() instanceof ViewGroup) {
            if (mViewFlipper.getDisplayedChild() == 0) {
                ids = mListView.getWrappedList().getCheckedItemIds();
            } else {
                ids = mGridView.getCheckedItemIds();
            }
        }

        return ids;
    }

    @Override
    public void setEmptyViewTextId(int mainTextId, int affixTextId) {
        mEmptyTextMainId = mainTextId;
        mEmptyTextAltId = affixTextId;
    }

    @Override
    public void setEmptyText(boolean isSearchMode) {
        // The mode is recorded even when the views are absent, and both views get the same string.
        mLazyEmptyTextMode = isSearchMode;
        if (mListEmptyView != null) {
            if (mLazyEmptyTextMode) {
                mListEmptyView.setText(mEmptyTextAltId);
                mGridEmptyView.setText(mEmptyTextAltId);
            } else {
                mListEmptyView.setText(mEmptyTextMainId);
                mGridEmptyView.setText(mEmptyTextMainId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mGridView != null) {
            // The column count is re-read from resources, whose value can depend on the new
            // configuration.
            mGridView.setNumColumns(getResources().getInteger(R.integer.grid_column_count_hosts));
        }
        super.onConfigurationChanged(newConfig);
    }

    private void resizeGridCellFix() {
        if (getBaseAdapter() != null) {
            getBaseAdapter().notifyDataSetInvalidated();
        }
    }

    private void initViewFlipper(View root) {
        mViewFlipper = (ViewFlipper) root.findViewById(R.id.flipper);
        if (getBaseAdapter() instanceof IModeAdapter) {
            // Starts on the child matching the adapter's current mode; other adapters keep the
            // layout's default child.
            mViewFlipper.setDisplayedChild(((IModeAdapter) getBaseAdapter()).getMode().ordinal());
        }

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        mViewFlipper.setAnimation(slideIn);
        mViewFlipper.setInAnimation(slideIn);
    }

    private void initList(View view) {
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list);

        mListView.setDrawingListUnderStickyHeader(false);
        mListView.setAreHeadersSticky(true);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
        // A zero color hint makes the list's scroll cache color transparent.
        mListView.getWrappedList().setCacheColorHint(0x00000000);
        mListView.setAreHeadersSticky(false);
        if (getBaseAdapter() != null) {
            // The base adapter must also implement StickyListHeadersAdapter, or this cast throws
            // ClassCastException.
            mListView.setAdapter((StickyListHeadersAdapter) getBaseAdapter());
        }

        mListEmptyView = (TextView) view.findViewById(R.id.list_item_empty);
        mListView.setEmptyView(mListEmptyView);
    }

    private void initGrid(View view) {
        mGridView = (StickyGridHeadersGridView) view.findViewById(R.id.grid);
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setAreHeadersSticky(false);
        mGridView.setOnItemClickListener(this);
        if (getBaseAdapter() != null) {
            mGridView.setAdapter(getBaseAdapter());
        }

        mGridEmptyView = (TextView) view.findViewById(R.id.grid_item_empty);
        mGridView.setEmptyView(mGridEmptyView);
    }
}
