/*
 * Shows one help page from a layout id kept in the fragment arguments and passes taps on its close
 * button to a listener. newInstance stores the layout id in the arguments, which the system keeps
 * when it recreates the fragment, and stores the listener in a plain field, which it does not
 * keep. The click handler therefore falls back to the parent fragment when the field is empty.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;

/**
 * One page of the terminal help: shows the page layout and passes a tap on its close button on
 * to the listener.
 */
public class HelpFragment extends Fragment {

    private static final String ARG_LAYOUT_ID = "layout_id";

    private IOnCloseBtnClickListener mOnCloseBtnClickListener;

    public static Fragment newInstance(int layoutId, IOnCloseBtnClickListener listener) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        fragment.mOnCloseBtnClickListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every layout passed in must contain a view with id help_close_button, because the click
        // handler is attached to it without a null check.
        View view = inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
        view.findViewById(R.id.help_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseBtnClickListener == null) {
                    // A page recreated by the system gets no listener; the help dialog holding it
                    // is one.
                    mOnCloseBtnClickListener = (IOnCloseBtnClickListener) getParentFragment();
                }
                mOnCloseBtnClickListener.onCloseBtnClicked();
            }
        });
        return view;
    }
}
