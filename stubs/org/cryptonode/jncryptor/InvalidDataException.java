/*
 * Stand-in for JNCryptor's InvalidDataException: the served jar (jncryptor 1.2.0) keeps it
 * package-private, and the app catches it from another package.
 */
package org.cryptonode.jncryptor;

/**
 * A checked exception carrying a message.
 */
public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
