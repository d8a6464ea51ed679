/*
 * Applies ApiAdapterAbstract's status marking to port forwarding rule rows, with the rules
 * database adapter supplied by Guice injection.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * Local writes of port forwarding rules for the next sync.
 */
public class PFApiAdapter extends ApiAdapterAbstract<RuleDBModel> {

    @Inject
    public PFApiAdapter(PFRulesDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
