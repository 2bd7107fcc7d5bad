/*
 * Admin-only HTML page that shows a snapshot of repository manager state. It lists the server
 * time, the repository lock status, the site manager XML lock holder and expiry, and the last
 * mirror and replication results. An optional refresh parameter, in seconds, adds a meta refresh
 * tag so the browser reloads the page. Without that parameter, the page offers links that reload
 * it with refresh set to 1 or 10. Every value is read from the RepositoryManager singleton while
 * the request is handled.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DebugState extends ActionBeanBase implements AuthorizedAction 
{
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
		int iRefreshInterval = 0;
		while(paramNames.hasMoreElements()) 
		{
			String elementName = (String) paramNames.nextElement();
			if (elementName.compareToIgnoreCase("refresh")==0)
			{
				// A refresh value that is not an integer makes Integer.valueOf throw
				// NumberFormatException, which leaves execute before any HTML is written.
				iRefreshInterval = Integer.valueOf(request.getParameter(elementName));
			}
		}							

		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		// Only a positive interval emits the tag; 0 or a negative value gives a page that does not
		// reload.
		if (iRefreshInterval > 0)
		{
			out.println("<meta http-equiv=\"refresh\" content=\"" + iRefreshInterval + "\"/>");
		}
		out.println("</head>");
		out.println("<body>");		
		out.println("<H1>Repository Manager debug state panel</H1>");
		// Times use GetServerTime.getTimeString, so they appear as GMT digits in yyyyMMddHHmmss
		// form, matching the GetServerTime action.
		out.println("Current server time: " + GetServerTime.getTimeString(new Date()) + "<br>");
		out.println("Repository manager lock status:" + RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus() + "<br>");

		boolean bIsLocked = RepositoryManager.singleton().Debug_GetSiteManagerLockedState();

		out.println("Site Manager XML lock status:" + bIsLocked + "<br>");
		if (bIsLocked)
		{
			out.println("Site Manager XML locked by:" + RepositoryManager.singleton().Debug_GetSiteManagerLockedBy() + "<br>");
			Date d = new Date();
			// The expiry is an epoch millisecond value; it is wrapped in a Date only so that it
			// can be formatted.
			d.setTime(RepositoryManager.singleton().Debug_GetSiteManagerLockExpiresTime());
			out.println("Site Manager XML lock expires time:" + GetServerTime.getTimeString(d) + "<br>");
			// Remaining time is computed from a second read of the expiry. For example, an expiry
			// 45,500 ms ahead prints 45 seconds, because integer division truncates. Once the
			// expiry has passed, this line is left out even though the lock is still reported as
			// held.
			long lExpiresIn = RepositoryManager.singleton().Debug_GetSiteManagerLockExpiresTime() - System.currentTimeMillis();
			if (lExpiresIn > 0)
			{
				out.println("Site Manager XML lock expires in: " + lExpiresIn / 1000 + " seconds<br>");
			}
		}else{
			// When the XML is unlocked, the same getter is shown as the previous holder.
			out.println("Site Manager XML last locked by:" + RepositoryManager.singleton().Debug_GetSiteManagerLockedBy() + "<br>");
		}
		
		out.println("Last mirror result: " + RepositoryManager.singleton().m_iDebugLastMirrorResult + "<br>");
		out.println("Last replication result: " + RepositoryManager.singleton().m_iDebugLastReplicationResult + "<br>");

		// The links appear only when the page is not already refreshing, so a page opened through
		// a link never shows them again.
		if (iRefreshInterval == 0)
		{
			out.println("<a href=\"/webui/repoman_debugstate.do?refresh=1\">Auto-refresh page every second</a><br>");
			out.println("<a href=\"/webui/repoman_debugstate.do?refresh=10\">Auto-refresh page every 10 seconds</a><br>");
		}
		
		out.println("</body></html>");
		out.close();
		
		return "blankJSP";
	}

}
