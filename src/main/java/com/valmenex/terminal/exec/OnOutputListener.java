/*
 * Callback that gets the text output of an exec connection.
 */
package com.valmenex.terminal.exec;

/**
 * Gets the output of an exec connection.
 */
public interface OnOutputListener {

    public void onOutput(String output);
}
