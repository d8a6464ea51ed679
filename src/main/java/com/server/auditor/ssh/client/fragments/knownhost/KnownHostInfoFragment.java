package com.server.auditor.ssh.client.fragments.knownhost;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.KnownHost;

/**
 * Класс, представляющий фрагмент с отображением информации о каком-то хосте,
 * загруженном из файла с хостами, под которым хранятся не только IP, но еще и port и key.
 */
public class KnownHostInfoFragment extends Fragment implements Viewable {

    /**
     * Set through setKnownHost before the view is created; after recreation it is null and the fields restore their own text.
     */
    private KnownHost mKnownHost;


    public KnownHostInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EasyTracker.getTracker().sendEvent("KnownHost", "KnownHostInfoFragment", "onCreateView()", 0l);

        View view = inflater.inflate(R.layout.fragment_known_host_info, container, false);
        EditText edit_host = (EditText)view.findViewById(R.id.known_host_host);
        EditText edit_key = (EditText)view.findViewById(R.id.known_host_key);
        if (mKnownHost == null){
            return view;
        }
        if (mKnownHost.getPort() == null){
            edit_host.setText(mKnownHost.getHost());
        }else{
            edit_host.setText(mKnownHost.getHost() + ":" + mKnownHost.getPort());
        }
        edit_key.setText(mKnownHost.getKey());
        return  view;
    }

    public void setKnownHost(KnownHost knownHost) {
        mKnownHost = knownHost;
    }

    @Override
    public int getLabelId() {
        return R.string.knownhost_fragment_label;
    }

    @Override
    public int getImageId() {
        return 0;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[] {};
    }
}
