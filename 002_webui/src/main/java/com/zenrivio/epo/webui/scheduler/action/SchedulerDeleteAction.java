/*
 * Answers a task delete request for global admins only. Validation always passes, and
 * executeAction only logs the taskid, or a warning when it is absent. It then returns the blankJSP
 * view without calling the scheduler engine or the database.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.db.EpoUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SchedulerDeleteAction extends SchedulerBaseAction
{
	private final Logger m_log = Logger.getLogger(SchedulerDeleteAction.class);
	
	public String validateAction(HttpServletRequest req, String taskid)
	    throws Exception
	{
		m_log.info("Nothing to validate...");
		return null;
	}

	public boolean isAuthorized(EpoUser user) throws Exception
	{
		return user.isGlobalAdmin();
	}

	public String executeAction(HttpServletRequest req, HttpServletResponse res, String taskid)
		throws Exception
	{
		if(taskid != null)
			m_log.debug("Deleting taskId: " + taskid);
		else
			m_log.warn("No taskId supplied, ignoring delete request...");
			
		return "blankJSP";
	}
}
