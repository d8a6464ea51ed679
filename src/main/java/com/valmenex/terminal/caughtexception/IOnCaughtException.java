/*
 * Sink for exceptions and issues the terminal code catches, with an optional text tag or extra
 * detail.
 */
package com.valmenex.terminal.caughtexception;

/**
 * Receives the exceptions and issues the terminal catches.
 */
public interface IOnCaughtException {

    public void onCaughtException(String tag);

    public void onCaughtException(Throwable e);

    public void onCaughtException(Throwable e, String extraInfo);

    /**
     * Records an issue by an action and a label rather than an exception.
     */
    public void onCaughtIssue(String action, String label);
}
