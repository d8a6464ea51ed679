/*
 * Shows a full-screen, untitled dialog with three swipeable help pages (keyboard, gestures, panel)
 * in a ViewPager with a line indicator. The pager is sized as a fraction of the screen width and
 * height passed in. The fractions come from dimension resources chosen by orientation, and the
 * frame background follows the terminal style preference. The indicator forwards page changes
 * here, and the touch handler reads the recorded page to close the dialog on a leftward drag on
 * the last page. Each page gets this fragment as its close-button listener, and dismissal is
 * passed on to an optional listener.
 */
package com.server.auditor.ssh.client.help;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.viewpagerindicator.LinePageIndicator;

public class TerminalHelpDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, IOnCloseBtnClickListener {

    private ViewPager mTerminalHelpViewPager;
    private LinePageIndicator mLinePageIndicator;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Must agree with the adapter's cases 0 to 2. The touch handler treats sPageCount - 1 as the
     * last page.
     */
    private static final int sPageCount = 3;
    /**
     * Written only by onPageSelected and read by TouchHandler. It starts at 0, the first page.
     */
    int mPageSelected = 0;

    /**
     * Both sizes stay 0 when the no-argument constructor is used and no state was saved.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    /**
     * The framework recreates fragments through this constructor.
     */
    public TerminalHelpDialogFragment() {
    }

    /**
     * Screen sizes are kept in fields and saved with the instance state, so a fragment recreated
     * through the no-argument constructor restores them in onCreate.
     */
    public TerminalHelpDialogFragment(int screenHeight, int screenWidth) {
        mScreenHeight = screenHeight;
        mScreenWidth = screenWidth;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key falls back to the value the field already holds.
            mScreenHeight = savedInstanceState.getInt("screen_height", mScreenHeight);
            mScreenWidth = savedInstanceState.getInt("screen_width", mScreenWidth);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("screen_height", mScreenHeight);
        outState.putInt("screen_width", mScreenWidth);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal_help_dialog, container);
        View view_frame = view.findViewById(R.id.frame);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to "Material Light" when unset. Any other value gets the dark frame.
        String theme = sharedPreferences.getString("terminal_style_setting", "Material Light");

        if (theme.equals("Material Light")) {
            view_frame.setBackgroundResource(R.drawable.help_frame_light);
        } else {
            view_frame.setBackgroundResource(R.drawable.help_frame_dark);
        }

        // requestFeature must run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so only the frame's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;

        mTerminalHelpViewPager = (ViewPager) view.findViewById(R.id.fragment_terminal_help_dialog_view_pager);
        mLinePageIndicator = (LinePageIndicator) view.findViewById(R.id.fragment_terminal_help_dialog_line_page_indicator);

        // Reused for both lookups, since each getValue call overwrites it.
        TypedValue outValue = new TypedValue();

        // Size ratios differ between portrait and landscape
        int ratioWidth = R.dimen.width_percent_portrait;
        int ratioHeight = R.dimen.height_percent_portrait;
        // Landscape is detected only by comparing the sizes passed to the constructor, which a
        // fragment recreated through the no-argument constructor restores in onCreate.
        if (mScreenWidth > mScreenHeight) {
            ratioWidth = R.dimen.width_percent_landscape;
            ratioHeight = R.dimen.height_percent_landscape;
        }

        // Reads the resource as a float fraction of the screen size.
        getActivity().getResources().getValue(ratioWidth, outValue, true);
        float widthPercent = outValue.getFloat();

        getActivity().getResources().getValue(ratioHeight, outValue, true);
        float heightPercent = outValue.getFloat();

        // Sizes are in pixels and the cast truncates. For example, width 1080 with a fraction of
        // 0.9 gives 972.
        mTerminalHelpViewPager.setLayoutParams(new LinearLayout.LayoutParams((int) (mScreenWidth * widthPercent), (int) (mScreenHeight * heightPercent)));

        // The child fragment manager ties the pages to this fragment. Passing this makes a page's
        // close button call onCloseBtnClicked.
        mTerminalHelpViewPager.setAdapter(new HelpViewPagerFragmentAdapter(getChildFragmentManager(), this));

        mLinePageIndicator.setViewPager(mTerminalHelpViewPager);
        // The indicator takes the pager's page-change listener for itself, so page changes reach
        // this fragment through it.
        mLinePageIndicator.setOnPageChangeListener(this);

        mTerminalHelpViewPager.setOnTouchListener(new TouchHandler());

        return view;
    }

    @Override
    public void onCloseBtnClicked() {
        // Dismissing also runs onDismiss, which notifies the optional listener.
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional and is set only through setOnDismissListener.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    // Dismisses the dialog when swiping further left on the last page
    class TouchHandler implements View.OnTouchListener {

        /**
         * 0 means no start position has been recorded. A start exactly at x 0 is re-recorded on
         * the next move.
         */
        private float mPosX = 0;

        public boolean onTouch(View v, MotionEvent event) {
            // Only the last page reacts. Elsewhere the stored start is cleared.
            if (mPageSelected == sPageCount - 1) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first move of a drag records where it began.
                    if (mPosX == 0) {
                        mPosX = event.getX();
                    }
                    // Distance is in pixels, leftward positive. For example, a start of 500 and a
                    // current x of 390 gives 110, which is over 100, so the dialog closes.
                    if ((mPosX - event.getX()) > 100) {
                        Logger.d("onTouch", "event.getx() " + event.getX());
                        Logger.d("onTouch", "mPosX " + mPosX);
                        // Reset before dismissing so no stale start survives.
                        mPosX = 0;
                        getDialog().dismiss();
                        // Consumes the event so the pager does not also scroll.
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPosX = 0;
                    // Clears the start at the end of the gesture and leaves the event to the
                    // pager.
                    return false;
                }
            } else {
                mPosX = 0;
            }
            // Returning false lets the pager keep handling swipes.
            return false;
        }
    }

    private class HelpViewPagerFragmentAdapter extends FragmentPagerAdapter {
        private IOnCloseBtnClickListener mListener;

        public HelpViewPagerFragmentAdapter(FragmentManager fm, IOnCloseBtnClickListener listener) {
            super(fm);
            mListener = listener;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = HelpFragment.newInstance(R.layout.help_page_keyboard, mListener);
                    break;
                case 1:
                    fragment = HelpFragment.newInstance(R.layout.help_page_gestures, mListener);
                    break;
                case 2:
                    fragment = HelpFragment.newInstance(R.layout.help_page_panel, mListener);
                    break;

                // With getCount returning 3 this branch is not reached. It repeats the keyboard
                // page.
                default:
                    fragment = HelpFragment.newInstance(R.layout.help_page_keyboard, mListener);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return sPageCount;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the index the touch handler compares with the last page.
        mPageSelected = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Must be set before the dialog is dismissed to receive the callback.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }
}
