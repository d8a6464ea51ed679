package com.valmenex.terminal;

import com.valmenex.terminal.ssh.SshClient;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;

/**
 * Interface describes session channel object.
 */
public interface ISessionChannel extends SshClient {

	/**
	 * Changes charset of channel
	 * @param charsetValue charset value
	 */
	public void setCharset(String charsetValue);
	
	/**
	 * Gets emulation type of channel
	 * @return emulation type
	 */
	public String getEmulationType();
	
	/**
	 * Changes shows is channel connected or disconnected
	 * @param isConnected if true channel is connected
	 * @throws JSchException
	 */
	public void setConnected(boolean isConnected) throws JSchException;

	/**
	 * Returns true if channel is opened and connected, else - returns false
	 * @return is channel opened and connected
	 */
	public boolean isOpened();
	
	/**
	 * Sends bytes through the channel
	 * @param bytes bytes
	 */
	public void sendBytes(byte[] bytes);
	
	/**
	 * Sets OnStandardStreamsEvent object which listen all of stdOut, stdErr and stream state events
	 * @param onStandardStreamsEvent object which listen events
	 */
	public void setOnStandardStreamsListener(OnStandardStreamsEvent onStandardStreamsEvent);
	
	/**
	 * Gets channel session
	 * @return channel session
	 */
	public Session getSession();
	
	/**
	 * Gets channel width
	 * @return channel width
	 */
	public int getWidth();
	
	/**
	 * Gets channel height
	 * @return channel height
	 */
	public int getHeight();

	/**
	 * Gets color settings of channel
	 * @return color settings
	 */
	public String getColorScheme();

	/**
	 * Sets color settings of channel
	 * @param colorScheme color settings
	 */
	public void setColorScheme(String colorScheme);
	
	/**
	 * Column and row counts size the terminal; the pixel sizes are what getWidth and getHeight
	 * later report.
	 */
	public void resize(int columnCount, int rowCount, int pixWidth, int pixHeight);
	
	public void setEmulationType(String emulationTypeValue);
	
	public void removeOnStandardStreamsListener();
	
	/**
	 * The listener is told when the session connects or disconnects.
	 */
	public void setOnSessionStateChangedListener(SshSessionStateChanged mOnTerminalSessionStateChanged);

	public void removeOnSessionStateChangedListener();
	
	/**
	 * File used for host key checks on the next connect.
	 */
	public void setKnownHostsFile(File knownHostsFile); 
	
	public int getFontSize();
	
	public void setFontSize(int fontSize);
	
	public String getCharset();
	
}
