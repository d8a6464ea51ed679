/*
 * Groups the text, image and button widgets of one list row so they are looked up once and reused.
 */
package com.server.auditor.ssh.client.models.viewholders;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public TextView header;
    public TextView footer;
    public Button   additionalInfoBtn;
    public TextView date;
    public TextView time;
    public ImageView moreButton;
    public ImageView icon;
}
