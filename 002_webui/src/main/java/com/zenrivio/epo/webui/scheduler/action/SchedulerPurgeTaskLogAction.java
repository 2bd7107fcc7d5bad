/*
 * Purges old scheduler task logs on behalf of global admins. execute looks for a daysold
 * parameter, matched ignoring case. It keeps the value only when NumberUtils.isNumber accepts it
 * and Integer.parseInt succeeds. A value of zero or more is passed to
 * ServerTaskLogTable.purgeDaysOld; anything else is answered with HTTP 409.
 */
package com.zenrivio.epo.webui.scheduler.action;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.scheduler.db.ServerTaskLogTable;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.sql.Connection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public class SchedulerPurgeTaskLogAction extends ActionBeanBase implements AuthorizedAction
{
	private final Logger m_log = Logger.getLogger(getClass());

	public String validate(HttpServletRequest request)
		throws Exception
	{
		return null;
	}

	public boolean isAuthorized(EpoUser user)
		throws Exception
	{
		return user.isGlobalAdmin();
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		Enumeration enumeration = request.getParameterNames();

		m_log.debug("Received request for PurgeTaskLog");
		Object object = null;

		// -1 marks that no usable value was given. A missing parameter, abc, 1.5 (a number to
		// NumberUtils but not to parseInt) or -3 all reach the 409 branch.
		int daysOld = -1;

		while (enumeration.hasMoreElements())
		{
			String param = (String) enumeration.nextElement();

			if (param.compareToIgnoreCase("daysold") == 0)
			{
				// Differently cased names such as daysold and DAYSOLD are separate parameters, and
				// a later accepted one overwrites daysOld.
				String val = request.getParameter(param);
				if (NumberUtils.isNumber(val))
				{
					try
                    {
	                    daysOld = Integer.parseInt(val);
    					m_log.debug("Purging records older than " + daysOld + " days");
                    }
                    catch (NumberFormatException nfe)
                    {
                    	m_log.debug("While \"" + val + "\" is a number, it's not a usable one.  Not purging anything.");
                    }
				}
				else
				{
					m_log.debug("Value " + val + " is not a recognized number.  Not purging anything.");
				}
			}
		}

		// Zero passes this check and is handed to purgeDaysOld unchanged.
		if (daysOld >= 0)
		{
			Connection conn = null;
			try
			{
				conn = EpoCore.getEpoDb().getConnection();
				ServerTaskLogTable.purgeDaysOld(conn, daysOld);
			}
			catch (Exception e)
			{
				// A failure while connecting or purging is printed to standard error and answered
				// with HTTP 500; the finally block still closes the connection.
				e.printStackTrace();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
						"Server error.");
			}
			finally 
			{
				DatabaseUtil.close(conn);
			}
		}
		else
		{
			m_log.debug("Error, PurgeTaskLog invalid or missing parameter (daysold)");
			response.sendError(HttpServletResponse.SC_CONFLICT, 
					"Conflict, daysold parameter must be greater than zero");
		}

		return "blankJSP";
	}

}
