package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action to delete an exe registration.
 *
 */
public class DeleteExeAction extends ExeActionBase
{
    /**
     * Nothing to set up here; the exe name comes in through the bean data held by ExeActionBase.
     */
    public DeleteExeAction()
    {
    }

    /**
     * Overrides ActionBeanBase to make sure sufficient account permissions are
     * present to make a change to the exe registration.
     *
     * @param request
     *
     * @return "actiontaken.jsp" to redirect to that page, or null to continue.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // The base check runs first, so any exception it throws stops the request before the
        // permission check.
        super.validate(request);

        if ( SessionUtil.canEdit(request, "displaycommands.do") == false )
        {
            // Users without edit rights go to the action-taken page, and execute is never reached.
            return("actiontaken.jsp");
        }

        return(null);
    }

    public String execute(HttpServletRequest  request,
                          HttpServletResponse response) throws Exception
    {
        // Clean up the exe name
        m_exeName = m_exeName.trim();

        // The exe is removed from the shared tool registry, not from a per-session copy.
        Server.getToolRegistry().removeExe(
            m_exeName,  DeleteExeAction.class.getClassLoader()
        );

        // The registry change is saved only after the removal has succeeded.
        SaveExeAction.saveRegisteredExes(request);

        // Send the user back to the commands list so the removal shows up.
        return("displaycommands.do");
    }


}
