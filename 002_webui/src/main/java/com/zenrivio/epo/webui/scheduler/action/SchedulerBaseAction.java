/*
 * Adapts the generic validate and execute entry points to task-specific ones. Both read the taskid
 * request parameter and pass it to the abstract validateAction or executeAction, where it is null
 * when the request lacks it.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class SchedulerBaseAction extends ActionBeanBase implements AuthorizedAction
{
	/**
	 * getParameter matches this name exactly, so a parameter named TaskId would not be found.
	 */
	private static final String TASK_ID = "taskid";
	
	public abstract String validateAction(HttpServletRequest req, String taskId)
	    throws Exception;

	public abstract String executeAction(HttpServletRequest req, HttpServletResponse res,
		String taskId)
		throws Exception;

	public String validate(HttpServletRequest req)
		throws Exception
	{
		return validateAction(req, req.getParameter(TASK_ID));
	}

	public String execute(HttpServletRequest req, HttpServletResponse res)
            throws Exception
    {
		return executeAction(req, res, req.getParameter(TASK_ID));
	}
}
