/*
 * Checked exception with an optional detail message and no added fields or behaviour.
 */
package com.server.auditor.ssh.client.exceptions;

public class EditConnectionException extends Exception {

	public EditConnectionException() {
		super();

	}

	public EditConnectionException(String message) {
		super(message);
	}

}
