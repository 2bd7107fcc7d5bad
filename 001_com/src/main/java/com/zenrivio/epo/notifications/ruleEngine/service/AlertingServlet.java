/*
 * Shared base for the rule engine's HTTP servlets: on startup it brings up the server layer and
 * the rule engine singleton, then reads its service name and maximum event size from init
 * parameters. Subclasses set their name in their constructors, which must run before init because
 * that name forms the parameter key, and they handle POSTs using isLocal and m_maxEventSize from
 * here. GET serves an upload form when the server allows it, and destroy shuts the server down and
 * then the engine.
 */
package com.zenrivio.epo.notifications.ruleEngine.service;

import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  This is the base class for the Smart Alerting servlet classes.
 */
public abstract class AlertingServlet extends HttpServlet
{
	/** Log4J Logger */
	private static final Logger m_log  = Logger.getLogger(AlertingServlet.class);

	/**
	 * Init parameter holding the event size limit in characters; unlike the service name key it
	 * takes no prefix.
	 */
	final String MAX_EVENT_SIZE_TAG = "Maximum Event Size";
	final String RULE_SERVICE_TAG   = "ServiceName";
	
	/**
	 * Method called by the Web Server to initialize the servlet.
	 */
	public void init()
		throws ServletException
	{
		super.init();

		try
		{
			// The server layer must be set up first because the engine's init is passed its two
			// databases.
			Server.init(super.getServletContext());

			RuleEngineSingleton.getService().init(this, Server.getDb(), Server.getEpoDb());
		}
		catch (Exception e)
		{
			// Any startup failure is logged with its full stack trace and then rethrown, so the
			// container fails to load the servlet.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			
			String m = Resource.formatString(
					"ruleenginesingleton_template_error_initializing",
					sw.getBuffer().toString());
			Server.logError(m);

			throw new ServletException(e);
		}
		
		// Key is the current name plus the tag, for example RuleEngineEventService.ServiceName, so
		// a configured value replaces the constructor's default.
		String name = getInitParameter(m_myName + "." + RULE_SERVICE_TAG);
		if (name != null) m_myName = name;
		m_log.debug("Initializing " + m_myName);

		String maxSizeStr = getInitParameter(MAX_EVENT_SIZE_TAG);
		if (maxSizeStr != null)
		{
			int size = Integer.parseInt(maxSizeStr);
			// Values below 512 are raised to 512: a setting of 300 gives 512 and one of 10000
			// gives 10000; with no setting the 4096 default stays.
			if (size > 512) m_maxEventSize = size; else m_maxEventSize = 512;
		}
		
		m_log.debug("Initialization done");
	}

	/**
	 * Method to set the name of the servlet.  Subclasses set it
	 * in their constructors.
	 */
	public void setServletName(String name)
	{
		m_myName = name;
	}
	
	/**
	 * Method to handle the HTTP GET.  For debugging, gives user a
	 * method to send event files to the Rule Engine Service.
	 */
	protected void doGet(HttpServletRequest request,
						 HttpServletResponse response)
		throws ServletException, IOException
	{
		if (Server.getAllowServletGet()) {

			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
	
			out.println("<HTML>");
			out.println("<HEAD><TITLE>Send an Event File to Salt</TITLE></HEAD>");
			out.println("<BODY ><CENTER>");
	
			out.println("<BIG>Send an Event File to Salt</BIG><br/>");
			out.println("My name is " + m_myName + "<br/><br/>");
	
			// Empty action posts the multipart form back to this same servlet, with the file in a
			// field named EventFile.
			out.println("<form action=\"\" method=\"post\" enctype=\"multipart/form-data\">");
	
			out.println("<table cellspacing=\"0\" cellpadding=\"3\"><tr>");
			out.println("<td class=\"row-right\">Event to send: &nbsp;</td>");
			out.println("<td class=\"row-left\"><input type=\"file\" name=\"EventFile\" size=\"60\"></td>");
			out.println("</tr><tr>");
			out.println("<td class=\"row-right\">&nbsp;</td><td class=\"row-left\"><input type=\"submit\" value=\"Send\"></td>");
			out.println("</tr></table></form></center></BODY></HTML>");
		}
		else {
			// With GET disabled the form is never shown and the client gets 405.
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}

	}
	
	/**
	 * Cleanup resources when shutting down.
	 */
	public void destroy()
	{
		Server.shutdown();
		RuleEngineSingleton res = RuleEngineSingleton.getSingleton();
		if (res != null) 
		{
			// Destroy runs while holding the engine's monitor, so it waits for any other code
			// synchronized on the same instance.
			synchronized(res)
			{
				res.destroy();
			}
		}
	}
	
	/**
	 * Utility method to check if the caller is on the local box.
	 */
	public boolean isLocal(HttpServletRequest req)
	{
		boolean rc = false;
		
		String remoteIP = req.getRemoteAddr();
		
		// Plain string comparison: the remote address counts as local only when its text equals
		// this host's address or 127.0.0.1.
		if ((remoteIP.compareTo(Server.getLocalHost().getHostAddress()) == 0)
			|| (remoteIP.compareTo("127.0.0.1") == 0))
			rc = true;
		
		return rc;
	}
	
    /**
     * Maximum size of the event text.  Anything bigger than this
     * is rejected.
     */
    protected int m_maxEventSize = 1024 * 4;
    
    /** This instance's name.  Can be set via property. */
    protected String m_myName;

}
