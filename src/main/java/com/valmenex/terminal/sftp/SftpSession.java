/*
 * Adapts an SftpSessionRemoteChannel to the ISession interface and connects it on a background
 * thread. connect starts a new thread that marks the channel connected. It then reports onConnect,
 * or onConnectionFailed if that throws, to the listener. disconnect only clears the listener and
 * raises a cancel flag, which the thread checks after connecting and uses to mark the channel
 * disconnected again.
 */
package com.valmenex.terminal.sftp;

import com.valmenex.terminal.ISession;
import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.ssh.SshClient;
import com.jcraft.jsch.Session;

import java.io.File;

public class SftpSession implements ISession {

	SftpSessionRemoteChannel mSftpSessionChannel;
	SessionStateChanged mOnSessionStateChanged;
	private Runnable mConnectRunnable;
	private Thread mConnectThread;
	/**
	 * volatile because it is written on the caller's thread and read on the connect thread. It is
	 * never reset, so once disconnect has run, any later connect ends with the channel marked
	 * disconnected again.
	 */
	volatile boolean mIsConnectionCanceled = false;
	

	private long mHostId;

	public SftpSession(SftpSessionRemoteChannel sftpSessionChannel) {	
		mSftpSessionChannel = sftpSessionChannel;
		init();
	}

	private void init() {
		mConnectRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					mSftpSessionChannel.setConnected(true);
					
					// Checked only after setConnected returns, so a cancel that comes during
					// connection still takes effect.
					if (mIsConnectionCanceled) {
						mSftpSessionChannel.setConnected(false);
					} else {
						if (mOnSessionStateChanged != null) {
							mOnSessionStateChanged.onConnect();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Errors also go to the process-wide exception callback, even when no listener
					// is set.
					if (mOnSessionStateChanged != null) {
						mOnSessionStateChanged.onConnectionFailed(e);
					}
					CaughtExceptionSingleton
							.getInstance()
							.getCallback()
							.onCaughtException(e);
				}
			}
		};
	}

	@Override
	public void connect() {
		// A new Thread is made for each call, all running the same runnable.
		mConnectThread = new Thread(mConnectRunnable);
		mConnectThread.start();
	}
	
	@Override
	public void disconnect() {
		// Clearing the listener means no callback fires for a connection already in progress.
		mOnSessionStateChanged = null;		
		mIsConnectionCanceled = true;
	}

	@Override
	public Session getSession() {
		return mSftpSessionChannel.getSession();
	}

	@Override
	public SshClient getClient() {
		return mSftpSessionChannel;
	}

	public void setKnownHostsFile(File file) {
		mSftpSessionChannel.setKnownHostsFile(file);
	}
	
	public void setOnSessionStateChangedListener(SessionStateChanged sessionStateChanged) {
		mOnSessionStateChanged = sessionStateChanged;
	}
	
	public void setHostId(long hostId) {
		this.mHostId = hostId;
	}

	public long getHostId() {
		return mHostId;
	}
	
	public SessionStateChanged getSessionStateChangedListener() {
		return mOnSessionStateChanged;
	}
}
