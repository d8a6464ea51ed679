/*
 * Builds and manages the row of extra terminal keys inside the given LinearLayout and holds the
 * state that its listener and handler classes read directly: session, widget, open popups, the
 * arrow repeat timer and callbacks. The constructor measures the screen and works out how many
 * fixed-width keys fit. addKeysToViewGrpoup then inflates that many keys from the saved key list
 * plus a trailing hard key. setTerminalSession and setTerminalWidget must be called before keys
 * can reach the terminal, and changeOrientation and setKeyboardVisible redo the row when the
 * screen or keyboard state changes.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenex.terminal.TerminalKeys;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.TerminalWidget;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.AdditionalPopupWindowAbs;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.ArrowsPopup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.ChooseKeyPopup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.PopupFnKeys;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.toggles.OnToggleBtnStateListener;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.toggles.ToggleBtnType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MoreKeyboardManager {
    public static final String ANALYTICS_CATEGORY = "Additional Keyboard";
    public static final String SP_LIST_KEYS = "sp_list_keys";
    public static final String POPUP_CHOOSE_KEY_TAP = "Single Tap Choose Key";
    public static final String POPUP_ADD_NEW_CUSTOM = "Add New Custom Key";
    public static final String POPUP_EDIT_CUSTOM = "Edit Custom Key";

    /**
     * Tag ids for the hard key, checked by the click and long-click listeners. Ordinary keys use
     * their zero-based position as id, so the ids never collide.
     */
    private static final int sIdOpenKeyboard = -1;
    private static final int sIdHideConnection = -2;

    private static final long sMaxCountDownTime = 1000000;
    private static final String sPopupKeyArrowsTap = "Single Tap Arrows";
    private static final String sSingleTap = "Single Tap Key";
    private static final String sSingleTapTypeKey = "Single Tap Key Type";
    private static final String sPopupKeyFnTap = "Single Tap FN";
    private static final String sLongPressAction = "Long Press Key";

    /**
     * Height in dp; it is multiplied by display density when layout params are built, so 38 dp at
     * density 2.0 gives 76 px.
     */
    public static final int DEFAULT_KEY_HEIGHT = 38;
    public static final int DEFAULT_KEY_WIDTH = 50;
    /**
     * Smallest gap between keys that calculateCountByScreenSize accepts; it is compared with the
     * gap computed there in pixels.
     */
    public static final float DEFAULT_PADDING_BETWEEN_KEYS = 3.4f;

    private MoreKeyboardManager$OnAdditionalKeysClickListener mOnAdditionalKeysClickListener = new MoreKeyboardManager$OnAdditionalKeysClickListener(this);
    private MoreKeyboardManager$OnAdditionalKeysLongClickListener mOnAdditionalKeysLongClickListener = new MoreKeyboardManager$OnAdditionalKeysLongClickListener(this);

    /**
     * Ordinary keys in row order, without the hard key. The value lookups in resetStateBtn,
     * changeStateToggleBtn and toggleBtn search this list, and it is cleared on each rebuild.
     */
    private List<KeyTextView> mAdditionalBtnList = new ArrayList<KeyTextView>();
    MoreKeyboardManager$HandlerAdditionalKeys mHandlerAdditionalKeys = new MoreKeyboardManager$HandlerAdditionalKeys(this);

    PopupFnKeys mPopupFnKeys;
    ChooseKeyPopup mChooseKeyPopup;
    ArrowsPopup mArrowsPopup;

    TerminalSession mTerminalSession;
    TerminalWidget mTerminalWidget;

    URI mUri;
    long mCurrentIdSession;

    Context mContext;
    /**
     * Repeat interval in ms for the arrows popup timer.
     */
    long mTerminalCursorSpeed;
    private String mTerminalStyle;
    private float mDensityScreen;
    private int mHeightScreen;
    private int mWidthScreen;
    /**
     * Read as a raw float and multiplied by display density wherever it is used as pixels.
     */
    private float mPaddingKeyboard = 0; //margin start and margin end
    private float mKeyboardKeyPadding = 0;
    /**
     * Key width already in pixels.
     */
    private int mKeyboardKeyWidth = 0;
    private int mCountKeys;
    private PreferencesAdditionalKeyboard mPreferencesAdditionalKeyboard;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mAdditionalKeyboardViewGroup;
    /**
     * Selects the hard key's form: false shows the open-keyboard icon with tag -1, and true shows
     * "Hide" with tag -2.
     */
    private boolean mIsKeyboardShown = false;
    private KeyTextView mHardKeyBtn;
    CountDownTimer mArrowKeysRepeater;
    String mLastArrowKeySymbol;
    OnToggleBtnStateListener mOnToogleBtnStateListener;
    IOnAdditionalKeyboardListener mOnAdditionalKeyboardListener;

    public MoreKeyboardManager(Context context, LinearLayout ll) {
        mContext = context;
        mAdditionalKeyboardViewGroup = ll;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Dimensions and display metrics must be loaded before calculateCountByScreenSize, which
        // uses the padding, key width, screen size and density. The key row itself is not built
        // here.
        loadDimensions();
        initSharedPrefs();
        initDisplayMetrics();
        calculateCountByScreenSize();

        createStatusKeyListener();
    }

    private void loadDimensions() {
        TypedValue typedValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.padding_keyboard, typedValue, true);
        mPaddingKeyboard = typedValue.getFloat();

        mKeyboardKeyWidth = mContext.getResources().getDimensionPixelSize(R.dimen.k_keyboard_key_width);
    }

    private void initSharedPrefs() {
        mPreferencesAdditionalKeyboard = new PreferencesAdditionalKeyboard(mContext);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTerminalStyle = prefs.getString("terminal_style_setting", "Material Light");
        // The saved preference is an index into the h_speed_arrow_value array, with a default of
        // 2; the value at that index becomes the arrow repeat interval.
        mTerminalCursorSpeed = mContext.getResources().getIntArray(R.array.h_speed_arrow_value)[prefs.getInt("swipe_timer_serverauditor", 2)];
    }

    public void setTerminalSession(TerminalSession terminalSession) {
        mTerminalSession = terminalSession;
    }

    public void setUriAndId(URI uri, long idSession) {
        mUri = uri;
        mCurrentIdSession = idSession;
    }

    private void initDisplayMetrics() {
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(display);
        mDensityScreen = display.density;
        mHeightScreen = display.heightPixels;
        mWidthScreen = display.widthPixels;
    }

    private void calculateCountByScreenSize() {
        float width = mWidthScreen;
        // Portrait uses the shorter display side and landscape the longer one, whichever way the
        // metrics report width and height.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = mHeightScreen < mWidthScreen ? mHeightScreen : mWidthScreen;
        }
        else {
            width = mWidthScreen > mHeightScreen ? mWidthScreen : mHeightScreen;
        }

        // Removes the start and end padding converted from dp; for example 8 dp at density 2.0
        // takes 32 px off.
        width -= 2 * mPaddingKeyboard * mDensityScreen;

        //gaps exist only between keys, hence mCountKeys - 1
        mCountKeys = (int) (width / mKeyboardKeyWidth);

        // Example: with 1000 px left and 125 px keys, 8 keys leave 0 px, and a gap of 0 is below
        // the minimum, so the loop drops to 7 keys with (1000 - 875) / 6, about 20.8 px. With 120
        // px keys, 8 keys give (1000 - 960) / 7, about 5.7 px, and the loop does not run.
        mKeyboardKeyPadding = (width - mCountKeys * mKeyboardKeyWidth) / (mCountKeys - 1);

        //drop keys until the gap between them reaches the minimum
        while (mKeyboardKeyPadding < DEFAULT_PADDING_BETWEEN_KEYS) {
            --mCountKeys;
            mKeyboardKeyPadding = (width - mCountKeys * mKeyboardKeyWidth) / (mCountKeys - 1);
        }
    }

    public void addKeysToViewGrpoup() {
        // Caps the count at the saved keys plus the hard key: with room for 8 and 5 saved keys the
        // count becomes 6, giving keys 0 to 4 and then the hard key. Expects an empty layout and
        // button list; changeOrientation clears both before calling it.
        String array[] = mPreferencesAdditionalKeyboard.loadArray();

        //bcs last button is hide button
        if (mCountKeys > array.length + 1) {
            mCountKeys = array.length + 1;
        }

        int index = 0;

        for (index = 0; index < mCountKeys - 1; index++) {
            addAdditionalBtn(index, array[index]);
        }

        addHardKeyBtn();
    }

    private void addAdditionalBtn(int id, String value) {
        KeyTextView tv = (KeyTextView) mLayoutInflater.inflate(R.layout.item_keyboard_key, null);

        // The light style uses the gray selector with black text and any other style the land
        // selector with white text; the same check picks the dark icon map below.
        if (mTerminalStyle.equals("Material Light")) {
            tv.setBackgroundResource(R.drawable.h_btn_selector_gray);
            tv.setTextColor(mContext.getResources().getColor(R.color.k_xterm_key_color_black));
        }
        else {
            tv.setBackgroundResource(R.drawable.h_btn_selector_gray_land);
            tv.setTextColor(mContext.getResources().getColor(R.color.k_xterm_key_color_white));
        }

        if (mTerminalStyle.equals("Material Light")) {
            if (AdditionalPanelKeys.sValuesImageDark.containsKey(value)) {
                setSpanImageToBtn(tv, AdditionalPanelKeys.sValuesImageDark.get(value));
            }
            else {
                tv.setText(value);
            }
        }
        else {
            if (AdditionalPanelKeys.sValuesImage.containsKey(value)) {
                setSpanImageToBtn(tv, AdditionalPanelKeys.sValuesImage.get(value));
            }
            else {
                tv.setText(value);
            }
        }

        TagAdditionalKeyboardBtn tag = new TagAdditionalKeyboardBtn(id, value);
        tv.setTag(tag);

        tv.setOnClickListener(mOnAdditionalKeysClickListener);
        tv.setOnLongClickListener(mOnAdditionalKeysLongClickListener);

        // Every key takes the computed gap as its end margin, and the first also takes the
        // keyboard padding as its start margin. With n keys counted, this places n - 1 gaps up to
        // the hard key, as the count calculation assumed.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mKeyboardKeyWidth, (int)(DEFAULT_KEY_HEIGHT * mDensityScreen));
        if (id == 0) {
            lp.setMargins((int)(mPaddingKeyboard * mDensityScreen), 0, (int)mKeyboardKeyPadding, 0);
        }
        else
            lp.setMargins(0, 0, (int)mKeyboardKeyPadding, 0);
        mAdditionalKeyboardViewGroup.addView(tv, lp);

        // Toggle keys start from their reset state on each rebuild.
        if (AdditionalPanelKeys.TypeAdditionalPanelKey.getType(value) == AdditionalPanelKeys.TypeAdditionalPanelKey.DifferentStateKey) {
            tv.resetState();
        }

        mAdditionalBtnList.add(tv);
    }

    private void setSpanImageToBtn(KeyTextView tv, int id) {
        ImageSpan span = new ImageSpan(mContext, id);
        // One placeholder character whose single position the image span covers, so the key shows
        // only the image.
        Spannable spannable = new SpannableStringBuilder("g");
        spannable.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void addHardKeyBtn() {
        mHardKeyBtn = (KeyTextView) mLayoutInflater.inflate(R.layout.item_keyboard_key, null);

        setTextOrSpanForHardBtn();

        mHardKeyBtn.setOnClickListener(mOnAdditionalKeysClickListener);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mKeyboardKeyWidth, (int)(DEFAULT_KEY_HEIGHT * mDensityScreen));
        // The hard key ends the row with the same padding that the first key has at its start.
        lp.setMargins(0, 0, (int) (mPaddingKeyboard * mDensityScreen), 0);
        mAdditionalKeyboardViewGroup.addView(mHardKeyBtn, lp);
    }

    /**
     * Called through setKeyboardVisible to switch the hard key between its two forms.
     */
    private void updateHardKey() {
        if (mHardKeyBtn != null) {
            if (mAdditionalKeyboardViewGroup.indexOfChild(mHardKeyBtn) >= 0) {
                mAdditionalKeyboardViewGroup.removeView(mHardKeyBtn);
            }

            setTextOrSpanForHardBtn();

            // Re-added without layout params, so after its content changes the hard key is again
            // the last view in the row.
            mAdditionalKeyboardViewGroup.addView(mHardKeyBtn);
        }
    }

    private void setTextOrSpanForHardBtn() {
        if (!mIsKeyboardShown) {
            if (mTerminalStyle.equals("Material Light"))
                setSpanImageToBtn(mHardKeyBtn, R.drawable.ic_availability);
            else
                setSpanImageToBtn(mHardKeyBtn, R.drawable.ic_availability_1);

            mHardKeyBtn.setTag(new TagAdditionalKeyboardBtn(sIdOpenKeyboard, ""));
        } else {
            mHardKeyBtn.setText("Hide");
            if (mTerminalStyle.equals("Material Light"))
                mHardKeyBtn.setTextColor(mContext.getResources().getColor(R.color.k_xterm_key_color_black));
            else
                mHardKeyBtn.setTextColor(mContext.getResources().getColor(R.color.k_xterm_key_color_white));

            mHardKeyBtn.setTag(new TagAdditionalKeyboardBtn(sIdHideConnection, ""));
        }
    }

    /**
     * Used after rotation and after the chooser changes the key set. Ctrl and Alt are turned off
     * in the widget because the rebuilt toggle keys start reset. Metrics and dimensions are
     * reloaded before recounting because the usable width changes with orientation.
     */
    public void changeOrientation() {
        if (mTerminalWidget != null) {
            mOnToogleBtnStateListener.StatusOff(ToggleBtnType.Ctrl);
            mOnToogleBtnStateListener.StatusOff(ToggleBtnType.Alt);
        }

        dismissPopupWindows();

        initDisplayMetrics();
        loadDimensions();
        calculateCountByScreenSize();

        // Views and list are cleared together, so value lookups never find buttons that are no
        // longer shown.
        mAdditionalKeyboardViewGroup.removeAllViews();
        mAdditionalBtnList.clear();
        addKeysToViewGrpoup();
    }

    public void dismissPopupWindows() {
        if (mPopupFnKeys != null && mPopupFnKeys.isShowing()) {
            mPopupFnKeys.dismissWindow();
        }

        if (mArrowsPopup != null && mArrowsPopup.isShowing()) {
            mArrowsPopup.dismissWindow();
        }

        if (mChooseKeyPopup != null && mChooseKeyPopup.isShowing()) {
            mChooseKeyPopup.dismissWindow();
        }
    }

    /**
     * A popup that was never created counts as not showing.
     */
    public boolean isPopupWindowsShowing() {
        return isPopupWidnowShowing(mArrowsPopup) || isPopupWidnowShowing(mChooseKeyPopup) || isPopupWidnowShowing(mPopupFnKeys);
    }

    private boolean isPopupWidnowShowing(AdditionalPopupWindowAbs awa) {
        return (awa != null && awa.isShowing());
    }

    public void setKeyboardVisible(boolean b) {
        mIsKeyboardShown = b;
        updateHardKey();
    }

    /**
     * Maps toggle reports onto the widget: off sets the modifier false, on sets it true, and hold
     * sets it true with the second flag also true. Types other than Alt and Ctrl are ignored. The
     * methods use mTerminalWidget directly, so callers test it first, as handleDifferentStateKey
     * and changeOrientation do.
     */
    public void createStatusKeyListener() {
        mOnToogleBtnStateListener = new OnToggleBtnStateListener() {
            @Override
            public void StatusOn(ToggleBtnType type) {
                if (type.equals(ToggleBtnType.Alt))
                    mTerminalWidget.setUseAlt(true, false);
                else if (type.equals(ToggleBtnType.Ctrl))
                    mTerminalWidget.setUseCtrl(true, false);
            }

            @Override
            public void StatusOff(ToggleBtnType type) {
                if (type.equals(ToggleBtnType.Alt))
                    mTerminalWidget.setUseAlt(false, false);
                else if (type.equals(ToggleBtnType.Ctrl))
                    mTerminalWidget.setUseCtrl(false, false);
            }

            @Override
            public void StatusHold(ToggleBtnType type) {
                if (type.equals(ToggleBtnType.Alt))
                    mTerminalWidget.setUseAlt(true, true);
                else if (type.equals(ToggleBtnType.Ctrl))
                    mTerminalWidget.setUseCtrl(true, true);
            }
        };
    }

    public void setOnAdditionalKeyboardListener(IOnAdditionalKeyboardListener listener) {
        mOnAdditionalKeyboardListener = listener;
    }

    public void resetStateBtn(TerminalKeys symbol) {
        // Drops the "Key_" prefix to get a label, so Key_Esc becomes "Esc"; every key whose value
        // equals that label is reset.
        String key = symbol.name().replace("Key_", "");
        for (KeyTextView tv : mAdditionalBtnList) {
            TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) tv.getTag();
            if (tag.mValue.equals(key)) {
                tv.resetState();
            }
        }
    }

    public void changeStateToggleBtn(TerminalKeys symbol, KeyTextView.State state) {
        // Uses the same name-to-label rule as resetStateBtn, but sets the given state on each
        // matching key.
        String key = symbol.name().replace("Key_", "");
        for (KeyTextView tv : mAdditionalBtnList) {
            TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) tv.getTag();
            if (tag.mValue.equals(key)) {
                tv.setState(state);
            }
        }
    }

    /**
     * Flips every key with this value; if the value appears on several keys, all of them flip.
     */
    final void toggleBtn(String key) {
        for (KeyTextView tv : mAdditionalBtnList) {
            TagAdditionalKeyboardBtn tag = (TagAdditionalKeyboardBtn) tv.getTag();
            if (tag.mValue.equals(key)) {
                tv.toggleBtn();
            }
        }
    }

    public void setTerminalWidget(TerminalWidget terminalWidget) {
        mTerminalWidget = terminalWidget;
    }
}
