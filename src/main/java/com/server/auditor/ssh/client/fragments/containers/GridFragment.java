/*
 * Fills the base fragment's container with a sticky-header grid in multiple-choice mode and sends
 * its clicks and long presses to the base selection logic. The grid sits in a swipe-to-refresh
 * layout that starts a full sync, and onStart enables swiping only while pro mode is active. An
 * empty view shows either the normal text or the search text. The last mode chosen is kept, so it
 * still applies if it was set before the view existed.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.BaseGridAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersGridView;

public abstract class GridFragment extends BaseFloatingButtonFragment {

    protected StickyGridHeadersGridView mGridView;
    private TextView mTextEmptyView;
    private MultiSwipeRefreshLayout mSwipeRefreshLayoutGridView;
    private int mEmptyText = R.string.no_elements;
    private int mEmptyTextAlt = R.string.no_search_elements;
    /**
     * Last value passed to setEmptyText, applied again in onCreateView in case it was set before
     * the empty view existed.
     */
    private boolean mLazyEmptyTextMode = false;

    @Override
    public void onStart() {
        super.onStart();
        // Null before the view exists or after disableSwipeToRefresh, and then nothing changes.
        if(mSwipeRefreshLayoutGridView != null){
            if (!ServerAuditorStorage.getInstance().isProModeActive()){
                mSwipeRefreshLayoutGridView.setEnabled(false);
            }
            else {
                mSwipeRefreshLayoutGridView.setEnabled(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        assert parentView != null;
        // Inflated into the base layout's container_for_list and attached there, so the method
        // returns the base view that holds the grid.
        View baseView = inflater.inflate(R.layout.stickygrid_layout,
                (FrameLayout) parentView.findViewById(R.id.container_for_list));
        mGridView = (StickyGridHeadersGridView) baseView.findViewById(R.id.stickyGrid);
        mTextEmptyView = (TextView) baseView.findViewById(R.id.text_empty);
        // Multiple choice makes the grid track checked items, which getCheckedItemIds and
        // clearChoices read.
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mGridView.setOnItemLongClickListener(this);
        mGridView.setAreHeadersSticky(false);
        mGridView.setOnItemClickListener(this);
        // The adapter is attached only if setBaseAdapter ran before the view was created;
        // initSelectionFeature also depends on it.
        if (getBaseAdapter() != null)
            mGridView.setAdapter(getBaseAdapter());
        mGridView.setEmptyView(mTextEmptyView);
        initSelectionFeature();
        setEmptyText(mLazyEmptyTextMode);

        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in);
        baseView.setAnimation(anim);

        mSwipeRefreshLayoutGridView = (MultiSwipeRefreshLayout) baseView.findViewById(R.id.grid_swipe_refresh_layout);
        mSwipeRefreshLayoutGridView.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3);
        mSwipeRefreshLayoutGridView.setSwipeableChildren(R.id.stickyGrid);
        mSwipeRefreshLayoutGridView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down starts a full sync; only stopRefreshing turns the spinner off.
                SAFactory.getInstance().getSyncServiceHelper().startFullSync();
            }
        });

        return parentView;
    }

    /**
     * Clears the swipeable children and drops the reference, so onStart, startRefreshing and
     * stopRefreshing then leave the layout alone.
     */
    protected void disableSwipeToRefresh(){
        if(mSwipeRefreshLayoutGridView != null){
            mSwipeRefreshLayoutGridView.setSwipeableChildren(0);
            mSwipeRefreshLayoutGridView = null;
        }
    }


    private void initSelectionFeature() {
        if (getBaseAdapter() instanceof BaseGridAdapter) {
            final BaseGridAdapter baseAdapter = (BaseGridAdapter) getBaseAdapter();
            mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Grid adapter animations stop while the grid scrolls and return to 300 ms
                    // once it is idle.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        baseAdapter.setDuration(300);
                    } else {
                        baseAdapter.setDuration(0);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private int getEmptyTextId() {
        return mEmptyText;
    }

    private int getEmptyTextSearchId() {
        return mEmptyTextAlt;
    }

    @Override
    public void setEmptyViewTextId(int textId, int textSearchId) {
        // Zero keeps the current text, so either id can be changed on its own.
        if (textId != 0)
            mEmptyText = textId;
        if (textSearchId != 0)
            mEmptyTextAlt = textSearchId;
    }


    @Override
    public void startRefreshing() {
        if (mSwipeRefreshLayoutGridView != null)
            mSwipeRefreshLayoutGridView.setRefreshing(true);
    }

    @Override
    public void stopRefreshing() {
        if (mSwipeRefreshLayoutGridView != null)
            mSwipeRefreshLayoutGridView.setRefreshing(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The column count is read again from resources, where it can differ by configuration.
        if (mGridView != null)
            mGridView.setNumColumns(getResources().getInteger(R.integer.num_columns));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setEmptyText(boolean isSearchEmpty) {
        this.mLazyEmptyTextMode = isSearchEmpty;
        if (mTextEmptyView != null) {
            if (mLazyEmptyTextMode)
                mTextEmptyView.setText(getEmptyTextSearchId());
            else
                mTextEmptyView.setText(getEmptyTextId());
        }
    }

    @Override
    protected void clearChoices() {
        if (mGridView != null) {
            mGridView.clearChoices();
            // Beyond clearChoices, each position from 0 to count minus 1 is also set unchecked
            // before the rows redraw.
            for (int i = 0; i < getBaseAdapter().getCount(); i++) {
                mGridView.setItemChecked(i, false);
            }
            getBaseAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected long[] getCheckedItemIds() {
        // Returns null until the grid view has been created.
        return mGridView != null ? mGridView.getCheckedItemIds() : null;
    }

}
