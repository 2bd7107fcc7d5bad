package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.compliance.db.ActionStatus;

/**
 * The main interface for defining an action to be invoked as a result of an event.
 */
public interface Action
{
    /**
     * Invoke the action.
     * @param context
     * @param results the results object to set the returned state, if any.
     * @return 0 issued has been completed, 1 if issue needs human intervention, 
     * -1 if the issue is still being acted upon.
     */
    int invoke(ActionContext context, ActionStatus results) throws ActionInvocationException;

    /**
     * Default base key to use for the ActionStatus on this action.
     * @return default base key for ActionStatus
     */
    String getActionStatusBaseKey();

    /**
     * Get the target page for a manual action widget, if any.
     * @return target page, null if none.
     */
    String getManualTargetPage();

    /**
     * Does this action result in the propagation of results from another server (not this server)?
     * @return true of this action result in results coming from another server.
     */
    boolean isAsyncAction();

}
