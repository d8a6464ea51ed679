/*
 * Supplies one cell per URL for UrlPopup's list, styled like a function key but allowed to wrap
 * onto two lines and end in an ellipsis when it is longer. Tapping a cell closes the popup and
 * then passes the cell's position, an index into the popup's URL list, to its listener if one is
 * set.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.List;

class UrlAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Gives the count, while labels come from popup.mArrayListKeys, which UrlPopup sets to this
     * same list.
     */
    private List<String> mArrayListKeys;
    final UrlPopup popup;

    public UrlAdapter(UrlPopup aThis, Context context, List data) {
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

        // A recycled view is reused, and text, size and theme are all set again below so it never
        // shows a stale URL.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.popup_key_item, null);
        }

        KeyTextView mTextView = (KeyTextView) view.findViewById(R.id.tv_key_popup);
        mTextView.setText(popup.mArrayListKeys.get(i));
        mTextView.setWidth((int) (AdditionalPopupWindowAbs.mDensityScreen * 50));
        mTextView.setHeight((int) (AdditionalPopupWindowAbs.mDensityScreen * 38));
        // Turning off single-line mode lets a long URL wrap; within the 38-unit height only two
        // lines are kept, and anything past them is cut with an ellipsis at the end.
        mTextView.setSingleLine(false);
        mTextView.setMaxLines(2);
        mTextView.setMaxLines(2);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);

        // Only an exact match on "Material Light" chooses the light theme; every other value gets
        // the dark one.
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
                // Dismissed before the callback, so the listener runs with the popup already
                // closed.
                popup.dismissWindow();

                if (popup.mOnUrlClickListener != null) {
                    popup.mOnUrlClickListener.onClick(i);
                }
            }
        });
        return view;
    }
}
