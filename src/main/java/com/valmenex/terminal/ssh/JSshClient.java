/*
 * Opens an SSH session through JSch with either password or key authentication, then keeps it
 * alive and watches it. connect() calls prepare(), which builds and connects the session in
 * getSshSession from the stored host, credentials, compression and timing; connect then starts a
 * keep-alive timer and a state timer that reports the first disconnect it sees. Questions JSch
 * raises while connecting go to UserInfoAdapter, which blocks on syncObject until
 * continueConnecting or stopConnecting is called from another thread. setKnownHostsFile must be
 * called before connect.
 */
package com.valmenex.terminal.ssh;

import android.text.TextUtils;
import android.util.Log;

import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SSH client implementation based on JSch
 * 
 */
public class JSshClient implements SshClient {

    /**
     * Period in milliseconds of the session-state poll that connect starts.
     */
    private static final int SESSION_STATE_INTERVAL = 500;

    /**
     * Milliseconds per second; the keep-alive and timeout settings are stored in seconds and
     * multiplied by this before JSch sees them.
     */
    private static final int SECOND                 = 1000;

    /**
     * Monitor shared with UserInfoAdapter: a prompt waits on it while the JSch connect thread is
     * blocked, and continueConnecting or stopConnecting notify it to let that thread resume.
     */
    public final Object      syncObject             = new Object();

    private String           mHostName;

    private int              mPort;

    /**
     * Stored as the CompressionLevel declaration index, so 0 means Disabled, which
     * isCompressionUsed relies on.
     */
    private int              mCompressionLevel;

    private String           mUserName;

    private boolean          mIsPublicKeyMode;

    private String           mPassword;

    private String           mPublicKey;

    private String           mPrivateKey;

    private int              mTimeOutSeconds        = 60;

    private String           mPassphrase;

    private JSch             mJschHandle;
    
    /**
     * Zero means connect schedules no keep-alive task, and the JSch server-alive interval is also
     * set to 0 ms.
     */
    private int              mKeepAliveIntervalSeconds = 0;
    
    private int              mKeepAliveMaxCount        = 1;

    /**
     * Has no default: getSshSession calls exists() on it, so it must be set before connect.
     */
    private File             mKnownHostFile;

    protected Session        mSession;

    protected OnSshAnswer    mOnSshAnswer;

    /**
     * Receives prompts and holds the user's answers; the protected constructor leaves it null, and
     * disconnect, continueConnecting and stopConnecting dereference it, so it must be set first.
     */
    protected IConcurrentUserInfo      mSpecificUserInfo;
    
    protected SessionStateChanged      mSessionStateChanged;

    /**
     * Created once per client; a cancelled Timer rejects new tasks, so after stopReciever this
     * instance cannot schedule keep-alives again.
     */
    private Timer            mKeepAliveSenderTimer  = new Timer();

    /**
     * Its task stops itself after reporting a disconnect; stopReciever does not cancel this timer.
     */
    private Timer            mSessionStateTimer     = new Timer();

    /**
     * Password constructor: the key fields stay null and key mode is off.
     */
    public JSshClient(IConcurrentUserInfo callback, String hostName, int port, String userName, String password, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        this(callback, hostName, port, userName, password, null, null, null, false, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
    }

    /**
     * Key constructor: the empty password passed on is never stored, because key mode skips
     * setPassword.
     */
    public JSshClient(IConcurrentUserInfo callback, String hostName, int port, String userName, String publicKey, String passphrase, String privateKey, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        this(callback, hostName, port, userName, "", publicKey, passphrase, privateKey, true, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
    }

    /**
     * For subclasses that supply their IConcurrentUserInfo later through setSpecificUserInfo.
     */
    protected JSshClient(String hostName, int port, String userName, String password, String publicKey, String passphrase, String privateKey, boolean keyMode, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        this(null, hostName, port, userName, password, publicKey, passphrase, privateKey, keyMode, keepAliveIntervalSeconds, keepAliveMaxCount, timeOutSeconds);
    }

    /**
     * Only the credentials that match keyMode are stored; the others stay null. Compression starts
     * Disabled, so a different level must be set after construction and before connect to take
     * effect.
     */
    public JSshClient(IConcurrentUserInfo callback, String hostName, int port, String userName, String password, String publicKey, String passphrase, String privateKey, boolean keyMode, int keepAliveIntervalSeconds, int keepAliveMaxCount, int timeOutSeconds) {
        setKeyMode(keyMode);
        setHostName(hostName);
        setPort(port);
        setUserName(userName);
        if (!isKeyMode()) {
            setPassword(password);
        } else {
            setPrivateKeyData(privateKey);
            setPublicKeyData(publicKey);
            setPassphrase(passphrase);
        }
        mSpecificUserInfo = callback;
        mKeepAliveMaxCount = keepAliveMaxCount;
        mKeepAliveIntervalSeconds = keepAliveIntervalSeconds;
        mTimeOutSeconds = timeOutSeconds;
        setCompressionLevel(CompressionLevel.Disabled);
    }

    /**
     * Private, so a subclass's own canConnect does not replace it; connect here always uses this
     * session-only check.
     */
    private boolean canConnect() {
        return mSession != null;
    }

    /**
     * Builds and connects the session; subclasses extend it to open channels. If getSshSession
     * throws, mSession keeps its previous value because the assignment never runs.
     */
    protected void prepare() throws JSchException {
        mSession = getSshSession(mHostName, mPort);
    }

    private Properties getSshDefaultProperties() {
        Properties config = new Properties();
        // With ask, an unknown host key is handed to UserInfoAdapter.promptYesNo rather than
        // accepted or refused outright.
        config.put("StrictHostKeyChecking", "ask");
        if (isKeyMode()) {
            // Restricts authentication to public keys in key mode; password mode keeps JSch's
            // default order.
            config.put("PreferredAuthentications", "publickey");
        }
        return config;
    }

    public void setOnSessionStateChanged(SessionStateChanged listener) {
        mSessionStateChanged = listener;
    }

    /**
     * Creates a fresh JSch handle on every call, so identities and known hosts from an earlier
     * connect are not reused. The returned session is already connected, or the call throws.
     */
    private Session getSshSession(String hostName, int port) throws JSchException {
        mJschHandle = new JSch();
        Session session;

        // add identity if key mode
        if (isKeyMode()) {
            try {
                // An empty public key is replaced by a one-byte array so addIdentity always
                // receives a non-null public key array.
                byte[] pub = TextUtils.isEmpty(getPublicKeyData()) ? new byte[1] : getPublicKeyData().getBytes();
                // Any failure here, including a null private key or passphrase, is only reported;
                // the session is still created, without this identity.
                mJschHandle.addIdentity("Current keys", getPrivateKeyData().getBytes(), pub, getPassphrase().getBytes());
            } catch (Exception e) {
                CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                e.printStackTrace();
            }
        }

        // create session
        session = mJschHandle.getSession(getUserName(), hostName, port);

        session.setConfig(getSshDefaultProperties());

        // enable compression if needed
        applyCompression(session, getCompressionLevel());

        // set advanced options
        session.setServerAliveCountMax(mKeepAliveMaxCount);
        // JSch takes milliseconds, so an interval of 15 seconds becomes 15000, with up to
        // mKeepAliveMaxCount unanswered probes allowed.
        session.setServerAliveInterval(mKeepAliveIntervalSeconds * SECOND);
        
        // If the file does not exist JSch gets no known hosts, so with ask every host key reaches
        // promptYesNo.
        if (mKnownHostFile.exists()) {
            mJschHandle.setKnownHosts(mKnownHostFile.getAbsolutePath());
        }

        if (!isKeyMode()) {
            session.setPassword(getPassword());
        }

        session.setUserInfo(new UserInfoAdapter(this));

        // A 60-second timeout becomes 60000 ms; it is set before connect so it covers the
        // handshake.
        session.setTimeout(mTimeOutSeconds * SECOND);
        try {
            // Blocks this thread through key exchange and authentication, including any waits on
            // syncObject for user answers.
            session.connect();
        } catch (NoClassDefFoundError e) {
            // Turns a missing class raised during connect into a JSchException, so callers handle
            // a single exception type.
            throw new JSchException("No Kerberos");
        }

        return session;
    }

    /**
     * Whether to compress is decided by the stored level through isCompressionUsed; the argument
     * only supplies the numeric level sent to JSch.
     */
    private void applyCompression(Session session, CompressionLevel compression) {
        if (isCompressionUsed()) {
            session.setConfig("compression.s2c", "zlib@openssh.com,zlib,none");
            session.setConfig("compression.c2s", "zlib@openssh.com,zlib,none");
            // Sends the declaration index, so Normal becomes "2" and High becomes "4".
            session.setConfig("compression_level", String.valueOf(CompressionLevel.getValue(compression)));
        }
    }

    /**
     * Returns false when there is no connected session or the send throws, which makes the
     * keep-alive task cancel itself.
     */
    final boolean sendKeepAlive() {
        try {
            if (mSession != null && mSession.isConnected()) {
                Log.d("Keep Alive Message", "send");
                mSession.sendKeepAliveMsg();
                return true;
            }
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
        }
        return false;
    }

    protected void onSshConnectionStateChanged(boolean stateConnected) {
        if (mOnSshAnswer != null) {
            mOnSshAnswer.OnConnectionStateChanged(stateConnected);
        }
    }

    // ssh client public interface

    protected boolean isKeyMode() {
        return mIsPublicKeyMode;
    }

    private void setKeyMode(boolean isPublicKeyMode) {
        mIsPublicKeyMode = isPublicKeyMode;
    }

    /**
     * prepare has already connected the session, so the isConnected guard normally skips a second
     * connect. Both timers start with zero delay, so the first keep-alive and the first state
     * check run at once.
     */
    @Override
    public void connect() throws JSchException {
        prepare();
        if (canConnect()) {
            if (!mSession.isConnected()) {
                mSession.connect();
            }
            if (mKeepAliveIntervalSeconds != 0) {
                mKeepAliveSenderTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (!sendKeepAlive()) {
                            cancel();
                        }
                    }
                }, 0, mKeepAliveIntervalSeconds * SECOND); // start immediately, repeat every keep-alive interval
            }
            mSessionStateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Reports the disconnect once and then stops polling; with no listener set,
                    // the poll keeps running and reports nothing.
                    if ((mSession == null || !mSession.isConnected()) && mSessionStateChanged != null) {
                        mSessionStateChanged.onDisconnect();
                        cancel();
                    }
                }
            }, 0, SESSION_STATE_INTERVAL); // start immediately, repeat every state check interval
        }
    }

    /**
     * Marks any pending prompt as declined, then tears down only if the session is still live; a
     * session that has already dropped keeps its reference.
     */
    @Override
    public void disconnect() {
        mSpecificUserInfo.setAccepted(false);
        if (isConnected()) {
            stopReciever();
            mSession = null;
        }
    }

    @Override
    public boolean isConnected() {
        return mSession != null && mSession.isConnected();
    }

    @Override
    public void continueConnecting() {
        // Accepts the pending prompt and wakes the connect thread waiting in UserInfoAdapter; the
        // answer must already be stored in the user info, because the adapter reads it after
        // waking.
        synchronized (syncObject) {
            mSpecificUserInfo.setAccepted(true);
            syncObject.notifyAll();
        }
    }

    /**
     * Declines and clears the stored password and passphrase before waking the waiting thread, so
     * the adapter returns false and JSch receives null credentials.
     */
    @Override
    public void stopConnecting() {
        synchronized (syncObject) {
            mSpecificUserInfo.setAccepted(false);
            mSpecificUserInfo.setPassword(null);
            mSpecificUserInfo.setPassphrase(null);
            syncObject.notifyAll();
        }
    }

    @Override
    public IConcurrentUserInfo getUserInfo() {
        return mSpecificUserInfo;
    }

    public void setKnownHostsFile(File knownHostsFile) {
        mKnownHostFile = knownHostsFile;
    }

    /**
     * Requires a non-null session. After it disconnects, the state poll sees the dropped session
     * and reports it.
     */
    public void stopReciever() {
        mSession.disconnect();
        mKeepAliveSenderTimer.cancel();
        mKeepAliveSenderTimer.purge();
    }

    public void setOnSshAnswerListener(OnSshAnswer SshAnswer) {
        this.mOnSshAnswer = SshAnswer;
    }

    public void removeOnSshAnswerListener() {
        if (mOnSshAnswer != null) {
            mOnSshAnswer = null;
        }
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPublicKeyData() {
        return mPublicKey;
    }

    public void setPublicKeyData(String publicKeyData) {
        mPublicKey = publicKeyData;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public String getPrivateKeyData() {
        return mPrivateKey;
    }

    public void setPrivateKeyData(String privateKeyData) {
        this.mPrivateKey = privateKeyData;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public boolean isPublicKeyMode() {
        return mIsPublicKeyMode;
    }

    public void setPublicKeyMode(boolean publicKeyMode) {
        mIsPublicKeyMode = publicKeyMode;
    }

    /**
     * Converts the stored index back; an index outside the enum range reads as Disabled.
     */
    public CompressionLevel getCompressionLevel() {
        return CompressionLevel.getLevel(mCompressionLevel);
    }

    public void setCompressionLevel(CompressionLevel level) {
        mCompressionLevel = CompressionLevel.getValue(level);
    }
    
    public boolean isCompressionUsed() {
        return mCompressionLevel != 0;
    }

    public Session getSession() {
        return mSession;
    }

    public void setSpecificUserInfo(IConcurrentUserInfo mSpecificUserInfo) {
        this.mSpecificUserInfo = mSpecificUserInfo;
    }
}
