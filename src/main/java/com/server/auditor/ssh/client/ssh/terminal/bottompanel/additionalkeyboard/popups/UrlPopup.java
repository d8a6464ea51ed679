/*
 * Shows a one-column popup list of URLs near a touch point and reports the tapped position through
 * OnUrlClickListener. The constructor sizes the window from the longest URL, the URL count and the
 * display width, then fills the grid through UrlAdapter. showWindow places the window using a
 * touch event.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;

import java.util.ArrayList;

/*
 * Popup implementation list of urls
 * */


public class UrlPopup extends AdditionalPopupWindowAbs {

    /**
     * Stays null until setOnUrlClickListener is called; UrlAdapter checks for null before calling
     * it.
     */
    OnUrlClickListener mOnUrlClickListener;


    public UrlPopup(Context context, ArrayList<String> urls) {

        super(context);


        mArrayListKeys = urls;

        // Reads the first URL, so an empty list throws IndexOutOfBoundsException here; the loop
        // then keeps the longest length, so lengths 12, 40 and 25 give 40.
        int urlMaxlength = mArrayListKeys.get(0).length();
        for (String url : urls) {
            urlMaxlength = urlMaxlength < url.length() ? url.length() : urlMaxlength;
        }

        //every character takes approximately 9dp
        int fullWidth = (int) (9 * mDensityScreen * (urlMaxlength));

        //every key takes approximately 38dp, plus one extra row

        int fullheight = (int) (38 * mDensityScreen * (urls.size() + 1));


        // The context must be an SshTerminalActivity or this cast throws ClassCastException; the
        // activity's display supplies the screen width used as the cap.
        SshTerminalActivity terminalActivity = (SshTerminalActivity) mContext;
        Display display = terminalActivity.getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // 40 characters at density 2.0 give 720 px, which a 1080 px display leaves unchanged and a
        // narrower one cuts to its own width.
        int resWidth = fullWidth > screenWidth ? screenWidth : fullWidth;

        // Height is one row per URL plus one: three URLs at density 2.0 give 304 px.
        initPopupWindow(
                resWidth,
                fullheight,
                R.layout.additional_keys_popup);

        initGridView();
    }

    @Override
    protected void initGridView() {


        UrlAdapter adapter = new UrlAdapter(this, mContext, mArrayListKeys);


        mGridView.setVerticalSpacing((int) (mDensityScreen * 3.4f));
        mGridView.setHorizontalSpacing((int) (mDensityScreen * 3.4f));
        // A single column puts every URL on its own row.
        mGridView.setNumColumns(1);
        mGridView.setAdapter(adapter);
    }

    public void showWindow(View view, MotionEvent event) {

        final int[] locationView = new int[2];
        view.getLocationOnScreen(locationView);
        // The popup starts 100 units left of the touch x, at the touch y; at density 2.0 a touch
        // at x 500 gives 300.
        mPopupWindowStartPoint.x = (int) (event.getX() - 100 * mDensityScreen);
        mPopupWindowStartPoint.y = (int) (event.getY());
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mPopupWindowStartPoint.x, mPopupWindowStartPoint.y);
    }


    public void setOnUrlClickListener(OnUrlClickListener mOnUrlClickListener) {
        this.mOnUrlClickListener = mOnUrlClickListener;
    }

    /*
     * interface listener click on url in list
     * */
    public interface OnUrlClickListener {
        void onClick(int selectedIndexUrl);
    }
}
