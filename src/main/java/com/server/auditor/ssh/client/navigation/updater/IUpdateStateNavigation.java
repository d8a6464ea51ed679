/*
 * Single-method contract for handing over the Viewable that drives the current navigation state.
 */
package com.server.auditor.ssh.client.navigation.updater;

import com.server.auditor.ssh.client.interfaces.Viewable;

public interface IUpdateStateNavigation {

    void updateState(Viewable viewable);

}
