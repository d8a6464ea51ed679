/*
 * Reports network connect and disconnect broadcasts to one optional listener, passing on at most
 * one connect per five seconds.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.server.auditor.ssh.client.interfaces.IOnNetworkStateChanged;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private static final long sPeriod = 5000;
    private IOnNetworkStateChanged mNetworkStateChanged;
    /**
     * Zero means no connect has been reported yet; disconnect broadcasts never change it.
     */
    private long mLastBroadcastReceive = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)){
            long current = System.currentTimeMillis();

            // With sPeriod 5000, connects at 1000 and 4000 ms report only the first (a gap of
            // 3000), and one at 7000 reports again (a gap of 6000); abs lets a clock set backwards
            // still report once the gap is large enough.
            if (mLastBroadcastReceive == 0 || Math.abs(current - mLastBroadcastReceive) >= sPeriod){
                // Ignore repeated connect broadcasts arriving within sPeriod.
                mLastBroadcastReceive = current;

                if (mNetworkStateChanged != null){
                    mNetworkStateChanged.onNetworkConnected();
                }
            }
        }
        else {
            if (mNetworkStateChanged != null){
                mNetworkStateChanged.onNetworkDisconnected();
            }
        }
    }

    public void setNetworkStateListener(IOnNetworkStateChanged listener){
        mNetworkStateChanged = listener;
    }
}
