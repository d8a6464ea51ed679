/*
 * Supplies the key cells for the function-key popup, reading labels, theme and listener from the
 * PopupFnKeys that owns it. Each cell is a KeyTextView sized to 50 by 38 density-scaled units and
 * themed light or dark. A tap closes the popup first and then reports the cell's position to the
 * popup's listener, if one is set.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

class FnKeysAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Used only for the count and getItem, while getView reads labels from popup.mArrayListKeys,
     * so both must be the same list, as PopupFnKeys passes it.
     */
    private List<String> mArrayListKeys;
    final PopupFnKeys popup;

    public FnKeysAdapter(PopupFnKeys aThis, Context context, List data) {
        popup = aThis;
        mContext = context;
        mArrayListKeys = data;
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A recycled view is reused as is, and every property below is set again on each call so
        // it never keeps the previous key's text or theme.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.popup_key_item, null);
        }

        KeyTextView mTextView = (KeyTextView) view.findViewById(R.id.tv_key_popup);
        mTextView.setText(popup.mArrayListKeys.get(i));
        // At a density factor of 2.0 a key is 100 by 76 pixels.
        mTextView.setWidth((int) (AdditionalPopupWindowAbs.mDensityScreen * 50));
        mTextView.setHeight((int) (AdditionalPopupWindowAbs.mDensityScreen * 38));

        // Only the exact string "Material Light" picks the light colours; any other style falls
        // back to dark, and a null style would throw here.
        if (popup.mTerminalStyle.equals("Material Light")) {
            mTextView.setTextColor(mContext.getResources().getColor(R.color.additional_keyboard_btn_text_color_light));
            mTextView.setBackgroundResource(R.drawable.additional_key_bg_light);
        } else {
            mTextView.setTextColor(mContext.getResources().getColor(R.color.additional_keyboard_btn_text_color_dark));
            mTextView.setBackgroundResource(R.drawable.additional_key_bg_dark);
        }

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismissWindow();

                if (popup.mOnFnKeyClickListener != null) {
                    // The position is passed unchanged, so 0 means the first label, F1 in
                    // PopupFnKeys.
                    popup.mOnFnKeyClickListener.onClick(i);
                }
            }
        });

        return view;
    }
}
