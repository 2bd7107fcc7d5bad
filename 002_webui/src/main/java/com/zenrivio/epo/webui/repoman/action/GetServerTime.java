/*
 * HTTP action, open to every user, that returns the server's current time as a bare GMT timestamp.
 * The static getTimeString formatter it uses is shared with DebugState, so both show times in the
 * same form.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetServerTime extends ActionBeanBase implements AuthorizedAction 
{
    private final Logger m_log = Logger.getLogger(this.getClass());

	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // This page is allowed for non-admin users.
        return true; 
	}

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}

	/**
	 * Four-digit year, then month, day, 24-hour hour, minute and second, with no separators,
	 * giving 14 digits for years 1000 to 9999.
	 */
	public static final String EPO_DATE_FORMAT = "yyyyMMddHHmmss";

	public static final String getTimeString(Date date)
	{
	  // A new SimpleDateFormat is built on every call and pinned to GMT, so the output never
	  // depends on the server's default time zone and no formatter instance is shared between
	  // threads.
	  TimeZone uc = TimeZone.getTimeZone("GMT");
	  DateFormat dateFormat = new SimpleDateFormat(EPO_DATE_FORMAT);
	  dateFormat.setTimeZone(uc);
	  return dateFormat.format(date);
	}
	

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		request.getParameterNames();
		
		m_log.debug("Received request for GetServerTime");

		PrintWriter out = response.getWriter();

	    Date now = new Date();
	    String strTime = getTimeString(now);

	  	m_log.debug("Current server time is: " + strTime);
	    // Uses print rather than println, so the body is exactly the 14 digits with no line
	    // ending.
	    out.print(strTime);
	    out.close();
		
		return "blankJSP";
	}

}
