/*
 * Carries the answers to password, passphrase and yes/no prompts from the UI back to the
 * connecting thread. The UI stores each answer through the setters, and the connecting thread
 * reads it after it resumes.
 */
package com.valmenex.terminal.ssh;

/**
 * User info shared between the connecting thread and the UI: a prompt starts the UI and returns,
 * the connecting thread then waits until the client's continueConnecting or stopConnecting.
 */
public interface IConcurrentUserInfo {

    public boolean isAccepted();

    public void setAccepted(boolean accepted);

    public String getPassword();

    public void setPassword(String password);

    public String getPassphrase();

    public void setPassphrase(String passphrase);

    public void promptPassword(String message, SshClient client);

    public void promptPassphrase(String message, SshClient client);

    public void promptYesNo(String message, SshClient client);

    public void showMessage(String message);
}
