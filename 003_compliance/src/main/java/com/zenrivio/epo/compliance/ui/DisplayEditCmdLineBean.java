/*
 * Loads a stored command-line tool by its id and forwards to the add-command action with the
 * tool's fields set as request attributes, so that page opens in edit mode. If no tool has that
 * id, an action-failed page pointing back to displaytools.do is shown instead.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayEditCmdLineBean extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		/* Sanity check. */
		if (!SessionUtil.isIntegerGT(request.getParameter("cmdID"), -1))
		{
			// Reached when cmdID fails isIntegerGT against -1; zero passes along with the positive
			// ids.
			throw new InvalidParameterException("DisplayEditCmdBean is command id.");
		}
		
		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String userLocale = UserUtil.getLanguageForUser(request);
		String strCmdID = request.getParameter("cmdID");
		Tool toolToEdit = null;
		Connection sqlConn = null;

		try
		{
			sqlConn = Server.getDb().getConnection();
			toolToEdit = Tool.getByID(sqlConn, Integer.parseInt(strCmdID));
			// A null from getByID is reported to the user rather than thrown, and returning here
			// still runs the finally block that closes the connection.
			if (toolToEdit == null)
			{
			    /*This command has already been deleted. */
				String errString = Resource.getString("editcmdbean_cmd_already_deleted", userLocale);
			    SessionUtil.setActionTakenPageAttr(request,
												   Resource.getString("jsputil_action_failed", userLocale),
												   errString,
												   "displaytools.do");
				return "actiontaken.jsp";
			}
				
			request.setAttribute("cmdDisplayName", toolToEdit.getDisplayName());
			// Only the executable name goes through safeJavascriptLiteral; the display name and
			// the arguments are stored unchanged.
			request.setAttribute("cmdExeName", StringUtil.safeJavascriptLiteral(toolToEdit.getExeName()));
			request.setAttribute("cmdArgs", toolToEdit.getCmdLine());
		// The id is taken from the loaded tool, so the forwarded page gets it as cmdID in string
		// form.
		request.setAttribute("cmdID",Integer.toString(toolToEdit.getId()));
		
		} 
		finally
		{
			DatabaseUtil.close(sqlConn);
		}
		
		/* Go to the add page, in edit mode. */
		return "displayaddcmdline.do";
	}
}
