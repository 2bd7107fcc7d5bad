/*
 * Admin-only HTTP action that schedules an immediate mirror through Mirror.ScheduleImmediate,
 * taking its source, target branch, legacy support and move-to-previous settings from request
 * parameters. Every parameter is optional and has a default. Any name outside the accepted set
 * blocks the mirror, and all such names are returned in a -3100 error response. A negative result
 * from ScheduleImmediate is passed to the error response unchanged; zero or a positive result
 * counts as success.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.Mirror;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MirrorNow extends ActionBeanBase implements AuthorizedAction {
    private final Logger m_log = Logger.getLogger(this.getClass());

	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // Only admin users can access this page.
        return user.isGlobalAdmin(); 
	}

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		Enumeration paramNames = request.getParameterNames();
		String val = null;
		// Used when the request omits the parameter; targetbranch likewise falls back to Current,
		// and both flags stay false.
		final String default_source = "NAIHttp";
		String source = default_source;
		String targetbranch = "Current";
		String taskID = "unknown";
		boolean moveToPrevious = false; 
		boolean legacysupport = false;
		boolean bHasUnexpectedArguments = false;					
		String strUnexpectedArgs = "";
		
		long lThreadID = System.currentTimeMillis();
		String transactionID = "MirrorTransID" + lThreadID;
		
		m_log.debug("Received request for MirrorNow");
		
		while(paramNames.hasMoreElements()) 
	    {
	      String elementName = (String) paramNames.nextElement();
	      // Matching ignores case, so Source and source name the same setting; if both are sent,
	      // the one enumerated last wins.
	      if (elementName.compareToIgnoreCase("source")==0)
	      {
	    	  source = request.getParameter(elementName);
	      }else if (elementName.compareToIgnoreCase("taskid")==0)
	      {
	    	  taskID = request.getParameter(elementName);
	      }else if (elementName.compareToIgnoreCase("targetbranch")==0)
	      {
	    	  targetbranch = request.getParameter(elementName);
	      }else if (elementName.compareToIgnoreCase("legacysupport")==0)
	      {
	    	  // Boolean.valueOf gives true only for the text true in any case, so yes or 1 leave
	    	  // the flag false.
	    	  legacysupport = Boolean.valueOf(request.getParameter(elementName)).booleanValue();
	      }else if (elementName.compareToIgnoreCase("movetoprevious")==0)
	      {
	    	  moveToPrevious = Boolean.valueOf(request.getParameter(elementName)).booleanValue();
	      }else{
	    	  bHasUnexpectedArguments = true;
	    	  if (strUnexpectedArgs.length() != 0) strUnexpectedArgs = strUnexpectedArgs + ",";
	    	  strUnexpectedArgs = strUnexpectedArgs + elementName;
	    	  m_log.error("MirrorNow unknown parameter: " + elementName);
	      }
	    }							
		
		// Stays at -3100 when any unexpected name was seen, so the mirror is never scheduled and
		// the error branch below runs.
		int iRet = -3100;
		if (!bHasUnexpectedArguments)
		{
			String strOut = "Client requesting MirrorNow, settings:\r\n";
			strOut = strOut + "   source=" + source + "\r\n";
			strOut = strOut + "   targetbranch=" + targetbranch + "\r\n";
			strOut = strOut + "   legacysupport=" + legacysupport + "\r\n";
			strOut = strOut + "   movetoprevious=" + moveToPrevious + "\r\n";
			m_log.debug(strOut);
			// For example, a request carrying only targetbranch=Previous schedules the default
			// source, branch Previous, with both flags false.
			iRet = new Mirror().ScheduleImmediate(source, targetbranch, legacysupport, moveToPrevious);
			strOut = null;
		}

		if (iRet >= 0)
			RepositoryManager.SendRepomanSuccessResponse(response);
		else
		{
			if (bHasUnexpectedArguments)
				RepositoryManager.SendRepomanErrorResponse(response, -3100, strUnexpectedArgs, null, null, null);
			else
				RepositoryManager.SendRepomanErrorResponse(response, iRet, null);
		}
		
		return "blankJSP";
	}

}
