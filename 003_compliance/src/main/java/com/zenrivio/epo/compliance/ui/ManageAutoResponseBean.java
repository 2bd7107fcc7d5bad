package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageAutoResponseBean extends ActionBeanBase
{

	/**
	 * A missing action parameter is an error. Having no selected response only shows the input
	 * page.
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
	    String lang = UserUtil.getLanguageForUser(request);
	    
		//Ensure we know what is to happen with the responses
		if (!SessionUtil.isNonEmptyString(request.getParameter("responseEnabled")))
			throw new InvalidParameterException(
					"EnableAutoReponse - could not find SessionUtil.RESPONSE_ENABLED paramter.");
					
		//Make sure at least 1 response was selected
		if (!SessionUtil.atLeastOneStartsWith(request, "respid_"))
		{
			SessionUtil.setActionTakenPageAttr(
				request, 
				Resource.getString("jsputil_user_input_required", lang), 
				"Please select one or more reponses and try your action again.", 
				"displayresponselist.do");
			return "actiontaken.jsp";
		}
		
		return null;
	}	

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    // get the current language the user is using
        String lang = UserUtil.getLanguageForUser(request);
        
		//Find out of we need to enable, disable or delete a response
		String responseAction = request.getParameter("responseEnabled");

		//Get an enumeration of all parameter names
		Enumeration allParams = request.getParameterNames();

		Connection dbConn = null;
		try
		{
			dbConn =  Server.getDb().getConnection();

			//Loop through the enumeration
			ResponseDatabaseObject resp = null;
			// Only parameter names matter: each "respid_<id>" name selects one response, and its
			// value is ignored. A non-numeric id makes parseInt throw out of execute.
			while (allParams.hasMoreElements())
			{
				String paramStr = (String) allParams.nextElement();

				//Are we interested in this response?  (name begins with "respid_")
				if (paramStr.indexOf("respid_") == 0)
				{
					//Strip out the id
					String respIdStr = paramStr.substring("respid_".length());

					//Enable/Disable/Delete?
					if (responseAction.compareTo("delete") == 0)
					{
						//Call a static method in the response class to delete
						// the row we are interested in
						ResponseDatabaseObject.deleteById(
							dbConn, 
							Integer.parseInt(respIdStr), 
							Server.getActionFactory());
					}
					else
					{
						resp = ResponseDatabaseObject.getById(dbConn, Integer.parseInt(respIdStr));
						
						if (resp != null)
						{
						    // Any action other than "disable", such as "enable", enables the
						    // response. "delete" is handled above.
						    resp.setEnabled(responseAction.compareTo("disable") != 0);
							resp.update(dbConn);
						}
						else
						{
							Server.logError(
								"ManageAutoResponseBean failed to retrieve Auto Response with id:" + 
								respIdStr);

							String errMessage = "unable to find Auto Response with id:" + 
							respIdStr;
							SessionUtil.setActionTakenPageAttr(
								request, 
								Resource.getString("jsputil_action_taken_server_error", lang), 
								errMessage, "displayresponselist.do");
							// Returning here skips the configuration reload. Responses already
							// committed in earlier passes stay changed.
							return "actiontaken.jsp";
						}
					}
					// Committed per response, so each change stays even if a later id fails.
					dbConn.commit();
				}
			}
		}
		finally
		{
			// Closed on every path, including the early return and exceptions.
			DatabaseUtil.close(dbConn);
		}

		//Reintialize the server's responses as they have changed
		Server.reloadConfiguration();

		return "displayresponselist.do";
	}

}
