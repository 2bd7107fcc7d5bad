/*
 * Opens the addexe page for editing one registered executable. validate admits only requests that
 * Server.isLocal accepts and exe names for which the tool registry has a non-empty command. When
 * either check fails, it sets up an error page and returns actiontaken.jsp. execute puts the
 * HTML-escaped name and path into request attributes.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Displays the addexe JSP, but in edit mode.
 */
public class DisplayEditExeBean extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		/* Only available to local users. */
		String userLocale = UserUtil.getLanguageForUser(request);
		// Unlike the other beans here, a failure returns a page name instead of throwing, with the
		// action-taken attributes already set.
		if (!Server.isLocal(request))
		{
			String errorMsg = Resource.getString("addexe_must_be_local", userLocale);
			SessionUtil.setActionTakenPageAttr(request,
					Resource.getString("jsputil_action_failed", userLocale),
					errorMsg,
					"displaytools.do");
			return "actiontaken.jsp";
		}
		
		String exeName = request.getParameter("exeName");
		// The command is looked up before the name is checked. An empty name, a null command and
		// an empty command all lead to the same server-error page.
		String exeCommand = Server.getToolRegistry().getExeCommand(exeName);
		if (!SessionUtil.isNonEmptyString(exeName) || exeCommand == null || exeCommand.length() < 1)
		{
			String errString = Resource.getString("displayeditexebean_no_such_registered_exe", userLocale);
			SessionUtil.setActionTakenPageAttr(request,
												Resource.getString("jsputil_action_taken_server_error", userLocale),
												errString,
												"displaytools.do");
			return "actiontaken.jsp";
		}

		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String exeName = request.getParameter("exeName");
		// Any double quotes left after safeHtml are replaced with &quot; in the name only. The
		// path is looked up in the registry again and gets only safeHtml.
		request.setAttribute("exeName", StringUtil.safeHtml(exeName).replaceAll("\\\"", "&quot;"));
		request.setAttribute("exePath", StringUtil.safeHtml(Server.getToolRegistry().getExeCommand(exeName)));
		return "addexe.jsp";
	}
}
