/*
 * Horizontal row of an icon and a label, padded by 12 dp, used as a clickable header in a
 * drop-down list; it carries the given tag and click listener.
 */
package com.server.auditor.ssh.client.widget.spinner;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action row shown above the items of a drop-down list. The tag given here is set on the row,
 * so a listener shared by several rows tells them apart by getTag().
 */
public class HeaderSpinnerQuickConnect extends LinearLayout {

    private static final int PADDING_DP = 12;

    public HeaderSpinnerQuickConnect(Context context, int iconRes, int textRes, int tag, OnClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // At density 1.5 this is 18 px, used all round and again between icon and label.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);

        TextView text = new TextView(context);
        text.setText(textRes);
        text.setPadding(padding, 0, 0, 0);
        addView(text);

        // Boxed to an Integer, so a listener compares getTag() as an Integer.
        setTag(tag);
        setOnClickListener(listener);
    }
}
