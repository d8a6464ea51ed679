/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.server.auditor.ssh.client.exceptions;

/**
 * A key size outside the range a key can be generated with.
 */
public class InvalidKeySizeException extends RuntimeException {

    public InvalidKeySizeException(String message) {
        super(message);
    }
}
