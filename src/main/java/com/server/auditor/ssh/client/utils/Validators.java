/*
 * Holds static input checks; validateEmail rejects null before matching Android's email pattern
 * against the whole text.
 */
package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

public class Validators {

    /**
     * True when the whole text is an email address, e.g. "user@example.com".
     */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
