/*
 * Exec connection whose command asks the host for its kernel and distribution.
 */
package com.valmenex.terminal.exec;

/**
 * Exec connection which asks the host for its OS: the first output line is the kernel name and
 * release, the second the distribution.
 */
public class GetOSConnection extends ExecConnection {

	/**
	 * If lsb_release is missing or fails, the first line of the release files is used; errors go
	 * to /dev/null so missing tools add no error text.
	 */
	private static final String
	GET_OS_COMMAND = "uname -sr; lsb_release -ds 2>/dev/null || cat /etc/*release 2>/dev/null | head -n 1";

	public GetOSConnection() {
		super(GET_OS_COMMAND);
	}
}
