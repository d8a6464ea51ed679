/*
 * Contract for a view with main and secondary empty texts, which can vary when results are
 * filtered, plus item clicks.
 */
package com.server.auditor.ssh.client.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface IAlternativeEmptyView {

    void onItemClick(AdapterView<?> adapterView, View view, int i, long l);

    void setEmptyViewTextId(int emptyMainTextId, int emptySecondaryTextId);

    void setEmptyText(boolean isFiltered);
}
