/*
 * Runs one shell command over an SSH exec channel and returns its output as text. connect must be
 * called first with an open JSch session; it sends the command, reports failures through the
 * shared exception callback and then returns false. getOutput then drains the channel's stream and
 * disconnects, so an instance serves a single run.
 */
package com.valmenex.terminal.exec;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;

public class ExecConnection {
	public static final String
	EXEC_CHANNEL_NAME = "exec";

	private ChannelExec channel;
	private InputStream mInputStream;
	private String mExecString;
	
	public ExecConnection(String execString) {
		mExecString = execString;
	}
	
	public boolean connect(Session session) {
		try {
			channel = (ChannelExec)session.openChannel(EXEC_CHANNEL_NAME);
			channel.setCommand(mExecString);
			mInputStream = channel.getInputStream();
			channel.connect();
			return channel.isConnected();
		} catch (Exception e) {
			CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
			e.printStackTrace();
		}
		return false;
	}
	
	public String getOutput() throws IOException {
		byte buffer[] = new byte[1024];
		StringBuilder sb = new StringBuilder();
		int len;
		
		// A finished command leaves only buffered bytes to read; otherwise reading keeps blocking
		// on the stream until the channel disconnects.
		if (channel.isClosed()) {
			while (mInputStream.available() > 0) {
				len = mInputStream.read(buffer);
				if (len != -1) {
					sb.append(new String(buffer, 0, len));
				}
			}
		} else {
			while (channel.isConnected()) {
				len = mInputStream.read(buffer);
				if (len != -1) {
					sb.append(new String(buffer, 0, len));
				}
			}
		}
		disconnect();
		return sb.toString();
	}
	
	public void disconnect() {
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		
		if (channel != null) {
			channel.disconnect();
		}
	}
}
