/*
 * A draggable popup that shows arrow and control keys in a five-column grid for the terminal's
 * extra keyboard. The constructor reads the terminal style and sizes the window, then builds the
 * grid. The grid's adapter draws each key as an icon or as text, and forwards each press and
 * release to the registered listener. Dragging the grid moves the window and saves its offset in
 * the default shared preferences. showWindow reopens the window at that saved offset, or uses the
 * base class placement while no offset is stored.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.AdditionalPanelKeys;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.util.HashMap;
import java.util.List;

public class ArrowsPopup extends AdditionalPopupWindowAbs {

    private static final String sLogTagArrowsPopup = "arrows_popup";
    private static final String sPrefsKeyPositionPopupX = "arrow_keys_x_position_popup";
    private static final String sPrefsKeyPositionPopupY = "arrow_keys_y_position_popup";
    SharedPreferences mSharedPreferences;
    private Context mContext;
    String mTerminalStyle;
    OnArrowsKeyClickListener mOnArrowKeysClickListener;

    @Override
    protected void initGridView() {
        // With five columns, the first five entries fill the top row and the next five fill the
        // bottom row, so the order of these additions sets where each key appears.
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[4]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[2]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[5]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[6]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[7]);

        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[0]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[3]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[1]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ARROWS_KEYS[7]);
        mArrayListKeys.add(AdditionalPanelKeys.ARRAY_ADDITIONAL_CONTROL[5]);

        GridViewKeysAdapter gridViewKeysAdapter = new GridViewKeysAdapter(mContext, mArrayListKeys);

        // The 3.4 dp gap is converted to pixels and truncated: at density 2.0 it gives (int) 6.8 =
        // 6 px.
        mGridView.setVerticalSpacing((int) (mDensityScreen * 3.4F));
        mGridView.setHorizontalSpacing((int) (mDensityScreen * 3.4F));
        mGridView.setNumColumns(5);

        mGridView.setAdapter(gridViewKeysAdapter);
        // Dragging the grid moves the popup and remembers its position
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            // orgX and orgY hold the touch point inside the grid when the drag began; zero in both
            // means no start point has been recorded.
            int orgX = 0;
            int orgY = 0;
            int offsetX = 0;
            int offsetY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    orgX = (int) event.getX();
                    orgY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // If no ACTION_DOWN was seen, the first move records the start point instead.
                    // A real press at exactly (0,0) is treated the same way.
                    if (orgX == 0 && orgY == 0) {
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                    }
                    // Subtracting the in-grid start from the raw screen position keeps the touched
                    // point under the finger. For example, raw X 400 with orgX 30 puts the window
                    // at X 370.
                    offsetX = (int) event.getRawX() - orgX;
                    offsetY = (int) event.getRawY() - orgY;
                    mPopupWindow.update(offsetX, offsetY, -1, -1, true);
                    // The offset is written synchronously on every move, so the last dragged
                    // position is what showWindow reads later.
                    mSharedPreferences.edit().putInt(sPrefsKeyPositionPopupX, offsetX).putInt(sPrefsKeyPositionPopupY, offsetY).commit();
                } else {
                    // Only ACTION_UP clears the start point. ACTION_CANCEL and other actions leave
                    // it set, and all of them return false so the grid handles them normally.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        orgX = 0;
                        orgY = 0;
                    }
                    return false;
                }
                return true;
            }
        });
    }


    public ArrowsPopup(Context context) {
        super(context);
        mContext = context;

        final int width, height;

        // Popup size in key cells of 50 x 38 dp
        width = (int) (mDensityScreen * 50.0F * 6.0F);
        // At density 2.0 the window is 600 x 228 px, six cells wide and three cells tall.
        height = (int) (mDensityScreen * 38.0F * 3.0F);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The style is read once, with "Material Light" as the default. A later style change only
        // shows in a newly built popup.
        mTerminalStyle = mSharedPreferences.getString(
                "terminal_style_setting",
                "Material Light");
        // The window is set up with its layout before the grid is filled and sized.
        initPopupWindow(width, height, R.layout.additional_keys_popup);
        initGridView();
    }

    @Override
    public void showWindow(View view) {
        // (0,0) is the default when nothing is saved, so an undragged popup falls back to the base
        // class placement.
        int x = mSharedPreferences.getInt(sPrefsKeyPositionPopupX, 0);
        int y = mSharedPreferences.getInt(sPrefsKeyPositionPopupY, 0);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        if (x == 0 && y == 0)
            super.showWindow(view);
        else {
            // The anchor is cast to KeyTextView, so any other view type passed in here throws
            // ClassCastException.
            mViewAnchor = (KeyTextView) view;
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void setOnArrowsKeysClickListener(OnArrowsKeyClickListener onArrowsKeysClickListener) {
        mOnArrowKeysClickListener = onArrowsKeysClickListener;
    }

    /**
     * Backs the grid with the same list the popup filled, indexed by position, so each cell's key
     * string is also what the listener receives.
     */
    class GridViewKeysAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        List<String> mArrayListKeys;

        public GridViewKeysAdapter(Context context, List list) {
            mContext = context;
            mArrayListKeys = list;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mArrayListKeys.size();
        }

        @Override
        public Object getItem(int i) {
            return mArrayListKeys.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The recycled view is reused when present; a new one is inflated without a
                // parent.
                convertView = mLayoutInflater.inflate(R.layout.popup_key_item, null);
            }
            KeyTextView tv = (KeyTextView) convertView.findViewById(R.id.tv_key_popup);
            HashMap<String, Integer> sValuesImage = new HashMap<String, Integer>();
            // The light style takes the dark icon set and the other styles take the regular set,
            // so icons contrast with the key background.
            if (mTerminalStyle.equals("Material Light"))
                sValuesImage = AdditionalPanelKeys.sValuesImageDark;
            else
                sValuesImage = AdditionalPanelKeys.sValuesImage;

            // A key that has an icon gets a one-character placeholder, and an image span replaces
            // that character over range [0,1). Keys without an icon show their string as text.
            if (sValuesImage.containsKey(mArrayListKeys.get(position))) {
                ImageSpan imageSpan = new ImageSpan(mContext, sValuesImage.get(mArrayListKeys.get(position)));
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder("g");
                ssBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ssBuilder, TextView.BufferType.SPANNABLE);
            } else {
                tv.setText(mArrayListKeys.get(position));
            }
            // These are the same 50 x 38 dp cells used to size the window.
            tv.setWidth((int) (50.0F * mDensityScreen));
            tv.setHeight((int) (38.0F * mDensityScreen));
            if (mTerminalStyle.equals("Material Light")) {
                tv.setTextColor(mContext.getResources().getColor(R.color.additional_keyboard_btn_text_color_light));
                tv.setBackgroundResource(R.drawable.additional_key_bg_light);
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.additional_keyboard_btn_text_color_dark));
                tv.setBackgroundResource(R.drawable.additional_key_bg_dark);
            }

            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.d(sLogTagArrowsPopup, "onTouch event is " + event);
                    // Press sends true and release or cancel sends false; other actions are
                    // ignored. Returning true consumes the event, so presses on a key don't reach
                    // the grid's drag listener; dragging starts from the spacing between keys.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mOnArrowKeysClickListener != null)
                                mOnArrowKeysClickListener.onTouch(mArrayListKeys.get(position), true);
                            v.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mOnArrowKeysClickListener != null)
                                mOnArrowKeysClickListener.onTouch(mArrayListKeys.get(position), false);
                            v.setPressed(false);
                            break;
                    }
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * string is the key's entry from the grid list, and isDown is true on press and false on
     * release or cancel.
     */
    public interface OnArrowsKeyClickListener {

        public void onTouch(String string, boolean isDown);
    }
}
