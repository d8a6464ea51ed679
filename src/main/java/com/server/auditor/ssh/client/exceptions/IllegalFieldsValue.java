/*
 * Checked exception with an optional detail message and nothing else added.
 */
package com.server.auditor.ssh.client.exceptions;

public class IllegalFieldsValue extends Exception {

	public IllegalFieldsValue() {
		super();
	}

	public IllegalFieldsValue(String detailMessage) {
		super(detailMessage);
	}

}
