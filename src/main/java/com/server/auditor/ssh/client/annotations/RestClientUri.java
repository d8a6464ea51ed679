/*
 * Kept at run time, so reflection can read uri() from a model class.
 */
package com.server.auditor.ssh.client.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The list URI of the REST resource a model class is sent to or read from, relative to the host.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestClientUri {
    String uri();
}
