package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Action class called to put up UI for adding an e-mail target to 
 * a rule.
 */
public class CreateEmailAction extends ActionBeanBase
{
    public String validate(final HttpServletRequest request) throws Exception
    {
        return null;
    }
    
    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {        
        // Drops any "emailTarget" left in the session so the form starts empty.
        SessionUtil.removeSessionAttribute(request, "emailTarget");
        
        return "createemail.jsp";
    }
}
