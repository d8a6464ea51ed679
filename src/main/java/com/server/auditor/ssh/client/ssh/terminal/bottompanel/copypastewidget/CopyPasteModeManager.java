/*
 * Drives the bottom panel used while terminal text is selected. It finds five buttons inside a
 * given layout, switches between a copy set and a paste set, and applies colours, visibility and
 * bottom margin on request. Button taps turn into calls on a TerminalSelectionManager and an
 * OnCopyPasteModeListener, and both must be set through their setters before any tap. The copy
 * button and both search buttons first copy the selection into a buffer, then pass the listener
 * the int that copy returns along with the copied text.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.copypastewidget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenex.terminal.selective.TerminalSelectionManager;
import com.server.auditor.ssh.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class CopyPasteModeManager implements View.OnClickListener {

    private LinearLayout mRootLayout;
    private LinearLayout mCopyModeLayout;
    private LinearLayout mPasteModeLayout;

    private TextView mSelectAllBtn;
    private TextView mCopyBtn;
    private TextView mGoogleBtn;
    private TextView mServerfaultBtn;
    private TextView mPasteBtn;

    /**
     * Holds the five buttons so that listener setup and recolouring loop over them in one place.
     */
    private List<TextView> mBtnsList = new ArrayList<>();
    private TerminalSelectionManager mTerminalSelectionManager;
    private OnCopyPasteModeListener mOnCopyPasteModeListener;


    /**
     * The root layout must contain both sub-layouts and all five button ids; otherwise a lookup
     * returns null and initButtons fails when it sets listeners.
     */
    public CopyPasteModeManager(LinearLayout rootLayout) {
        mRootLayout = rootLayout;
        mCopyModeLayout = (LinearLayout) rootLayout.findViewById(R.id.copy_mode_layout);
        mPasteModeLayout = (LinearLayout) rootLayout.findViewById(R.id.paste_mode_layout);

        initButtons();
    }

    private void initButtons() {

        mCopyBtn = (TextView) mRootLayout.findViewById(R.id.copy_btn);
        mSelectAllBtn = (TextView) mRootLayout.findViewById(R.id.select_all_btn);
        mGoogleBtn = (TextView) mRootLayout.findViewById(R.id.google_find_this_error_btn);
        mServerfaultBtn = (TextView) mRootLayout.findViewById(R.id.search_on_serverfault_btn);
        mPasteBtn = (TextView) mRootLayout.findViewById(R.id.paste_btn);

        mBtnsList.add(mCopyBtn);
        mBtnsList.add(mPasteBtn);
        mBtnsList.add(mGoogleBtn);
        mBtnsList.add(mSelectAllBtn);
        mBtnsList.add(mServerfaultBtn);

        for (TextView btn : mBtnsList) {
            btn.setOnClickListener(this);
        }
    }

    /**
     * Required before select all, copy or either search button is tapped, because onClick uses it
     * without a null check.
     */
    public void setTerminalSelectionManager(TerminalSelectionManager terminalSelectionManager) {
        mTerminalSelectionManager = terminalSelectionManager;
    }

    public void setOnCopyPasteModeListener(OnCopyPasteModeListener onCopyPasteModeListener) {
        mOnCopyPasteModeListener = onCopyPasteModeListener;
    }


    /**
     * Sets the panel colour and gives every button the same background resource and text colour.
     */
    public void changeColorScheme(int background, int buttonBackground, int textColor) {
        mRootLayout.setBackgroundColor(background);

        for (TextView btn : mBtnsList) {
            btn.setBackgroundResource(buttonBackground);
            btn.setTextColor(textColor);
        }
    }

    /**
     * Exactly one sub-layout is shown: Copy shows the copy layout and hides the paste one, and
     * Paste does the reverse.
     */
    public void changeMode(MODE mode) {
        mCopyModeLayout.setVisibility(mode == MODE.Copy ? View.VISIBLE : View.GONE);
        mPasteModeLayout.setVisibility(mode == MODE.Paste ? View.VISIBLE : View.GONE);
    }

    public void changeVisibility(int visibility) {
        mRootLayout.setVisibility(visibility);
    }

    public void changeMarginsLayout(int marginBottom) {
        // The cast requires the panel to sit in a RelativeLayout; setting the params back applies
        // the new margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootLayout.getLayoutParams();
        layoutParams.bottomMargin = marginBottom;
        mRootLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Checked on every tap, select all included, so a missing listener throws
        // NullPointerException even for actions that do not use it.
        Validate.notNull(mOnCopyPasteModeListener);

        // Filled by copy for the three buttons that copy; paste and select all leave it empty.
        StringBuilder output = new StringBuilder();
        int resId;

        // Any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.select_all_btn:
                mTerminalSelectionManager.selectAll();
                break;
            case R.id.copy_btn:
                resId = mTerminalSelectionManager.copy(output);
                mOnCopyPasteModeListener.onCopy(resId, output.toString());
                break;
            case R.id.google_find_this_error_btn:
                resId = mTerminalSelectionManager.copy(output);
                mOnCopyPasteModeListener.onGoogleFind(resId, output.toString());
                break;
            case R.id.search_on_serverfault_btn:
                resId = mTerminalSelectionManager.copy(output);
                mOnCopyPasteModeListener.onServerFault(resId, output.toString());
                break;
            case R.id.paste_btn:
                mOnCopyPasteModeListener.onPaste();
                break;
        }

    }

    /*
     * Modes of the copy and paste panel
     * */
    public enum MODE {
        Copy, Paste
    }
}
