/*
 * Joins Parcelable and IPFRule into one type, adding no members.
 */
package com.server.auditor.ssh.client.interfaces;

import android.os.Parcelable;

import com.valmenex.terminal.portforwarding.IPFRule;

public interface SAPFRule extends Parcelable, IPFRule {
}
