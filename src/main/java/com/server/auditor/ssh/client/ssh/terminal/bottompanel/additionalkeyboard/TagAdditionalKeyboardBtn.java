/*
 * Pairs an integer id with a string value, both public fields set by the constructor.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

public class TagAdditionalKeyboardBtn {
    public int mId;
    public String mValue;

    public TagAdditionalKeyboardBtn(int id, String value) {
        mId = id;
        mValue = value;
    }
}
