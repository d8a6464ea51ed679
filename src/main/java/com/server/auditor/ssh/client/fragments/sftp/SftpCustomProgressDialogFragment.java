/*
 * Progress overlay shown while an SFTP connection is made, added into the activity's overlay
 * container. Arguments decide whether it shows the URI and whether a tap cancels; a cancelable tap
 * calls the listener and then removes the overlay. show and dismiss run their transactions at once
 * and track an mAdded flag, so repeated calls are ignored.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public class SftpCustomProgressDialogFragment extends Fragment {

    public interface OnCancelConnectingListener {
        void onCancel();
    }

    /**
     * Argument keys: the URI text for the message, and whether a tap may cancel.
     */
    public final static String URI = "Uri";
    public final static String CANCELABLE = "Cancelable";
    /**
     * Milliseconds the fade-in waits when no URI text is shown.
     */
    private final static long FADE_IN_DELAY = 200;
    OnCancelConnectingListener mOnCancelConnectingListener;
    boolean mIsCancelable = false;
    /**
     * True only between show and dismiss; onStart removes any instance started without it.
     */
    private boolean mAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.sftp_connection_progress_overlay, null);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        String formattedUri = null;
        TextView uriText = (TextView) view.findViewById(R.id.sftp_uri_text_view);

        // Without arguments the text stays hidden and mIsCancelable stays false, so taps do
        // nothing.
        if (getArguments() != null) {
            mIsCancelable = getArguments().getBoolean(CANCELABLE);
            formattedUri = getArguments().getString(URI);
            if (mIsCancelable)
                uriText.setText(getString(R.string.sftp_overlay_cancelable_message, formattedUri));
            else
                uriText.setText(getString(R.string.sftp_overlay_uncancelable_message, formattedUri));
        }

        if (formattedUri != null) {
            uriText.setVisibility(View.VISIBLE);
        } else {
            // With no URI there is no visible text, and the fade-in is delayed by FADE_IN_DELAY.
            animation.setStartOffset(FADE_IN_DELAY);
        }

        view.setAnimation(animation);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is called before removal; with a null listener the overlay is still
                // dismissed.
                if (mIsCancelable) {
                    if (mOnCancelConnectingListener != null) {
                        mOnCancelConnectingListener.onCancel();
                    }
                    dismiss(getFragmentManager());
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        // An instance the FragmentManager starts on its own, such as one recreated with mAdded
        // back at false, removes itself instead of staying on screen.
        if (!mAdded) {
            dismiss(getFragmentManager());
        }
        super.onStart();
    }

    public void show(FragmentManager manager) {
        try {
            // Both checks guard against adding twice. mAdded is set before the commit so that
            // onStart, which may run during executePendingTransactions, sees it. Failures are
            // printed and swallowed.
            if (!mAdded && !isAdded()) {
                mAdded = true;
                FragmentTransaction transaction = manager.beginTransaction();

                // The overlay is added as a fragment into R.id.sftp_progress_overlay
                // of the hosting activity, without a back stack entry.
                transaction.add(R.id.sftp_progress_overlay, this);
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismiss(FragmentManager manager) {
        // Cleared first, even when the fragment is not attached, so a later show can add it again.
        mAdded = false;
        if (isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
            // Runs the removal now, so isAdded is false on return.
            manager.executePendingTransactions();
        }
    }

    public void setOnCancelConnectingListener(OnCancelConnectingListener listener) {
        mOnCancelConnectingListener = listener;
    }

}
