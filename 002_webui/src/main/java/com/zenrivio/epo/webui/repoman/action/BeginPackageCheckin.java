/*
 * Admin-only HTTP action that takes the repository lock for package checkin and answers with
 * either the repository manager success response or HTTP 409. A client must call this action first
 * and EndPackageCheckin afterwards, because that action releases the same lock type.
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

public class BeginPackageCheckin extends ActionBeanBase implements AuthorizedAction 
{
    private final Logger m_log = Logger.getLogger(this.getClass());

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	
	/**
	 * Passes global administrators and SSPI users; the check fails for every other user.
	 */
	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // Only admin users can access this page.
        return user.isGlobalAdmin() || user.isSSPIUser(); 
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		// First, get exclusive access to the repository for package checkin (lock type 3).
		// EndPackageCheckin releases it again.
		if (0 != RepositoryManager.singleton().m_RepoLock.LockRepository(RepoLock.REPOMAN_LOCK_PACKAGECHECKIN))
		{
			// LockRepository must return 0 for success; any non-zero result sends 409 and skips
			// the success body.
			response.sendError(HttpServletResponse.SC_CONFLICT, "Conflict, resource already locked.");
		}else{
			RepositoryManager.SendRepomanSuccessResponse(response);
		}

		return "blankJSP";
	}

}
