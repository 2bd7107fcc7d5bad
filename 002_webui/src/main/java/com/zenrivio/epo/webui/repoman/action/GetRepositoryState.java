/*
 * HTTP action open to every user that reports the current repository lock type as a one-element
 * XML document. Comments written into the body list the lock codes, so a client can map the result
 * attribute to the running task; 0 means the repository is not locked.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetRepositoryState extends ActionBeanBase implements AuthorizedAction
{
    private final Logger m_log = Logger.getLogger(this.getClass());

	/**
	 * Returns true for every user, so no role check applies to this action.
	 */
	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // This page is allowed for non-admin users.
        return true; 
	}

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}
	

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		PrintWriter out = response.getWriter();
		response.setContentType("text/xml");
		
		out.println("<?xml version=\"1.0\"?>");
		out.println("<!-- result of 0 means not locked, other values identify repository locked for a running task (ie. Replication, Mirror, Package Checkin etc)-->");
		out.println("<!-- Possible values are:-->");
		out.println("<!--    Mirror = 1 -->");
		out.println("<!--    Replication = 2 -->");
		out.println("<!--    Package checkin = 3 -->");
		out.println("<!--    Remove package = 4 -->");
		out.println("<!--    Copy package = 5 -->");
		// The lock code becomes the result attribute; for example, while replication holds the
		// lock the body ends with RepomanLockStatus result="2".
		out.println("<RepomanLockStatus result=\"" 
				+ RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus() + "\"/>");

		out.close();

		return "blankJSP";
	}

}
