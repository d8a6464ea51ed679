/*
 * Base for popups that appear above an extra-keyboard key and show a grid of keys. The constructor
 * reads the terminal style and the screen metrics. A subclass must call initPopupWindow before
 * showWindow, isShowing or dismissWindow, since all three use mPopupWindow. While shown, the popup
 * takes key events: Back closes it, and events go on to the terminal widget if one was set.
 * Dismissal resets the anchor key's look.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valmenex.terminal.TerminalWidget;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AdditionalPopupWindowAbs {

    protected List<String> mArrayListKeys = new ArrayList<>();
    protected Point mPopupWindowStartPoint = new Point();

    /**
     * Static, so every construction overwrites these values for all instances.
     */
    protected static float mDensityScreen;
    protected static int mWidthScreen;
    protected static int mVisibleHeightScreen;

    protected Context mContext;
    protected TerminalWidget mTerminalWidget;
    protected View mRootView;
    protected PopupWindow mPopupWindow;
    protected GridView mGridView;
    protected KeyTextView mViewAnchor;
    protected String mTerminalStyle;

    public AdditionalPopupWindowAbs(Context context) {
        this.mContext = context;
        initStyle();
        initDisplay();
    }

    private void initStyle() {
        mTerminalStyle = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("terminal_style_setting", "Material Light");
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    private void initDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mDensityScreen = displayMetrics.density;
        mWidthScreen = displayMetrics.widthPixels;

        final Rect r = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Subtracts 38 density-scaled pixels from the visible frame's bottom. For example, bottom
        // 1920 at density 2 gives 1920 - 76 = 1844.
        mVisibleHeightScreen = (int)(r.bottom - 38 * mDensityScreen);
    }

    /**
     * Creates the focusable popup, picks its background from the style, and inflates the layout.
     * The layout must contain gridview_additional_keys, or mGridView stays null.
     */
    protected void initPopupWindow(int width, int height, int idLayoutPopUp) {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        // Any style other than exactly "Material Light" gets the dark background.
        if (mTerminalStyle.equals("Material Light")) {
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.light_custom_btn_additional_key_bg_drawable));
        } else {
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dark_custom_btn_additional_key_bg_drawable));
        }

        mRootView = LayoutInflater.from(mContext).inflate(idLayoutPopUp, null);
        mPopupWindow.setContentView(mRootView);

        mGridView = (GridView)mRootView.findViewById(R.id.gridview_additional_keys);

        initDismissListener();

        // Lets the content view hold focus in touch mode, so the key listener below receives
        // events.
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup but is still passed to the terminal below. Returning
                // true consumes every key, so none reach the popup's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWindow();
                }
                if (mTerminalWidget != null) {
                    mTerminalWidget.dispatchKeyEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Resets the anchor key whenever the popup closes, whether from Back, dismissWindow or an
     * outside touch.
     */
    private void initDismissListener() {
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mViewAnchor != null) {
                    mViewAnchor.setDefaultInitial();
                }
            }
        });
    }

    protected abstract void initGridView();

    /**
     * v must be a KeyTextView, or the cast throws. The popup's left edge lines up with the key,
     * and its bottom edge sits on the key's top, in screen coordinates. For example, a key top of
     * 1500 with a popup height of 300 places the popup at y 1200.
     */
    public void showWindow(View v){
        mViewAnchor = (KeyTextView) v;

        int[] locationInWindow = new int[2];
        v.getLocationOnScreen(locationInWindow);

        Rect r = new Rect(locationInWindow[0], locationInWindow[1], locationInWindow[0] + v.getWidth(),
                locationInWindow[1] + v.getHeight());

        mPopupWindowStartPoint.x = r.left;
        mPopupWindowStartPoint.y = r.top - mPopupWindow.getHeight();

        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                mPopupWindowStartPoint.x, mPopupWindowStartPoint.y);
    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

    public void dismissWindow(){
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * If this is never set, key events are only consumed and Back only dismisses.
     */
    public void setTerminalWidget(TerminalWidget terminalWidget) {
        this.mTerminalWidget = terminalWidget;
    }

}
