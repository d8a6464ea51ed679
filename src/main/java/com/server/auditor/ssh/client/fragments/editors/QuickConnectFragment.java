/*
 * Quick-connect variant of the connect editor: it hides the label section and holds its own quick
 * startup snippet, which it reapplies through the parent whenever the startup snippet is cleared.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

public class QuickConnectFragment extends ChangeAndConnectFragment {

    private SnippetItem mQuickStartupSnippetItem;

    public QuickConnectFragment() {
        super(StateFragmentNavigation.QuickConnect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
        labelLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void setStartupSnippet(SnippetItem item, boolean isRemoved, boolean needReconnect) {
        // With no snippet set and none given, the quick snippet is applied instead.
        if (mQuickStartupSnippetItem != null && mStartupSnippetItem == null && item == null) {
            // Falls back to the quick startup snippet
            super.setStartupSnippet(mQuickStartupSnippetItem, true, needReconnect);
            super.setStartupSnippetItem(mQuickStartupSnippetItem);
        } else if (mQuickStartupSnippetItem != null && mStartupSnippetItem != null && item == null){
            // A set snippet is cleared first, then the quick snippet is applied in its place.
            super.setStartupSnippet(item, isRemoved, needReconnect);
            super.setStartupSnippet(mQuickStartupSnippetItem, true, needReconnect);
            super.setStartupSnippetItem(mQuickStartupSnippetItem);
        } else {
            super.setStartupSnippet(item, isRemoved, needReconnect);
        }
    }

    @Override
    public void setStartupSnippetItem(SnippetItem item) {
        // Only keeps the snippet here; the parent is given it later, through super calls in
        // setStartupSnippet.
        mQuickStartupSnippetItem = item;
    }

    @Override
    public int getLabelId() {
        return R.string.quick_connect;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_quick_connect;
    }
}
