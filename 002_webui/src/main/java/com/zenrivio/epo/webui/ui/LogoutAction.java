/*
 * Logs the user out by clearing the stored EpoUser, then chooses the next page from the
 * showLoginPage property.
 */
package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <code>LogoutAction</code> implementation
 */
public class LogoutAction extends ActionBeanBase {
    	
	/** Logger */	
	Logger m_log = Logger.getLogger(LogoutAction.class);

	/**
	 * Only the exact, case-sensitive string "true" selects start.jsp; any other value, including
	 * this default, selects restart.jsp.
	 */
	private String m_showLoginPage = "false";

    /**
     * Nothing to validate for logout; always returns null so the action
     * continues.
     */
    @Override    
    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }
    /**
     * Executes the ActionBean
     * @param request HTTPServletRequest object containing request state
     * @param response HTTPServletResponse 
     * @return String
     * @throws Exception on error
     */
    @Override
    public String execute(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        m_log.debug("Webui logging out.");        
        
    	// The user is cleared before the page is chosen. ControllerServlet also runs this action
    	// for every unauthenticated request other than login.do, so those requests end here too.
    	UserUtil.clearEpoUser(request);

    	if(m_showLoginPage.compareTo("true") == 0) {
        	return "start.jsp";            		
    	}
    	else  {         
    		return "restart.jsp";
    	}
    }

	public String getShowLoginPage() {
		return m_showLoginPage;
	}
	public void setShowLoginPage(String showLoginPage) {
		this.m_showLoginPage = showLoginPage;
	}
}
