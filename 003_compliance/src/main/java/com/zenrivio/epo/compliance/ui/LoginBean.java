/*
 * Overrides the login outcome hooks of LoginAction to choose the next page for each outcome, and
 * supplies the connection from Server.getEpoDb().
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.ui.LoginAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LoginBean extends LoginAction
{
	public String loginSuccessful(HttpServletRequest request, HttpServletResponse response)
	{
		// Reviewers are refused even after a successful login: a warning is logged and they are
		// sent to logout.do instead of displaynag.do.
		if (m_user.isReviewer())
		{
			Logger.getLogger(LoginBean.class).warn(
			        Resource.getString("login_denied_to_reviewers", m_lang));
			return "logout.do";
		}
		else
			return "displaynag.do";
	}
	
	//This method sets the 'displayErrorMsg' session attribute so the
	//login error message is made visible.
	public String loginFailed(HttpServletRequest request, HttpServletResponse response)
	{
		request.getSession().setAttribute("displayErrorMsg", "visible");
		return "logout.do";
	}
	
	public String loginError(HttpServletRequest request, String message)
	{
		// The message is formatted and the page title is looked up without the user's language,
		// unlike the reviewer warning, which uses m_lang.
		String errorMsg = Resource.formatString("loginbean_error", message);
		SessionUtil.setActionTakenPageAttr(
				request, 
				Resource.getString("jsputil_action_taken_server_error"), 
				errorMsg, 
				"logout.do");
				
		return "actiontaken.jsp";
	}
	
	public java.sql.Connection getDatabaseConnection() throws Exception
	{
		return Server.getEpoDb().getConnection();
	}

}
