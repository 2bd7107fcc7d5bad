/*
 * Opens the page for adding an external tool. validate never diverts, and execute removes any
 * exttoolTarget session attribute so that no earlier value remains in the session when
 * createexttool.jsp is shown.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Action class called to put up UI for adding an external tool.
 */
public class CreateExtToolAction extends ActionBeanBase
{
    public String validate(final HttpServletRequest request) throws Exception
    {
        return null;
    }
    
    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {        
        SessionUtil.removeSessionAttribute(request, "exttoolTarget");
        
        return "createexttool.jsp";
    }
}
