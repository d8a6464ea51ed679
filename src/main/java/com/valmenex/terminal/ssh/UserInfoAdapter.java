/*
 * Bridges JSch's authentication callbacks to the client's IConcurrentUserInfo. Each prompt holds
 * the client's syncObject, notifies an SshSessionStateChanged listener if one is present, asks the
 * user info to show the prompt, then waits on the monitor until continueConnecting or
 * stopConnecting wakes it. The result comes from isAccepted, and credentials are read from the
 * values the user info has stored.
 */
package com.valmenex.terminal.ssh;

import com.valmenex.terminal.SshSessionStateChanged;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

class UserInfoAdapter implements UIKeyboardInteractive, UserInfo {
    
    /**
     * Gives access to the client's monitor, listener, user info and key mode.
     */
    final JSshClient           client;

    UserInfoAdapter(JSshClient resolver) {
        client = resolver;
    }

    /**
     * Returns the stored answer, which is meaningful only after an accepted prompt; stopConnecting
     * sets it to null.
     */
    @Override
    public String getPassphrase() {
        return client.mSpecificUserInfo.getPassphrase();
    }

    @Override
    public String getPassword() {
        return client.mSpecificUserInfo.getPassword();
    }

    @Override
    public boolean promptPassword(String message) {
        if (client.mSpecificUserInfo == null) {
            return false;
        }
        synchronized (client.syncObject) {
            if (client.mSessionStateChanged instanceof SshSessionStateChanged) {
                ((SshSessionStateChanged) client.mSessionStateChanged).onPromptPassword();
            }
            client.mSpecificUserInfo.promptPassword(message, client);
            try {
                // wait releases the monitor so continueConnecting or stopConnecting can enter and
                // notify; an interrupt is logged and the method goes on to read isAccepted.
                client.syncObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // continueConnecting leaves this true and stopConnecting leaves it false.
        return client.mSpecificUserInfo.isAccepted();
    }

    @Override
    public boolean promptPassphrase(String message) {
        if (client.mSpecificUserInfo == null) {
            return false;
        }
        synchronized (client.syncObject) {
            if (client.mSessionStateChanged instanceof SshSessionStateChanged) {
                ((SshSessionStateChanged) client.mSessionStateChanged).onPromptPassphrase();
            }
            client.mSpecificUserInfo.promptPassphrase(message, client);
            try {
                client.syncObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return client.mSpecificUserInfo.isAccepted();
    }

    /**
     * Host key questions arrive here because StrictHostKeyChecking is ask; returning true lets
     * JSch accept the key and continue.
     */
    @Override
    public boolean promptYesNo(String message) {
        if (client.mSpecificUserInfo == null) {
            return false;
        }
        synchronized (client.syncObject) {
            if (client.mSessionStateChanged instanceof SshSessionStateChanged) {
                ((SshSessionStateChanged) client.mSessionStateChanged).onPromptYesNo(message);
            }
            client.mSpecificUserInfo.promptYesNo(message, client);
            try {
                client.syncObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return client.mSpecificUserInfo.isAccepted();

    }

    @Override
    public void showMessage(String message) {
        if (client.mSpecificUserInfo != null) {
            client.mSpecificUserInfo.showMessage(message);
        }
    }

    @Override
    public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
        String[] response;
        boolean accepted;

        // Answers only the first prompt, with the password or the passphrase depending on key
        // mode, so prompt must hold at least one entry; the message shown joins destination and
        // that prompt with a space.
        if (!client.isKeyMode()) {
            accepted = promptPassword(String.format("%s %s", destination, prompt[0]));
            response = new String[] { client.mSpecificUserInfo.getPassword() };
        } else {
            accepted = promptPassphrase(String.format("%s %s", destination, prompt[0]));
            response = new String[] { client.mSpecificUserInfo.getPassphrase() };
        }

        // A cancelled prompt answers null, which JSch takes as the user's cancel; any other answer
        // makes the server ask again.
        return accepted ? response : null;
    }

}
