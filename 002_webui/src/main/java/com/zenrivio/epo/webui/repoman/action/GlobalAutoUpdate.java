/*
 * Admin-only HTTP action that schedules an immediate replication and then stores the requested
 * product ID on the RepositoryManager singleton. Unknown parameters are logged with their values
 * but do not stop the replication. The action writes no response body itself.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.Replicate;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GlobalAutoUpdate extends ActionBeanBase implements AuthorizedAction {
    private final Logger m_log = Logger.getLogger(this.getClass());

	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // Only admin users can access this page.
        return user.isGlobalAdmin() || user.isSSPIUser(); 
	}

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		Enumeration paramNames = request.getParameterNames();
		String val = null;
		boolean bIsReplicate = false;
		boolean bHasUnexpectedArguments = false;					
		// Stays empty when no productid parameter arrives, and the empty value is still passed to
		// SetGlobalAutoUpdateProductID.
		String productID = "";
		
		while(paramNames.hasMoreElements()) 
	    {
		      String elementName = (String) paramNames.nextElement();
		      if (elementName.compareToIgnoreCase("productid")==0)
		      {
		    	  // Names match without regard to case; if both productid and ProductID are
		    	  // present, the one enumerated last wins.
		    	  productID = request.getParameter(elementName);
		      }else{
		    	  bHasUnexpectedArguments = true;
		    	  m_log.error("GlobalAutoUpdate unknown parameter: " + elementName + "=" + request.getParameter(elementName));
		      }
	    }							
		
		m_log.debug("GlobalAutoupdate requested, ProductID = " + productID + ", scheduling an immediate replication");

		// Schedule an immediate replication.
		new Replicate().ScheduleImmediate(true, "");

		val=null;
		
		// Save the requested product ID.
		RepositoryManager.singleton().SetGlobalAutoUpdateProductID(productID);

		return "blankJSP";
	}


}
