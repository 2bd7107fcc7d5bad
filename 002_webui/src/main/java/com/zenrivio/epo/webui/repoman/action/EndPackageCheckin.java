/*
 * Admin-only HTTP action that releases the package checkin lock taken by BeginPackageCheckin. It
 * answers with the success response, or with HTTP 409 when UnlockRepository returns false.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepoLock;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EndPackageCheckin extends ActionBeanBase implements AuthorizedAction {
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
		// Release the exclusive access 
		if (!RepositoryManager.singleton().m_RepoLock.UnlockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN))
		{
			// A false return from UnlockRepository sends 409 with a message saying the resource is
			// not locked, and no success body is written.
			response.sendError(HttpServletResponse.SC_CONFLICT, "Conflict, resource not locked.");
		}else{
			RepositoryManager.SendRepomanSuccessResponse(response);
		}

		return "blankJSP";
	}
}
