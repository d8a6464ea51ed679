/*
 * Runs an interactive vt100 shell over the session that the parent class opens. prepare adds a
 * shell channel, takes its streams and requests a PTY; connect then connects the channel and
 * starts one reader thread. The reader polls the input stream, decodes each chunk with the
 * configured charset and passes it to the OnSshAnswer listener, while sendBytes writes straight to
 * the channel's output stream. The reader holds mLock for its whole run, which lets stopReciever
 * wait until the reader has closed the channel and the session.
 */
package com.valmenex.terminal.ssh;

import android.util.Log;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class implements ssh shell
 * 
 * 
 */
public class JSshShellClient extends JSshClient implements SshShellClient {
    
    /**
     * Default PTY type; setEmulationType can change it before connect, since it is read only when
     * the channel is opened.
     */
    private final String EMULATION_TYPE     = "vt100";

    private final String SHELL_CHANELL_NAME = "shell";

    private String mCharset                 = null;

    /**
     * Set by startReciever and cleared by stopReciever, or by the reader itself once the channel
     * closes, reaches EOF or the session drops.
     */
    private boolean mRecieverEnabled;

    private boolean mAgentForwardingEnabled;

    private InputStream mInStream;

    private OutputStream mOutStream;

    private String mEmulationType;

    private ChannelShell mShellChannel;

    private Thread mSshAnswerThread;

    /**
     * Held by read for its entire run; stopReciever takes it to wait for the reader to finish.
     */
    private Lock mLock = new ReentrantLock();
    
    public JSshShellClient(String hostName, int port, String userName, String password, String charset, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        this(port, userName, password, null, null, null, false, charset, hostName, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
    }

    public JSshShellClient(String hostName, int port, String userName, String publicKey, String passphrase, String privateKey, String charset, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        this(port, userName, "", publicKey, passphrase, privateKey, true, charset, hostName, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
    }

    /**
     * Passes null user info to the parent, so setSpecificUserInfo must supply it before prompts or
     * disconnect use it.
     */
    private JSshShellClient(int port, String userName, String password, String publicKey, String passphrase, String privateKey, boolean isPublicKeyMode, String charset, String hostName, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        super(hostName, port, userName, password, publicKey, passphrase, privateKey, isPublicKeyMode, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
        setEmulationType(EMULATION_TYPE);
        setCharset(charset);
        // The thread is built once and a Java thread can be started only once, so an instance
        // supports a single connect with a live reader.
        constructRecieverThread();
        setCompressionLevel(CompressionLevel.Disabled);
    }

    /**
     * Also requires the channel, which getShellChanel leaves null on failure.
     */
    private boolean canConnect() {
        return mSession != null && mShellChannel != null;
    }

    private void constructRecieverThread() {
        mSshAnswerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    read();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                    e.printStackTrace();
                    OnSshError(e);
                }
            }
        });
    }

    @Override
    protected void prepare() throws JSchException {
        // This point is reached only if super.prepare returned normally, so the channel is opened
        // only on a session that has connected.
        super.prepare();
        if (mSession != null) {
            mShellChannel = getShellChanel(mSession);
        }
    }

    /**
     * Returns null after reporting any failure to the exception callback and the OnSshAnswer
     * listener. The channel is configured here but not connected; connect does that.
     */
    private ChannelShell getShellChanel(final Session session) {
        ChannelShell channel = null;
        try {
            channel = (ChannelShell) session.openChannel(SHELL_CHANELL_NAME);
            channel.setPtyType(getEmulationType());
            channel.setAgentForwarding(mAgentForwardingEnabled);
            setOutStream(channel.getOutputStream());
            setInStream(channel.getInputStream());
            channel.setPty(true);
        } catch (JSchException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            OnSshError(e);
            e.printStackTrace();
            channel = null;
        } catch (IOException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            if (channel != null && channel.isConnected()) {
                channel.disconnect();
            }
            OnSshError(e);
            e.printStackTrace();
            channel = null;
        }

        return channel;
    }

    /**
     * Failures are reported to the callbacks and OnSshError, not rethrown, so sendBytes never
     * throws; flush sends each call out at once.
     */
    private void write(byte[] data) {
        try {
            mOutStream.write(data);
            mOutStream.flush();
        } catch (IOException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            e.printStackTrace();
            OnSshError(e);
        }
    }

    /**
     * Runs on the reader thread; once its loop ends it disconnects the channel and the session and
     * releases mLock.
     */
    final void read() throws IOException, InterruptedException {
        
        mLock.lock();

        // The loop ends only when the flag is false and the channel is both closed and at EOF;
        // while either channel condition is unmet, polling continues even after the flag is
        // cleared.
        while (mRecieverEnabled || !mShellChannel.isClosed() || !mShellChannel.isEOF()) {
            // Clears the flag from the reader's side as soon as any end condition appears.
            if ((mShellChannel.isClosed() || mShellChannel.isEOF() || !mSession.isConnected())) {
                mRecieverEnabled = false;
            }
            if (mInStream.available() > 0) {
                int BUFFER_SIZE = 4096;
                byte[] tmp = new byte[BUFFER_SIZE];
                // Reads at most 4095 bytes, one fewer than the buffer holds; a return of -1 skips
                // delivery.
                int i = mInStream.read(tmp, 0, tmp.length - 1);
                if (i >= 0) {
                    try {
                        // Errors from decoding or from the listener are reported and the chunk is
                        // dropped, while the loop keeps running.
                        String data = new String(tmp, 0, i, mCharset);
                        if(mOnSshAnswer != null) {
                            mOnSshAnswer.OnAnswerData(data);
                        }
                    }catch(Exception e) {
                        CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                        e.printStackTrace();
                    }
                }
            } else {
                // With nothing available it sleeps 100 ms between polls; an interrupt here ends
                // read with InterruptedException, which the thread only logs.
                Thread.sleep(100);
            }
        }

        if (mShellChannel != null) {
            mShellChannel.disconnect();
            Log.i("mChanel", "disconnect");
        }

        if (mSession != null) {
            mSession.disconnect();
            Log.i("mSession", "disconnect");
        }

        mLock.unlock();
    }

    final void OnSshError(Exception ex) {
        if (mOnSshAnswer != null) {
            mOnSshAnswer.OnSshError(ex);
        }
    }

    @Override
    public void connect() throws JSchException {
        // Order matters: the parent opens and connects the session and prepare opens the channel;
        // then the channel connects before the reader starts and the listener is told true.
        super.connect();
        if (canConnect()) {
            mShellChannel.connect();
            startReciever();
            onSshConnectionStateChanged(true);
        }
    }

    @Override
    public void disconnect() {
        // Clears both references only while still connected, after which isConnected reports
        // false.
        mSpecificUserInfo.setAccepted(false);
        if (isConnected()) {
            stopReciever();
            mSession = null;
            mShellChannel = null;
        }
    }

    @Override
    public boolean isConnected() {
        return super.isConnected() && mShellChannel != null && mShellChannel.isConnected();
    }

    @Override
    public void sendBytes(byte[] bytes) {
        write(bytes);
    }

    /**
     * Reports whether the reader thread is alive, not the value of mRecieverEnabled.
     */
    public boolean isRecieverEnabled() {
        return mSshAnswerThread.isAlive();
    }

    public void startReciever() {
        mRecieverEnabled = true;
        mSshAnswerThread.start();

    }

    /**
     * Disconnects the session through the parent and then the channel, so read sees its end
     * conditions. lock blocks until read has left its loop and released mLock; if the reader never
     * started, lock returns at once and the interrupt is skipped because the thread is not alive.
     */
    @Override
    public void stopReciever() {
        super.stopReciever();
        mRecieverEnabled = false;
        mShellChannel.disconnect();
        mLock.lock();
        if (isRecieverEnabled()) {
            mSshAnswerThread.interrupt();
        }
        mLock.unlock();
    }

    private OutputStream getOutStream() {
        return mOutStream;
    }

    private void setOutStream(OutputStream outStream) {
        mOutStream = outStream;
    }

    private InputStream getInStream() {
        return mInStream;
    }

    private void setInStream(InputStream inStream) {
        this.mInStream = inStream;
    }

    /**
     * JSch takes columns before rows, so resize(24, 80, w, h) sets an 80-column, 24-row terminal.
     */
    public void resize(int row_count, int col_count, int img_width, int img_heigh) {
        if (mShellChannel != null) {
            mShellChannel.setPty(true);
            mShellChannel.setPtySize(col_count, row_count, img_width, img_heigh);
        }
    }

    public String getEmulationType() {
        return mEmulationType;
    }

    public void setEmulationType(String emulationType) {
        this.mEmulationType = emulationType;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public String getCharset() {
        return mCharset;
    }

    public boolean isAgentForwardingEnabled() {
        return mAgentForwardingEnabled;
    }

    public void setAgentForwardingEnabled(boolean isAgentForwardingEnabled) {
        mAgentForwardingEnabled = isAgentForwardingEnabled;
    }
    
}
