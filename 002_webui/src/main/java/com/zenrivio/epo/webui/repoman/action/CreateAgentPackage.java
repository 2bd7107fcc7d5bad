/*
 * Admin-only HTTP action that builds the agent package, either by starting a background run or by
 * calling the native builder and waiting for its result. The request may carry only an async
 * parameter. Any other parameter name stops the build and is echoed back in a -3100 error
 * response. The result code iRet then chooses between the success response and the error response.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CreateAgentPackage extends ActionBeanBase implements AuthorizedAction 
{
    private final Logger m_log = Logger.getLogger(this.getClass());

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	
	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // Only admin users can access this page.
        return user.isGlobalAdmin() || user.isSSPIUser(); 
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		Enumeration paramNames = request.getParameterNames();
		boolean bAsync = false;
		boolean bHasUnexpectedArguments = false;					
		String unexpectedArgList = "";					
		String val = null;
		
		m_log.debug("Received request for Agent package creation");
		
		while(paramNames.hasMoreElements()) 
	    {
	      String elementName = (String) paramNames.nextElement();
	      // Names match without regard to case, so Async and ASYNC both count. Any value other
	      // than true (in any case) gives false, which selects the synchronous path.
	      if (elementName.compareToIgnoreCase("async")==0)
	      {
	    	  bAsync = Boolean.valueOf(request.getParameter(elementName)).booleanValue();
	      }else{
	    	  bHasUnexpectedArguments = true;
	    	  // Unknown names are joined with commas, so parameters foo and bar give foo,bar, and
	    	  // that string goes into the -3100 error response.
	    	  if (unexpectedArgList.length() != 0) unexpectedArgList = unexpectedArgList + ",";
	    	  unexpectedArgList = unexpectedArgList + elementName;
	    	  m_log.error("CreateAgentPackage unknown parameter: " + elementName);
	      }
	    }							

		// Starts at the unexpected-argument code so that iRet stays negative when the argument
		// check fails, which sends execution to the error branch below.
		int iRet = -3100;
		if (!bHasUnexpectedArguments)
		{
			m_log.debug("Client requesting Agent package creation, async=" + bAsync);
			if (bAsync)
			{
				// The async path reports success as soon as RunOnce is called, so a later failure
				// of that run is not reflected in this response.
				iRet = 0; // Success
				RepositoryManager.singleton().m_agentPackage.RunOnce();
			}else{
				// Set before the native call so that a false return from InitAgentPackage_JNI
				// leaves -3401 as the reported error code.
				iRet = -3401;
				if (RepositoryManager.singleton().m_agentPackage.InitAgentPackage_JNI(true))
				{
					iRet = 0; // Success
				}
			}
		}

		if (iRet >= 0)
			RepositoryManager.SendRepomanSuccessResponse(response);
		else
		{
			if (bHasUnexpectedArguments)
				RepositoryManager.SendRepomanErrorResponse(response, -3100, unexpectedArgList, null, null, null);
			else
				RepositoryManager.SendRepomanErrorResponse(response, iRet, null);
		}
		

		m_log.debug("Returning " + iRet);
		
		return "blankJSP";
	}
}
