/*
 * Receives text read from a session channel's standard output and error streams.
 */
package com.valmenex.terminal;

/**
 * Listener of the data a session channel reads.
 */
public interface OnStandardStreamsEvent {

    public void onStdOut(String data);

    /**
     * @param data error text
     * @param state length of the error text
     */
    public void onStdErr(String data, int state);
}
