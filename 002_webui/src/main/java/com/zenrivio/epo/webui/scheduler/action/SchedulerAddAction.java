/*
 * Starts a scheduler task immediately. Only global admins are authorized, and validation always
 * passes. executeAction parses the taskid parameter as an int and passes it to runTaskNow on the
 * SchedulerEngine singleton; without a taskid it only logs an error.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SchedulerAddAction extends SchedulerBaseAction
{
	private final Logger m_log = Logger.getLogger(SchedulerAddAction.class);
	
	public boolean isAuthorized(EpoUser user) throws Exception
	{
		return user.isGlobalAdmin();
	}
	
	public String validateAction(HttpServletRequest req, String taskid)
		throws Exception
	{
		m_log.info("Nothing to validate...");
		return null;
	}

	public String executeAction(HttpServletRequest req, HttpServletResponse res, String taskid)
	    throws Exception
	{
		if(taskid != null)
		{
			m_log.debug("Scheduling new taskId: " + taskid);
			// A non-numeric taskid makes parseInt throw NumberFormatException out of this method.
			SchedulerEngine.singleton().runTaskNow(Integer.parseInt(taskid));
		}
		else
			m_log.error("No taskId supplied, ignoring add request...");
		return "blankJSP";
	}
}
