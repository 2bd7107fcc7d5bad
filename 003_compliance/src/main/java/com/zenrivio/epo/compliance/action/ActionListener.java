/*
 * Callbacks told when an action starts and when it finishes with its status.
 */
package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.ActionStatus;

public interface ActionListener
{
    public void actionStarted(Action a);
    public void actionCompleted(Action a, ActionStatus as);
}
