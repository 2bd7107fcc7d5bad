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

/**
 * Run repository manager unit test routines inside a web browser window
 */
public class RunRManTst extends ActionBeanBase implements AuthorizedAction {

	@Override
	public boolean isAuthorized(EpoUser user) throws Exception {
		//Only global administrators
		if (user.isGlobalAdmin())
			return true;
		else
			return false;
	}

	@Override
	public String validate(HttpServletRequest request) throws Exception {
		return null;
	}

	@Override
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		int i=0;
		//Get a list of the form variables passed to the page
		Enumeration<?>  e = request.getParameterNames();
		String s = null; //Temporary variable

		//Variable indicating if we should perhaps add an auto-refresh meta tag to the page
		int refreshNum = 0;

		// "refresh" is matched ignoring case and the last match wins. A non-numeric value throws
		// NumberFormatException before any output is written.
		while (e.hasMoreElements()){
			s = (String) e.nextElement();
			//Process this parameter
			if (s.compareToIgnoreCase("refresh")==0){
				//Add what the refresh number says
				refreshNum = Integer.valueOf(request.getParameter(s));
			}
		}

		//Get the writer
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		// Zero or a negative value adds no meta tag.
		if (refreshNum > 0){
			//Add a "refresh" tag to the web page
			out.println("<meta http-equiv=\"refresh\" content=\"" + refreshNum + "\"/>");
		}
		out.println("</head>");
		out.println("<body>");
		out.println("<H1>Repository Manager UnitTest panel</H1>");

		//Print out the time
		out.println("Current server time: " + GetServerTime.getTimeString(new Date()) + "<br>");
		//Print out the state of our lock, and if it is locked, by who?
		out.println("Repository manager lock status:" + RepositoryManager.singleton().m_RepoLock.GetRepositoryLockStatus() + "<br>");
		//Check whether the site manager XML is locked
		boolean bSiteManagerLockedState = RepositoryManager.singleton().Debug_GetSiteManagerLockedState();
		out.println("Site Manager XML lock status:" + bSiteManagerLockedState + "<br>");

		if (bSiteManagerLockedState){
			//Write information about this lock
			out.println("Site Manager XML locked by:" + RepositoryManager.singleton().Debug_GetSiteManagerLockedBy() + "<br>");
			Date d = new Date();
			d.setTime(RepositoryManager.singleton().Debug_GetSiteManagerLockExpiresTime());
			out.println("Site Manager XML lock expires time:" + GetServerTime.getTimeString(d) + "<br>");
			// Remaining time is truncated to whole seconds, e.g. 2500 ms shows 2. Once expired
			// nothing is printed, even though the lock still reports held.
			long lWaitTime = RepositoryManager.singleton().Debug_GetSiteManagerLockExpiresTime() - System.currentTimeMillis();
			if (lWaitTime > 0){
				//Time has not passed yet, present time till it expires
				out.println("Site Manager XML lock expires in: " + (lWaitTime/1000) + " seconds<br>");
			}
			out.println("Cannot start test due to Sitemgr being locked");
		}
		else{
			//write information about this lock
			out.println("Site Manager XML last locked by:" + RepositoryManager.singleton().Debug_GetSiteManagerLockedBy() + "<br>");
		}

		//Add debug data
		out.println("Last mirror result: " + RepositoryManager.singleton().m_iDebugLastMirrorResult + "<br>");
		out.println("Last replication result: " + RepositoryManager.singleton().m_iDebugLastReplicationResult + "<br>");

		out.println("<<<<<< UnitTest status follows >>>>>><br>");
		// Each test below runs only while all earlier ones passed, so the first failure skips the
		// rest, and Start must succeed for any test to run.
		boolean bTestResult = true;
		//Run initialization
		bTestResult = true & RepositoryManager.singleton().m_RManTst.Start();

		//Test Sitemgr - must be run first or test will fail.
		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunSitemgrTest();
		}

		//Test site manager locking/unlocking
		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunRepositoryLockTest();
		}

		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunScheduleMirrorTest();
		}
		// first batch display
		out.print(RepositoryManager.singleton().m_RManTst.m_strOutput);
		// Buffered output is printed and cleared before the mirror test because that test writes
		// to the response itself; this keeps lines in order.
		RepositoryManager.singleton().m_RManTst.m_strOutput = "";
		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunMirrorTest(response,out);
		}

		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunScheduleReplicationTest();
		}
		// second batch display
		out.print(RepositoryManager.singleton().m_RManTst.m_strOutput);
		// Cleared for the same reason before the replication test writes directly to the response.
		RepositoryManager.singleton().m_RManTst.m_strOutput = "";

		if (bTestResult){
			bTestResult &= RepositoryManager.singleton().m_RManTst.RunReplicationTest(response,out);
		}

		// Prints whatever the replication test left in the buffer.
		out.println(RepositoryManager.singleton().m_RManTst.m_strOutput);
		//End the unit test
		out.println("<<<<<< End of UnitTest status >>>>>><br>");

		if (bTestResult)
			out.println("Final result -> Passed<br>");
		else
			out.println("Final result -> Failed<br>");

		//Write in the refresh stuff
		if (refreshNum ==0){
			//Write out auto-refresh
			out.println("<a href=\"/webui/repoman_debugstate.do?refresh=1\">Auto-refresh page every second</a><br>");
			// These links appear only when refresh is zero; a negative value hides them and adds
			// no meta tag either.
			out.println("<a href=\"/webui/repoman_debugstate.do?refresh=10\">Auto-refresh page every 10 seconds</a><br>");
		}

		out.println("</body></html>");
		// The page is complete here; the response is closed before the blank view name is
		// returned.
		out.close();

		return "blankJSP";
	}

}
