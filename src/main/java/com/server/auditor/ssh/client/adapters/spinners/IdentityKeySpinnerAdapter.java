/*
 * The list mixes SshIdentity and SshKeyItem objects. getItemId and getView branch on the runtime
 * type, and a flag set by the caller records whether an identity is the current choice.
 */
package com.server.auditor.ssh.client.adapters.spinners;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.SshIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down rows for identities and stored keys. Item ids are the local database ids, which the
 * click listeners look the chosen row up by.
 */
public class IdentityKeySpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<Object> mItems = new ArrayList<>();
    /**
     * Changed only through setIdentityChosenFlag; the adapter never reads it itself.
     */
    private boolean mIsIdentityChosen = false;

    public IdentityKeySpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Uses the passed list as it is, without copying it, and redraws the spinner.
     */
    public void setItems(List<Object> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public boolean isIdentityChoosen() {
        return mIsIdentityChosen;
    }

    public void setIdentityChosenFlag(boolean isChosen) {
        mIsIdentityChosen = isChosen;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = mItems.get(position);
        if (item instanceof SshIdentity) {
            return ((SshIdentity) item).getId();
        } else if (item instanceof SshKeyItem) {
            return ((SshKeyItem) item).getId();
        }
        // Any other object uses its position as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its view and only gets new text.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Object item = mItems.get(position);
        String title;
        if (item instanceof SshIdentity) {
            SshIdentity identity = (SshIdentity) item;
            // An identity without a title is shown by its username.
            title = TextUtils.isEmpty(identity.getTitle()) ? identity.getUsername() : identity.getTitle();
        } else if (item instanceof SshKeyItem) {
            title = ((SshKeyItem) item).getTitle();
        } else {
            // Other objects show their String.valueOf text, which is "null" for a null entry.
            title = String.valueOf(item);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        return convertView;
    }
}
