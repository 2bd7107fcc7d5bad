package com.zenrivio.epo.compliance.action;

import com.zenrivio.epo.common.action.ActionStatusListener;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.core.db.base.DatabaseObject;

/**
 * This abstract class implements the basic Action <code>DatabaseObject</code>
 * functionality by arbitrating between the "display" IDE (<code>Action</code>)
 * and its associated database representation <code>ActionBase</code>.
 */
public abstract class ActionImplBase extends ActionBase implements Action, ActionStatusListener
{

    /* (non-Javadoc)
     * @see com.zenrivio.epo.common.action.ActionStatusListener#setResults(int, java.lang.String, java.lang.String, com.zenrivio.epo.core.db.base.DatabaseObject)
     */
    public void setResults(int result, String output, String action_name, DatabaseObject returnStatus)
    {
        // returnStatus must be an ActionStatus, otherwise this throws ClassCastException.
        ActionStatus as = (ActionStatus) returnStatus;

        as.setStatus(new Integer(result));
        // A null action name is stored as an empty string, while a null output leaves the existing
        // output unchanged.
        if (action_name == null)
            action_name = "";
        
        as.setActionDetail(action_name);
        
        if (output != null)
        {
            as.setActionOutputString(output);
        }

    }

    
    /**
     * The action type is used as the display string.
     */
    public String toString()
    {
        return getType();
    }
    
    
    /**
     * Accepts -1 through 3. For example, -1 (still being acted upon) and 1 (needs intervention)
     * apply, but 4 does not.
     */
    public boolean appliesToStatus(int status)
    {
        // default implementation is for action statuses in the accepted range.
        boolean applies = ((status >= -1) && (status <= 3));
        return applies;
    }

    /**
     * By default, return the action list page.
     */
    public String getManualTargetPage()
    {
        return "displayactionlist.do";
    }

    /**
     * By default, actions are non-async
     */
    public boolean isAsyncAction()
    {
        return false;
    }
}
