/*
 * Clears the stored user and forwards to a start or restart page chosen by the showLoginPage
 * property.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LogoutBean extends ActionBeanBase 
{
	Logger m_log = Logger.getLogger(LogoutBean.class);

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	
	/**
	 * Kept as a String rather than a boolean and compared as text in execute.
	 */
	private String m_showLoginPage = "false";

	public String execute(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		UserUtil.clearEpoUser(request);

		m_log.debug("Compliance logging out.");
		
		// Only the exact string "true" selects start.jsp; any other value, including "TRUE" or the
		// default "false", gives restart.jsp.
		if (m_showLoginPage.compareTo("true") == 0)
			return "start.jsp";
		else
			return "restart.jsp";
	}

	public String getShowLoginPage() {
		return m_showLoginPage;
	}

	public void setShowLoginPage(String page) {
		this.m_showLoginPage = page;
	}
}
