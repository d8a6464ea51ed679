/*
 * Manages a two-page pager layered over the terminal, where page 0 is an EmptyFragment carrying a
 * drag handle and page 1 is the supplied hidden fragment. The constructor reads the terminal style
 * preference, then wires the pager, the floating open button and a page-change listener.
 * enableImageButtonOpenHiddenFragment forwards touches on the floating button into the pager, so a
 * drag slides page 1 in. The listener then shows or hides the action bar and shifts the handle.
 * The handle is a static view set by EmptyFragment.onCreateView, and positions computed before it
 * exists wait in mLazyLayoutParams.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.adapters.ScreenSlidePagerAdapter;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.fragments.sftp.SftpFragment;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which should manage hidden fragment in Terminal
 */
public class HiddenFragmentManager {

    private static final String LOG_TAG = "HidenViewPagerManager";

    /**
     * Height in dp, turned into pixels with mDensity and added to the action bar height, e.g.
     * density 2.0 gives 48 * 2.0 = 96 px.
     */
    private static final int TABS_HEIGHT = 48;

    /**
     * Button which opens hidden fragment
     */
    ImageButton mImageButtonOpenHiddenFragment;

    /**
     * Button inside hidden fragment to redirect swipe action from child fragment to parent
     */
    static View mImageButtonOpenHiddenFragmentPage;

    /**
     * Pager holding the empty page at index 0 and the hidden fragment at index 1; index 0 is
     * treated as the closed state everywhere below.
     */
    ScrollableViewPager mHiddenFragmentViewPager;

    /**
     * Static, so it is shared by every manager and every EmptyFragment; it holds a handle position
     * computed before the handle view was inflated, and onCreateView applies it.
     */
    static RelativeLayout.LayoutParams mLazyLayoutParams;

    Context mContext;

    Fragment mHiddenFragment;

    /**
     * Screen density factor used to turn dp offsets (48, 114) into pixel margins.
     */
    float mDensity;

    /**
     * Set true by onPageScrolled and reset on ACTION_DOWN in the button's touch listener; if it is
     * still false at ACTION_UP, the touch was a tap with no drag.
     */
    boolean isSelected = false;

    /**
     * "Material Light" selects the light drawables; any other value selects the dark ones.
     */
    private String mTerminalStyle;

    //false if action bar is not shown
    boolean mIsActionBarShown = false;


    public Fragment getHiddenFragment() {
        return mHiddenFragment;
    }

    public HiddenFragmentManager (Context context, Fragment hiddenFragment, float density) {
        this.mContext = context;
        this.mHiddenFragment = hiddenFragment;
        this.mDensity = density;
        // Falls back to "Material Light" when the preference has never been stored.
        this.mTerminalStyle = PreferenceManager.getDefaultSharedPreferences(mContext).
                getString("terminal_style_setting", "Material Light");

        // mContext must be an SshBaseFragmentActivity whose layout has view_pager_page,
        // hiddenpager and btnOpenHideFragment, because initHiddenViewPager casts it and looks
        // these ids up.
        initHiddenLayouts(hiddenFragment);


    }

    private void initHiddenLayouts(Fragment hiddenFragment) {
        initHiddenViewPager(hiddenFragment);
    }

    private void initHiddenViewPager(Fragment hiddenFragment) {
        final SshBaseFragmentActivity activity = (SshBaseFragmentActivity) mContext;
        List<Fragment> fragments = new ArrayList<Fragment>();

        final View page = activity.findViewById(R.id.view_pager_page);

        // The order matters: the empty page must be first so the pager starts closed, and the
        // hidden fragment second so that onPageSelected and onBackPressed can treat position 0 as
        // closed.
        fragments.add(new EmptyFragment(mTerminalStyle));
        fragments.add(hiddenFragment);

        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(activity.getSupportFragmentManager());
        adapter.setFragmentList(fragments);

        mHiddenFragmentViewPager = (ScrollableViewPager) activity.findViewById(R.id.hiddenpager);
        mHiddenFragmentViewPager.setAdapter(adapter);
        mHiddenFragmentViewPager.setCurrentItem(0);
        // Puts the terminal page above the pager so the pager stays hidden until the floating
        // button is touched.
        page.bringToFront();

        //init button which call hidden fragment
        mImageButtonOpenHiddenFragment = (ImageButton)activity.findViewById(R.id.btnOpenHideFragment);
        if (mTerminalStyle.equals("Material Light")) {
            mImageButtonOpenHiddenFragment.setBackgroundResource(R.drawable.floating_button_style_light);
        } else {
            mImageButtonOpenHiddenFragment.setBackgroundResource(R.drawable.floating_button_style);
        }
        mHiddenFragmentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected position so that onPageScrollStateChanged knows which
            // page the pager settled on once it goes idle.
            private int mPageSelected = 0;

            @Override
            public void onPageSelected(int position) {
                ActionBar actionBar = activity.getSupportActionBar();

                mPageSelected = position;

                // Position 0 means closing: the action bar is hidden and the handle is moved down
                // again.
                if(position == 0) {
                    actionBar.hide();

                    mIsActionBarShown = false;

                    // The extra keyboard panel is hidden only on phones; on tablets it is left as
                    // it is.
                    if (!mContext.getResources().getBoolean(R.bool.is_tablet)) {
                        activity.findViewById(R.id.more_keyboard_panel).setVisibility(View.GONE);
                    }

                    mHiddenFragmentViewPager.enableScroll();

                    RelativeLayout.LayoutParams hidePageLayoutParams = (RelativeLayout.LayoutParams)
                            mImageButtonOpenHiddenFragmentPage.getLayoutParams();

                    // Adds back exactly what the page-1 branch subtracts, e.g. topMargin 100 with
                    // a 112 px bar at density 2 gives 100 + 112 + 96 = 308; both branches must use
                    // the same amount or the handle drifts after each open/close cycle.
                    hidePageLayoutParams.topMargin = (int) (hidePageLayoutParams.topMargin
                            + (getActionBarHeight(mContext) + TABS_HEIGHT * mDensity));
                    hidePageLayoutParams.bottomMargin = hidePageLayoutParams.topMargin;

                    mImageButtonOpenHiddenFragmentPage.setLayoutParams(hidePageLayoutParams);

                } else {
                    // Opening: shows the action bar with the terminal title and up navigation, and
                    // marks it shown so setLayoutParamsForDragToggleBtn stops moving the button.
                    actionBar.setTitle(mContext.getResources().getString(R.string.title_activity_ssh_terminal));
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.show();

                    mIsActionBarShown = true;

                    if (!mContext.getResources().getBoolean(R.bool.is_tablet)) {
                        activity.findViewById(R.id.more_keyboard_panel).setVisibility(View.VISIBLE);
                    }

                    // Moves the handle up by the action bar height plus the tab height, the same
                    // amount the close branch adds back.
                    RelativeLayout.LayoutParams hidePageLayoutParams = (RelativeLayout.LayoutParams)
                            mImageButtonOpenHiddenFragmentPage.getLayoutParams();

                    hidePageLayoutParams.topMargin = (int) (hidePageLayoutParams.topMargin
                            - (getActionBarHeight(mContext) + TABS_HEIGHT * mDensity));
                    hidePageLayoutParams.bottomMargin = hidePageLayoutParams.topMargin;
                    mImageButtonOpenHiddenFragmentPage.setLayoutParams(hidePageLayoutParams);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll callback marks that a drag happened and hides the soft keyboard, so
                // the keyboard cannot stay over the sliding page.
                isSelected = true;
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mHiddenFragmentViewPager.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settled on page 0: logs a close, puts the terminal page back on top, shows the
                // floating button and hides the handle.
                if(mPageSelected == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    EasyTracker.getTracker().sendEvent(LOG_TAG, "HiddenFragment", "Close", 0L);
                    page.bringToFront();
                    mImageButtonOpenHiddenFragment.setVisibility(View.VISIBLE);
                    mImageButtonOpenHiddenFragmentPage.setVisibility(View.INVISIBLE);
                    mHiddenFragmentViewPager.enableScroll();
                } else if (mPageSelected == 1 && state == ViewPager.SCROLL_STATE_IDLE){
                    EasyTracker.getTracker().sendEvent(LOG_TAG, "HiddenFragment", "Open", 0L);
                    // The connection and pager are handed over only when the host is an
                    // SshTerminalActivity; the cast requires the hidden fragment to be an
                    // SftpFragment.
                    if(mContext instanceof SshTerminalActivity) {
                        SshTerminalActivity terminalActivity = (SshTerminalActivity) mContext;

                        ((SftpFragment)mHiddenFragment).setCurrentConnection(terminalActivity.getCurrentConnection());
                        ((SftpFragment) mHiddenFragment).setHiddenFragmentViewPager(mHiddenFragmentViewPager);
                    }
                }
            }
        });
    }

    /*
    Set in trough fragment by left side state open fragment page
     */
    public void enableImageButtonOpenHiddenFragment() {

        // Installs the touch listener that lets a drag starting on the floating button move the
        // pager underneath it.
        final View page = ((Activity)mContext).findViewById(R.id.view_pager_page);
        mImageButtonOpenHiddenFragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Raises the pager and shows the handle before forwarding the event, so the pager
                // receives the whole gesture from ACTION_DOWN on.
                mImageButtonOpenHiddenFragmentPage.setVisibility(View.VISIBLE);
                mHiddenFragmentViewPager.bringToFront();

                mHiddenFragmentViewPager.dispatchTouchEvent(motionEvent);

                // A tap (DOWN then UP with no onPageScrolled in between) restores the closed
                // layout, just as settling on page 0 does.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isSelected = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(!isSelected) {
                        page.bringToFront();
                        mImageButtonOpenHiddenFragment.setVisibility(View.VISIBLE);
                        mImageButtonOpenHiddenFragmentPage.setVisibility(View.INVISIBLE);
                        mHiddenFragmentViewPager.enableScroll();
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }


    /**
     * Resolves the platform actionBarSize attribute first, then the app's own actionBarSize
     * attribute if that gave 0, and converts the result to pixels; returns 0 when neither
     * resolves.
     */
    final int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        if (actionBarHeight == 0)
        {
            if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
            }
        }

        return actionBarHeight;
    }

    public void initHiddenFragmentOpenBtn() {

        // The floating button is visible only while ServerAuditorStorage reports pro mode;
        // otherwise it is invisible but keeps its layout space.
        if (ServerAuditorStorage.getInstance().isProModeActive()) {
            mImageButtonOpenHiddenFragment.setVisibility(View.VISIBLE);
        } else {
            mImageButtonOpenHiddenFragment.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * This functions should be called when there is need to change position of toggle button
     * @param density - density of current device
     * @param verticalMargin - position of view when moving
     */
    public void setLayoutParamsForDragToggleBtn(float density, int verticalMargin) {

        //if actionBar is not shown than we need to update position of toggle button in health manner
        if (!mIsActionBarShown) {
            // The position is only updated while the action bar is hidden; when it is shown,
            // onPageSelected has already shifted the handle.
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mImageButtonOpenHiddenFragment.getLayoutParams();

            // Example: verticalMargin 500 at density 2 gives 500 - 228 = 272 px; bottomMargin
            // mirrors topMargin.
            layoutParams.topMargin = verticalMargin - (int)(114 * density);
            layoutParams.bottomMargin = layoutParams.topMargin;
            mImageButtonOpenHiddenFragment.setLayoutParams(layoutParams);

            // Copies the margins into new params so the handle gets its own instance with
            // ALIGN_PARENT_RIGHT, leaving the button's params without that rule.
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(layoutParams);

            RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) rParams);
            rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // If EmptyFragment has not inflated the handle yet, the params are kept statically and
            // applied in its onCreateView.
            if (mImageButtonOpenHiddenFragmentPage != null) {
                mImageButtonOpenHiddenFragmentPage.setLayoutParams(rp2);
            } else {
                mLazyLayoutParams = rp2;
            }
        }
    }


    public void setVisibility(int visibility) {
        mImageButtonOpenHiddenFragment.setVisibility(visibility);
    }

    public boolean onBackPressed() {
        // If the hidden page is open, slides back to page 0 and consumes the back press; otherwise
        // returns false so the caller handles it.
        if(mHiddenFragmentViewPager != null && mHiddenFragmentViewPager.getCurrentItem() != 0) {
            mHiddenFragmentViewPager.setCurrentItem(0, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * empty fragment to place page button for opening hidden fragment
     */
   public static class EmptyFragment extends Fragment{

        /**
         * Null when the no-argument constructor was used, e.g. when the framework recreates the
         * fragment; onCreateView then falls back to "Material Light".
         */
        private String mTerminalStyle;

        public EmptyFragment() {

        }

        public EmptyFragment(String terminalStyle) {
            this.mTerminalStyle = terminalStyle;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // Inflated without a parent, so any layout params from the XML root are not applied.
            View view = (View) inflater.inflate(R.layout.swipe_page, null);

            // Writes the outer class's static field so the manager can reach the handle; the most
            // recently created EmptyFragment's handle is the one it uses.
            mImageButtonOpenHiddenFragmentPage = view.findViewById(R.id.open_hide_fragment_page);

            if (mTerminalStyle == null) {
                mTerminalStyle = "Material Light";
            }

            if (mTerminalStyle.equals("Material Light")) {
                mImageButtonOpenHiddenFragmentPage.setBackgroundResource(R.drawable.floating_button_style_hidded_fragment_page_ligh);
            } else {
                mImageButtonOpenHiddenFragmentPage.setBackgroundResource(R.drawable.floating_button_style);
            }

            // Applies a position stored by setLayoutParamsForDragToggleBtn before this view
            // existed.
            if (mLazyLayoutParams != null) {
                mImageButtonOpenHiddenFragmentPage.setLayoutParams(mLazyLayoutParams);
            }

            return view;
        }
    }

}
