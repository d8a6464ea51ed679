/*
 * Receives the chosen color scheme in two calls: one with its list position, one with its display
 * name.
 */
package com.server.auditor.ssh.client.interfaces;

public interface IColorSchemeSetter {
    /**
     * The index is the position of the scheme in the color scheme list, the text its name.
     */
    void setColorSchemeIndex(int schemeIndex);

    void setColorSchemeText(String text);
}
