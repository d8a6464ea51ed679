/*
 * Adapts the SSH shell client it extends to the session channel interface, and stores width,
 * height, color scheme and font size. Connecting installs an answer listener that forwards output
 * text to the standard-streams listener and sends errors to its stdErr as a message. The same
 * listener reports connection changes to the session-state listener through onSessionStateChanged.
 * Disconnecting reverses these steps, and sending and resizing are guarded.
 */
package com.valmenex.terminal;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.valmenex.terminal.ssh.JSshShellClient;
import com.valmenex.terminal.ssh.OnSshAnswer;
import com.jcraft.jsch.JSchException;

public class SshSessionChannel extends JSshShellClient implements ISessionChannel  {
	/************************* declarations ****************************/
	private	int					mChannelWidth;
	private	int					mChannelHeight;
	private	String				mColorScheme;
	/**
	 * The field is left package-visible. The answer listener reads it on each callback, and while
	 * it is null, output and errors are dropped.
	 */
	OnStandardStreamsEvent		mOnStandardStreamsListener;
	private SshSessionStateChanged	mOnTerminalSessionStateChanged;
	private int mFontSize;
	
	/********************* ISessionChannel implementation ***************************/

	/**
	 * Constructs a new {@link SshSessionChannel} object.
	 * @param username the username for the connection
	 * @param host the hostname or ip-address of the server
	 * @param port the port
	 */
	
	public SshSessionChannel(String host, int port, String username, String password, String keyPath, String passphrase, String knownHosts, IConcurrentUserInfo concurrentUserInfo, int timeout, int keepAliveMillis, int checkConnectionMillis) {
		super(host, port, username, password, keyPath, passphrase, knownHosts, timeout, keepAliveMillis, checkConnectionMillis);
		this.setSpecificUserInfo(concurrentUserInfo);
	}

	/**
	 * Same as the constructor above, but without a passphrase or known-hosts argument.
	 */
	public SshSessionChannel(String host, int port, String username, String password, String keyPath, IConcurrentUserInfo concurrentUserInfo, int timeout, int keepAliveMillis, int checkConnectionMillis) {
		super(host, port, username, password, keyPath, timeout, keepAliveMillis, checkConnectionMillis);
		this.setSpecificUserInfo(concurrentUserInfo);
	}

	/**
	 * Turns the flag into onConnect or onDisconnect. It does nothing when no listener is set, as
	 * after removeOnSessionStateChangedListener.
	 */
	final void onSessionStateChanged(boolean isConnected) {
		if (mOnTerminalSessionStateChanged != null) {
			if (isConnected) {
				mOnTerminalSessionStateChanged.onConnect();
			} else {
				mOnTerminalSessionStateChanged.onDisconnect();
			}
		}
	}
	
	@Override
	public void setConnected(boolean isConnected) throws JSchException {
		if (isConnected) {
			// The listener is set before connect, so it is already in place for any callback
			// raised by connect itself.
			this.setOnSshAnswerListener(mOnSshAnswer);
			this.connect();
		} else {
			this.disconnect();
			// The listener is removed only after disconnect, so it is still attached while
			// disconnect runs.
			this.removeOnSshAnswerListener();
		}
	}
	
	@Override
	public boolean isOpened() {
		return super.isConnected();
	}
	
	@Override
	public void sendBytes(byte[] bytes) {
		// Bytes are dropped when the channel is not connected.
		if (this.isConnected()) {
			super.sendBytes(bytes);
		}
	}
	
	@Override
	public void setOnStandardStreamsListener(OnStandardStreamsEvent onStandardStreamsEvent) {
		mOnStandardStreamsListener = onStandardStreamsEvent;
	}
	
	@Override
	public int getWidth() {
		return mChannelWidth;
	}
	
	@Override
	public int getHeight() {
		return mChannelHeight;
	}
	
	@Override
	public String getColorScheme() {
		return mColorScheme;
	}

	@Override
	public void setColorScheme(String colorSchemeValue) {
		mColorScheme = colorSchemeValue;
	}
	
	@Override
	public void resize(int columnCount, int rowCount, int width, int height) {
		try {
			// Width and height are recorded only if the superclass resize succeeds. On failure the
			// old values stay, and the exception goes to the shared callback and the stack trace.
			super.resize(columnCount, rowCount, width, height);		
			mChannelWidth = width;
			mChannelHeight = height;
		} catch (Exception e) {
			CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void removeOnStandardStreamsListener() {
		mOnStandardStreamsListener = null;
	}
	
	@Override
	public void setOnSessionStateChangedListener(SshSessionStateChanged mOnTerminalSessionStateChanged) {
		this.mOnTerminalSessionStateChanged = mOnTerminalSessionStateChanged;
		this.setOnSessionStateChanged(mOnTerminalSessionStateChanged);
	}
	
	@Override
	public void removeOnSessionStateChangedListener() {
		// Clears only the local reference. The listener given to the superclass by
		// setOnSessionStateChanged stays in place.
		mOnTerminalSessionStateChanged = null;
	}
	
	@Override 
	public int getFontSize() {
		return mFontSize;
	}
	
	@Override 
	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}
	/********************* listeners ****************************/

	private OnSshAnswer mOnSshAnswer = new OnSshAnswer() {
		public void OnAnswerData(String data) {
			if (mOnStandardStreamsListener != null) {
				mOnStandardStreamsListener.onStdOut(data);
			}	
		}
		
		public void OnSshError(Exception e) {
			// Some exceptions carry no message, so toString is the fallback, and the length passed
			// on is that of the chosen text.
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			if (mOnStandardStreamsListener != null) {
				mOnStandardStreamsListener.onStdErr(msg, msg.length());
			}
		}
		
		@Override
		public void OnConnectionStateChanged(boolean isConnected) {
			SshSessionChannel.this.onSessionStateChanged(isConnected);
		}
	};
}
