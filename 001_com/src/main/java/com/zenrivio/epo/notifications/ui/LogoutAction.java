package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * LogoutAction is a struts logout action.  This action is called
 * to logout the current user from servlet.  It relies on a core
 * library function to log the user off.
 *
 */
public class LogoutAction extends ActionBeanBase {

    /**
     * Constructor
     */
    public LogoutAction() {
        super();
    }

    public String validate(HttpServletRequest request) throws Exception {
        return null;
    }
	
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
            
        m_log.debug("Notifications logging out.");
        // The user is cleared before a page is chosen, so both start.jsp and restart.jsp are
        // reached signed out.
        UserUtil.clearEpoUser(request);
        
		// Only the exact, case-sensitive string "true" shows the login page. Any other value,
		// including the default "false", gives restart.jsp, and a null value set through the
		// setter throws here.
		if (m_showLoginPage.compareTo("true") == 0) {
		    return "start.jsp";
        } else {
			return "restart.jsp";
        }		
	}
	
	/**
	 * Return the string indicating whether to show the login page, after 
     * the logout action completes.
	 * @return Value indicating whether to show login page
	 */
	public String getShowLoginPage() {
	    return m_showLoginPage;
	}
	
	/**
	 * Set the string indicating whether to show the login page, after the
     * logout action completes.
	 * @param loginPage "true" to show the login page
	 */
	public void setShowLoginPage(String loginPage) {
	    m_showLoginPage = loginPage;
	}
    
    /**
     * Logging object
     */
    Logger m_log = Logger.getLogger(LogoutAction.class);

	/**
	 * String value indicating which page to show next
	 */
	private String m_showLoginPage = "false";
}
