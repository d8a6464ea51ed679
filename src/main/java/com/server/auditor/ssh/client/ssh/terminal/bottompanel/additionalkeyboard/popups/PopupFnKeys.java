/*
 * Builds a popup of the twelve function keys F1 to F12, laid out six per row. It reports which key
 * was tapped through OnFnKeyClickListener, with index 0 for F1 up to 11 for F12.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import com.server.auditor.ssh.client.R;

public class PopupFnKeys extends AdditionalPopupWindowAbs {

    OnFnKeyClickListener mOnFnKeyClickListener;

    public PopupFnKeys(Context context) {

        super(context);

        // Room for seven 50-unit keys, capped at the screen width: at density 3.0 this is 1050 px,
        // which a 1080 px screen keeps and a 720 px screen cuts to 720.
        int fullWidth = (int) (50 * mDensityScreen * 7);
        int width = fullWidth > mWidthScreen ? mWidthScreen : fullWidth;
        // Three 38-unit rows tall, one more than the two rows that twelve keys fill at six
        // columns.
        int fullheight = (int) (38 * mDensityScreen * 3);

        initPopupWindow(
                width,
                fullheight,
                R.layout.additional_keys_popup);

        initGridView();
    }

    @Override
    protected void initGridView() {

        // Appends to the list rather than replacing it, so running this a second time would show
        // each key twice.
        for (int i = 1; i <= 12; i++) {

            mArrayListKeys.add(String.format("F%d", i));
        }

        FnKeysAdapter adapter = new FnKeysAdapter(this, mContext, mArrayListKeys);


        mGridView.setVerticalSpacing((int) (mDensityScreen * 3.4f));
        mGridView.setHorizontalSpacing((int) (mDensityScreen * 3.4f));
        mGridView.setNumColumns(6);
        mGridView.setAdapter(adapter);
    }


    @Override
    public void showWindow(View view) {

        // Set on every show, before the base class displays the window.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        super.showWindow(view);
    }


    public void setOnFnKeyClickListener(OnFnKeyClickListener mOnFnKeyClickListener) {
        this.mOnFnKeyClickListener = mOnFnKeyClickListener;
    }

    /*
     * interface listener click on fn keys
     * */
    public interface OnFnKeyClickListener {
        void onClick(int selectedIndexKey);
    }
}
