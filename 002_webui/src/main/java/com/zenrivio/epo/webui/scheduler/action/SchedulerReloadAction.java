/*
 * Tells the SchedulerEngine singleton to load server tasks that are new or changed. The taskid
 * parameter is ignored, validation always passes, and the blankJSP view is returned.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.webui.scheduler.SchedulerEngine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SchedulerReloadAction extends SchedulerBaseAction
{
	private final Logger m_log = Logger.getLogger(SchedulerReloadAction.class);
	
	public String validateAction(HttpServletRequest req, String taskid)
	    throws Exception
	{
		m_log.info("Nothing to validate...");
		return null;
	}	
	
	public String executeAction(HttpServletRequest req, HttpServletResponse res, String taskid)
	    throws Exception
	{
		m_log.debug("Reloading New Or Changed Server Tasks");
		SchedulerEngine.singleton().loadNewOrChangedServerTasks();
		return "blankJSP";
	}	
	
	/**
	 * Unlike the other scheduler actions, users for whom isSSPIUser returns true are admitted as
	 * well as global admins.
	 */
	public boolean isAuthorized(EpoUser user)
		throws Exception
	{
		return user.isGlobalAdmin() || user.isSSPIUser();
	}
}
