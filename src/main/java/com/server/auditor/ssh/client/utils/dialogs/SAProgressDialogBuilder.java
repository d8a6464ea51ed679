/*
 * Collects progress-dialog settings in fields and creates the ProgressDialog lazily on the first
 * showProgressDialog call, then reuses that instance for later shows and dismissals. Because the
 * settings are read only at creation, setTitle, setMessage, setIconId, setCancelable and
 * setCancelableOnTouchOutside affect the dialog only when called before the first show.
 * setOnCancelListener and setDimAmount also reach a dialog that already exists.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * Utils class for ProgressDialog
 */
public class SAProgressDialogBuilder {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * 0 means no icon is set on the dialog.
     */
    private int mIconId = 0;
    /**
     * An empty title or message is skipped at creation rather than applied.
     */
    private String mTitle = "";
    private String mMessage = "";
    private boolean mIsCancelable = false;
    private boolean mIsCancelableOnTouchOutside = false;

    /**
     * -1 is the marker for keeping the window's default dim; any other value, such as 0.2f, is
     * written into the window attributes after each show.
     */
    private float mDimAmount = -1;

    public SAProgressDialogBuilder(Context context) {
        mContext = context;
    }

    public SAProgressDialogBuilder(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    public SAProgressDialogBuilder(Context context, String title, String message, boolean cancelable) {
        mContext = context;
        mTitle = title;
        mMessage = message;
        mIsCancelable = cancelable;
    }

    /**
     * Delegates to the four-argument constructor, then adds the icon.
     */
    public SAProgressDialogBuilder(Context context, int iconId, String title, String message, boolean cancelable) {
        this(context, title, message, cancelable);
        mIconId = iconId;
    }

    private void initializeProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(mIsCancelable);
        mProgressDialog.setCanceledOnTouchOutside(mIsCancelableOnTouchOutside);

        if (mOnCancelListener != null) {
            mProgressDialog.setOnCancelListener(mOnCancelListener);
        }

        if (mIconId != 0) {
            mProgressDialog.setIcon(mIconId);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            mProgressDialog.setTitle(mTitle);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            mProgressDialog.setMessage(mMessage);
        }
    }

    public void showProgressDialog() {
        // Created only once, so dismissProgressDialog and isShowindProgressDialog always work on
        // the dialog that was shown.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.show();

        // Applied on every show, after the dialog is displayed, so a value set between two shows
        // takes effect on the next one.
        if (mDimAmount != -1) {
            WindowManager.LayoutParams windowParams = mProgressDialog.getWindow().getAttributes();
            windowParams.dimAmount = mDimAmount;
            mProgressDialog.getWindow().setAttributes(windowParams);
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isShowindProgressDialog() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Updates an existing dialog directly and also stores the listener so that a dialog
        // created later receives it too.
        if (mProgressDialog != null) {
            mProgressDialog.setOnCancelListener(onCancelListener);
        }
        mOnCancelListener = onCancelListener;
    }

    public void setDimAmount(float dimAmount) {
        this.mDimAmount = dimAmount;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public void setCancelable(boolean cancelable) {
        this.mIsCancelable = cancelable;
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        this.mIsCancelableOnTouchOutside = cancelable;
    }


}
