package com.valmenex.terminal.display;

/**
 * Byte sequences and marker characters shared by the terminal display.
 */
public class TerminalDisplayConstants {

	/**
	 * The response to a device status report request (terminal OK)
	 */
	public final static byte[] DEVICE_REPORT = new byte[] { 033, '[', '0', 'n' };

    /**The segment of terminal report, used to identify that terminal is vt100 compatible
     * Identify terminal to be VT100, Advanced Video Option (0 - no option)
     */
	protected final static byte[] VT100_ID = new byte[] { 033, '[', '?', '1', ';', '0', 'c' };

    /**The segment of terminal report, used to identify that terminal is Xterm compatible*/
    protected final static byte[] XTERM_ID = new byte[] { 033, '[', '?', '1', ';', '2', 'c' };

    /**
     * Chars that identifies a deleting backward of the previous char, that's being added to the text buffer
     */
    public final static char BACKSPACE_CHARACTER_INACTIVE = '\uafaf';

    /**Character that represents REPLACEMENT CHARACTER (U+FFFD)
     */
    public final static char REPLACEMENT_CHARACTER = '\uFFFD';

}
