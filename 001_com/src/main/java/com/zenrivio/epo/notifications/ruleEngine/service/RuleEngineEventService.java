/*
 * Accepts a plain-text event in a POST body and hands it to the rule engine, which writes the
 * response. Requests from other hosts must arrive over HTTPS, and the body size is checked twice:
 * against the declared Content-Length before reading and against the characters actually read.
 */
package com.zenrivio.epo.notifications.ruleEngine.service;

import com.zenrivio.epo.notifications.util.Resource;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *  Servlet to receive and process events received (posted) in text format.
 *
 */
public class RuleEngineEventService extends AlertingServlet
{
	/** Log4J Logger */
	private static Logger m_log  =
		Logger.getLogger(RuleEngineEventService.class);


	final String DEFAULT_NAME = "RuleEngineEventService";

	/** Default constructor */
	public RuleEngineEventService()
	{
		// Sets the name before init so the name-prefixed init parameter can be found.
		setServletName(DEFAULT_NAME);
	}

	/**
	 * HTTP Post handler.  Does all the work.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException
	{
		if (!isLocal(req) && !req.isSecure()) {
			m_log.error(Resource.getString("servlet_not_secure_exception"));
			res.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}
		
		res.setContentType("text/html");
		// The servlet API returns -1 when the header is absent, which passes this check.
		int contentLength  = req.getIntHeader("content-length");

		if (contentLength > m_maxEventSize)
		{
			m_log.error(Resource.formatString("servlet_size_exception",
						new Object [] {new Integer(contentLength),
					                   new Integer(m_maxEventSize)}));
			res.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}

		if (m_log.isDebugEnabled())
			m_log.debug("Processing new event.");

		String mimeEncoding = "UTF-8";
		
		// Must come before getReader, since the encoding used by the reader is fixed once it is
		// obtained.
		req.setCharacterEncoding(mimeEncoding);

		BufferedReader reader = req.getReader();
		String eventText = null;
		try
		{
			// The whole body is read, as one read may return only part of it; without a
			// Content-Length (a chunked body, given as -1) its size is only known once read, so
			// it is held to the same maximum.
			StringBuffer body = new StringBuffer();
			char buf[] = new char[4096];
			int charCount;
			// Stops once the text passes the limit, so at most one buffer beyond it is read: with
			// a limit of 4096, a larger body stops at 8192 characters and is refused below.
			while ((charCount = reader.read(buf)) > 0 && body.length() <= m_maxEventSize)
			{
				body.append(buf, 0, charCount);
			}
			if (body.length() > m_maxEventSize)
			{
				m_log.error(Resource.formatString("servlet_size_exception",
							new Object [] {new Integer(body.length()),
						                   new Integer(m_maxEventSize)}));
				res.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}
			
			// An empty body leaves eventText null, so nothing is processed and no content is
			// written.
			if (body.length() > 0)
			{
				eventText = body.toString().trim();
			}
			
			if (eventText != null)
			{
				m_log.debug("Event text is \n=======\n" + eventText + "\n====\n");
				m_log.debug("Successfully uploaded!");

				RuleEngineSingleton.getService().processMessage(eventText,
						                                        req, res);
				
				m_log.debug("Event processed");
			}
		}
		catch (Exception e)
		{
			m_log.error(Resource.getString("servlet_processing_exception"), e);
			// Any failure while reading or processing, including one thrown by the engine, becomes
			// a 500.
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		m_log.debug("Do Post done.");
	}

	
}
