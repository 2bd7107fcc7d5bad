package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Base class for action classes called to put up UI for adding a destination to the database.
 */
public abstract class CreateDestinationActionBase extends ActionBeanBase
{
    /**
     * No preconditions; always returns null.
     */
    public String validate(final HttpServletRequest request) throws Exception
    {
        return null;
    }
    
    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {   
        // Drops any "dbobean" left in the session so the form starts empty.
        SessionUtil.removeSessionAttribute(request, "dbobean");
        return m_returnPage;
    }
    
    /**
     * Subclasses set this in their constructor; it stays null otherwise.
     */
    protected String m_returnPage = null;    
}
