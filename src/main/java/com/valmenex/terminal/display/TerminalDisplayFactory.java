/*
 * Builds a TerminalDisplay of the given size, using the VT100 identification only for the exact
 * string vt100 and the Xterm identification for anything else.
 */
package com.valmenex.terminal.display;

public class TerminalDisplayFactory {

    public static TerminalDisplay createTerminalDisplay(String terminalToEmulate, int rows, int columns) {
        // Case-sensitive match; a null name throws NullPointerException.
        if (terminalToEmulate.equals("vt100")) {
            return new TerminalDisplay(rows, columns, TerminalDisplayConstants.VT100_ID);
        } else {
            return new TerminalDisplay(rows, columns, TerminalDisplayConstants.XTERM_ID);
        }

    }

}
