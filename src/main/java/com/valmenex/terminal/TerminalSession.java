/*
 * Connects a remote shell channel to an on-screen terminal display in both directions. Output from
 * the channel arrives in onStdOut and goes into a bounded queue that both threads share. A reader
 * thread drains that queue, passes each chunk to the parser, which writes into the display, and
 * then flushes the display. Keyboard input goes the other way through acceptString and
 * acceptSymbol, which encode it and send it only while the channel is opened. connect() must run
 * before output is delivered, because onStdOut uses the reader thread that connect() creates.
 */
package com.valmenex.terminal;

import com.valmenex.terminal.buffer.TerminalStrParser;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalDisplayFactory;
import com.valmenex.terminal.display.TerminalDrawerManager.ViewTypeSize;
import com.valmenex.terminal.exec.ExecConnection;
import com.valmenex.terminal.exec.GetOSConnection;
import com.valmenex.terminal.ssh.SshClient;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Terminal Session class is SSH Session and his Terminal representation.<br>
 * This is Level, which determine terminal emulator support.
 *
 */
public class TerminalSession implements ISession {

    /**
     * Runs mConnectThreadRunnable. A new thread is created on each connect() call.
     */
    private Thread mConnectThread;
    /**
     * Set only when the constructor's execConnection flag is true; every use checks it for null.
     */
    ExecConnection mExecConnection;
    Thread mExecThread;
    
    /**
     * UI listener for terminal state. It is also handed to the display in
     * setOnTerminalStateChangedListener.
     */
    TerminalStateChanged mOnTerminalStateChangedListener;
    /**
     * Stored only if a channel exists when it is set; onConnectionFailed and the exec runnable
     * skip it when null.
     */
    SshSessionStateChanged mOnTerminalSessionStateChanged;

    // buffer where stored info from stdout
    final Queue<String> mBufferQueue = new LinkedList<String>();

    /**
     * Its isRun flag is the stop signal that disconnect() clears.
     */
    private Reader mRunnableReader;
    Thread mThreadReader;

    // view
    TerminalDisplay mTerminalDisplay;

    // session channel where we read output data from server
    ISessionChannel mSessionChannel;

    // view props
    private int mWidth;
    /**
     * Pixel size stored once in init and sent to the channel with the grid size during connection.
     */
    private int mHeight;
    
    /**
     * Built on top of mTerminalDisplay, so parsed output lands directly in that display.
     */
    TerminalStrParser mTerminalStrParser;

    /**
     * Default TerminalSession constructor.
     *
     */
    public TerminalSession(int rows, int columns, int width, int height, ISessionChannel sshSessionChannel, boolean fast, boolean execConnection) {
    	if(execConnection) {
    		// The exec connection only exists here; it connects later, on its own thread, after
    		// the session channel is connected.
    		mExecConnection = new GetOSConnection();
    	}
        init(rows, columns, width, height, sshSessionChannel);
    }

    /**
     * Support method constructors. Initialize parameters from constructor.
     *
     */
    private void init(int rows, int columns, int width, int height, ISessionChannel data) {
        // The channel's emulation type chooses the display implementation, and rows and columns
        // set its grid.
        mTerminalDisplay = TerminalDisplayFactory.createTerminalDisplay(data.getEmulationType(), rows, columns);
        // Lets the display send query replies back through the channel and pass resize requests up
        // to the UI.
        mTerminalDisplay.setOnTerminalDisplayQueryListener(onTerminalDisplayStateQueryListener);
        this.mSessionChannel = data;
        // From here on, channel output flows into onStdOut and the buffer queue.
        this.mSessionChannel.setOnStandardStreamsListener(onStandardStreamsEvent);
        setWidth(width);
        setHeight(height);
        // Created after the display because the parser writes into it.
        mTerminalStrParser = new TerminalStrParser(mTerminalDisplay);
    }

    /**
     * Sets the session channel size from the current display size.
     */
    final void prepareSessionChannel(ISessionChannel session, int width, int height) {
        // Sends the display's current rows and columns together with the given pixel size.
        session.resize(mTerminalDisplay.getRowsCount(), mTerminalDisplay.getColumnsCount(), width, height);
    }

    /**
     * Reports an exception which occurs in the connect thread to the session state listener.
     *
     * @param e
     */
    final void onConnectionFailed(Exception e) {
        if (mOnTerminalSessionStateChanged != null) {
            mOnTerminalSessionStateChanged.onConnectionFailed(e);
        }
    }

    /**
     * Connects the session channel and starts the exec connection if needed.
     *
     */
    private Runnable mConnectThreadRunnable = new Runnable() {
        public void run() {
        	try {
                // perform additional operation with session channel before connection performed
                prepareSessionChannel(mSessionChannel, getWidth(), getHeight());
                mSessionChannel.setConnected(true);
                // Sends the same grid and pixel size again once setConnected(true) has returned.
                mSessionChannel.resize(mTerminalDisplay.getRowsCount(), mTerminalDisplay.getColumnsCount(), getWidth(), getHeight());
                // Starts only after the channel connects, since the exec runnable connects over
                // this channel's session.
                if(mExecConnection != null) {
                	mExecThread = new Thread(mExecConnectRunnable);
                	mExecThread.start();
                }
			} catch (Exception e) {
				// Any failure is reported to the global callback and then to the session listener;
				// there is no retry.
				CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
				e.printStackTrace();
				onConnectionFailed(e);
			}
        }
    };
    
    Runnable mExecConnectRunnable = new Runnable() {
        public void run() {
        	// Reports false when there is no exec connection; otherwise it uses the result of
        	// connecting over the channel's session.
        	boolean connected = (mExecConnection == null) ? false : mExecConnection.connect(getSession());
            if(mOnTerminalSessionStateChanged != null) {
                // The listener hears the outcome whether it is true or false.
                mOnTerminalSessionStateChanged.onExecChannelConnected(connected);
            }
        }
    };

    /**
     * Implementation calbacks: On output data from terminal.
     *
     */
    private OnStandardStreamsEvent onStandardStreamsEvent = new OnStandardStreamsEvent() {
        // Standard error data is dropped.
        @Override
        public void onStdErr(String data, int state) {
        }

        @Override
        public void onStdOut(String data) {
            // Starts the reader if it was created but not started. If connect() has not run,
            // mThreadReader does not exist yet.
            if (mThreadReader.getState() == Thread.State.NEW) {
                mThreadReader.start();
            }
            synchronized (mBufferQueue) {
                mBufferQueue.add(data);
                // Wakes the reader if it is waiting on an empty queue.
                mBufferQueue.notify();
                // limit size of buffer to save memory
                try {
                    // Applies backpressure. For example, when the 50th chunk is added, size is 50,
                    // so the channel's delivering thread waits, releasing the lock, until the
                    // reader clears the queue and calls notify.
                    if (mBufferQueue.size() >= 50) {
                        mBufferQueue.wait();
                    }
                } catch (final InterruptedException event) {
                    // An interrupt only prints the trace and returns without waiting further.
                    event.printStackTrace();
                }
            }
        }
    };

    private TerminalDisplayQuery onTerminalDisplayStateQueryListener = new TerminalDisplayQuery() {
        @Override
        public void onTerminalQuery(byte[] reply) {
            // Replies the display generates are sent to the channel as raw bytes, whatever the
            // opened state.
            mSessionChannel.sendBytes(reply);
        }

        @Override
        public void onResizeRequest(int rows, int columns) {
            // Only forwarded; the display and channel are resized if the listener calls resize().
            if (mOnTerminalStateChangedListener != null) {
                mOnTerminalStateChangedListener.onInternalResizeRequest(rows, columns);
            }
        }
    };

    /**
     * Runnable class of reading from queue and filling terminal display buffer.
     *
     */
    class Reader implements Runnable {
        /**
         * Volatile so the loop sees disconnect()'s write from another thread.
         */
        public volatile boolean isRun;
        /**
         * Private batch filled under the lock and parsed outside it, so onStdOut is not blocked
         * while parsing runs.
         */
        private Queue<String> mTempCharQueue;

        Reader() {
            mTempCharQueue = new LinkedList<String>();
            isRun = false;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("ParserThread");
            isRun = true;
            while (isRun) {
                synchronized (mBufferQueue) {
                    // An if, not a while, so any wake-up proceeds. An empty queue gives an empty
                    // batch and the loop rechecks isRun.
                    if (mBufferQueue.isEmpty()) {
                        try {
                            mBufferQueue.wait();
                        } catch (final InterruptedException event) {
                        	event.printStackTrace();
                        }
                    }
                    mTempCharQueue.addAll(mBufferQueue);
                    mBufferQueue.clear();
                    // Releases a producer blocked at the 50-chunk limit.
                    mBufferQueue.notify();
                }
                // isRun is checked before each chunk so a stop takes effect between chunks. Chunks
                // still in the batch are then left unparsed.
                while (!mTempCharQueue.isEmpty() && isRun) {
                    mTerminalStrParser.parse(mTempCharQueue.poll());
                    // The display is flushed after every chunk, not once per batch.
                    mTerminalDisplay.makeFlushDisplay();
                }
            }
        }
    }

    /**
     * ISession callback methods.
     */

    @Override
    public void connect() {
        // thread that connecting to server
        mConnectThread = new Thread(mConnectThreadRunnable);
        // The connect thread and the reader thread start together, and connect() returns without
        // waiting for either.
        mConnectThread.start();
        // thread of reading stdout in the buffer and pass to parser for
        // process
        mRunnableReader = new Reader();
        mThreadReader = new Thread(mRunnableReader);
        mThreadReader.start();
    }

    @Override
    public void disconnect() {
    	// The exec connection is torn down first, even when the channel is not opened.
    	if(mExecConnection != null) {
    		mExecConnection.disconnect();
    	}
        
        // All the channel and reader teardown below runs only while the channel reports opened.
        if (mSessionChannel.isOpened()) {
            try {
                // A failure here is reported, but teardown continues.
                mSessionChannel.setConnected(false);
            } catch (Exception e) {
            	CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                e.printStackTrace();
                onConnectionFailed(e);
            }
            mTerminalDisplay.discardBitmap(ViewTypeSize.SMALL_PREVIEW);
            // Clear the flag before notifying so that a reader waiting on an empty queue wakes up,
            // finds isRun false, and exits.
            mRunnableReader.isRun = false;
            synchronized (mBufferQueue) {
                mBufferQueue.notify();
            }
            try {
                // Blocks the caller until the reader finishes, which includes any chunk it is
                // parsing at that moment.
                mThreadReader.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void acceptString(String data) {
        if (mSessionChannel.isOpened()) {
        	try {
				// Encoded with the channel's charset. If the charset is unsupported, the error is
				// reported and nothing is sent.
				mSessionChannel.sendBytes(data.getBytes(mSessionChannel.getCharset()));
			} catch (UnsupportedEncodingException e) {
				CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
				e.printStackTrace();
			}
        }
    }

    public void acceptSymbol(byte data) {
        if (mSessionChannel.isOpened()) {
            // Sent unchanged as a single byte.
            mSessionChannel.sendBytes(new byte[] { data });
        }
    }

    public void acceptSymbol(char data) {
        if (mSessionChannel.isOpened()) {
            String dataStr = new String(new char[] { data });
            try {
				mSessionChannel.sendBytes(dataStr.getBytes(mSessionChannel.getCharset()));
			} catch (UnsupportedEncodingException e) {
				CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
				e.printStackTrace();
			}
        }
    }

    /**
     * When the channel is closed, the plain-char overload is used; it also sends only while the
     * channel is opened.
     */
    public void acceptSymbol(char data, boolean isCtrl, boolean isAlt) {
        if (!mSessionChannel.isOpened()) {
            acceptSymbol(data);
            return;
        }

        if (isCtrl) {
            // Ctrl is applied first, so Alt+Ctrl sends ESC followed by the control character.
            data = TerminalKeyConverter.convertToControl(data);
        }

        // Alt is sent as an ESC prefix
        if (isAlt) {
            // For example, Alt+x sends 0x1B and then 'x', as two separate writes.
            acceptSymbol((char) 0x1B);
        }

        acceptSymbol(data);
    }

    public void acceptSymbol(TerminalKeys data) {
        // A null code means the key has no sequence, and nothing is sent.
        char[] code = TerminalKeyConverter.decodeKey(data);
        if (mSessionChannel.isOpened() && code != null) {
            // Uses the platform default charset, not the channel charset.
            mSessionChannel.sendBytes((new String(code)).getBytes());
        }
    }

    public void acceptSymbol(TerminalAdditionalActionsKeys data) {
        // Terminal keys use the TerminalKeys overload. Other keys map to one character or to a
        // Ctrl combination, and any other type is ignored.
        if (data.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Terminal_Key) {
            acceptSymbol(data.getTerminalKey());
        } else if (data.getType() == TerminalAdditionalActionsKeys$TypeActionsKey.Other_Key) {
            final TerminalAdditionalActionsKeys$OtherKey other = data.getOtherKey();
            if (other == TerminalAdditionalActionsKeys$OtherKey.Tab) {
                acceptSymbol('\t');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Colon) {
                acceptSymbol(':');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Dot) {
                acceptSymbol('.');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Slash) {
                acceptSymbol('/');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Space) {
                acceptSymbol(' ');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Dollar) {
                acceptSymbol('$');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Minus) {
                acceptSymbol('-');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.Question) {
                acceptSymbol('?');
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.CtrlC) {
                // Ctrl combinations go through the Ctrl path; for example, CtrlC becomes 'c' with
                // isCtrl true.
                acceptSymbol('c', true, false);
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.CtrlL) {
                acceptSymbol('l', true, false);
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.CtrlX) {
                acceptSymbol('x', true, false);
            } else if (other == TerminalAdditionalActionsKeys$OtherKey.CtrlZ) {
                acceptSymbol('z', true, false);
            }
        }
    }

    public TerminalDisplay getTerminalDisplay() {
        return this.mTerminalDisplay;
    }

    @Override
    public SshClient getClient() {
        // The session channel is returned as the SshClient.
        return this.mSessionChannel;
    }

    public ISessionChannel getSessionChannel() {
        return this.mSessionChannel;
    }

    /**
     * Acts only when rows or columns change. For example, a 24x80 display asked for 24x80 with a
     * new width returns false and the channel is not told.
     */
    public boolean resize(int rows, int columns, final int width, final int height) {
        boolean resized = false;
        if (mSessionChannel != null) {
            final int currentRows = mTerminalDisplay.getRowsCount();
            final int currentColumns = mTerminalDisplay.getColumnsCount();
            if (currentRows != rows || currentColumns != columns) {
                mTerminalDisplay.resize(rows, columns);
                mSessionChannel.resize(rows, columns, width, height);
                resized = true;
            }
        }
        return resized;
    }

    public void setOnTerminalStateChangedListener(TerminalStateChanged l) {
        this.mOnTerminalStateChangedListener = l;
        // The display reports its state changes straight to this listener.
        mTerminalDisplay.setOnTerminalChangedListener(this.mOnTerminalStateChangedListener);
    }

    public void setOnSessionStateChangedListener(SshSessionStateChanged l) {
        // With no channel, the listener is not stored here either.
        if (mSessionChannel != null) {
            mSessionChannel.setOnSessionStateChangedListener(l);
            this.mOnTerminalSessionStateChanged = l;
        }
    }

    final int getWidth() {
        return this.mWidth;
    }

    private void setWidth(final int width) {
        this.mWidth = width;
    }

    final int getHeight() {
        return this.mHeight;
    }

    private void setHeight(final int height) {
        this.mHeight = height;
    }
    
    public void setKnownHostsFile(File file) {
    	mSessionChannel.setKnownHostsFile(file);
    }
    
    @Override
    public Session getSession() {
    	// The exec connection uses this JSch session.
    	return mSessionChannel.getSession();
    }

	/**
	 * Null unless the session was constructed with execConnection true.
	 */
	public ExecConnection getExecConnection() {
		return mExecConnection;
	}

}
