/*
 * Lets a caller obtain the BaseAdapter an implementer exposes.
 */
package com.server.auditor.ssh.client.interfaces;

import android.widget.BaseAdapter;

public interface Adaptable {
    public BaseAdapter getBaseAdapter();
}
