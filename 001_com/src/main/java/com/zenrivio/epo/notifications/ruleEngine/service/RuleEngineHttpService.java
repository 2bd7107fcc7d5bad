/*
 * Debug upload endpoint that takes the multipart form served by the base class's GET page and
 * feeds each uploaded file to the rule engine as an event. doPost skips the opening boundary line
 * and then calls parseParameters repeatedly; each call skips one part's headers, collects the
 * content up to the next line starting with the end token, and leaves the reader just after that
 * line. Progress and errors are written as HTML to the same response the engine also receives.
 */
package com.zenrivio.epo.notifications.ruleEngine.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet used for debugging- to process uploaded events.
 *
 */
public class RuleEngineHttpService extends AlertingServlet
{
	final String DEFAULT_NAME = "RuleEngineHttpService";

	/** Default Constructor */
	public RuleEngineHttpService()
	{
		setServletName(DEFAULT_NAME);
	}
	
	/**
	 * Method to handle a HttpServletRequest.  This code will only run
	 * on the local host or if the request comes via SSL. 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException
	{
		if (!isLocal(req) && !req.isSecure()) {
			res.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
			return;
		}
		res.setContentType("text/html");
		PrintWriter out    = res.getWriter();
		int contentLength  = req.getIntHeader("content-length");

		// Oversized uploads get an explanatory page with a normal status instead of an error code.
		if (contentLength > m_maxEventSize)
		{
			out.println("<P>Too big!  This is " + contentLength +
					    " and Maximum event size is " + m_maxEventSize +
					    ".</P>");
			return;
		}
		
		BufferedReader reader = req.getReader();

		// skip the first boundary line
		reader.readLine();
		
		/*
		 * Now it's a repeated pattern
		 * Wait for - Content-Disposition: form-data; name="EventFile"; filename="path/file.ext"
		 * after the file content, something like !----------xxxxxx--\n
		 * while loop until end of file.
		 *
		 */
		
		out.println("Event uploaded!<br/>");

		// After a failure this holds the text of the event being processed, or of the last one
		// parsed if parsing itself failed, or the placeholder if none was.
		String eventText = "<Uninitialized>";
		try
		{
			// Each boundary in a browser upload starts with a run of dashes, so matching the first
			// 19 ends a part; the loop stops when parseParameters finds no headers left.
			while ((eventText = parseParameters("-------------------", reader)) != null)
			{
				RuleEngineSingleton.getService().processMessage(eventText,
						                                        req, res);
				out.println("Event processed");
			}
		} 
		catch (Exception e)
		{
			out.println("Error while processing event.  Text follows:");
			out.println("<br/><pre>===========================================<br/>");
			out.println(escapeHtml(eventText));
			out.println("<br/>===========================================</pre>");
			out.println("<br/>Stack trace:");
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			out.print(escapeHtml(trace.toString()));
		}
		
	}

	/**
	 * Replaces the five markup characters with entities so event text and stack traces show
	 * literally in the page; a null input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String parseParameters(String endToken, BufferedReader reader) throws IOException
	{
		String line = null;
		boolean isFirstRun = true;
		
		/*
		 * Heading content inside one event has a blank line between header and the content itself.
		 * Skip the header lines until the blank line. If no header line was read,
		 * there is no further event.
		 */
		line = reader.readLine();
		// Header lines end at the first empty line; if the very first line is empty or the input
		// is exhausted, nothing was skipped and the caller is told there are no more parts.
		while (line != null && line.length() > 0)
		{
			line = reader.readLine();
			isFirstRun = false;
		}

		if (isFirstRun)
			return null;
		
		StringBuffer bufEverything = new StringBuffer();
		
		/* Search for end token in the input */

		
		int bufChar = reader.read();
		// Outside a candidate line, characters go straight into the result; each newline starts a
		// check of whether the next line begins with the end token.
		while (bufChar != -1)
		{
			if ((char)bufChar == '\n')
			{
				StringBuffer bufPossibleEndToken = new StringBuffer();
				bufChar = reader.read();
				while (bufChar != -1)
				{
					if ((char)bufChar != '\n')
					{
						bufPossibleEndToken.append((char)bufChar);
						// While the line read so far is still a prefix of the token it is held
						// back, for example '--' against a token of dashes.
						if (endToken.startsWith(bufPossibleEndToken.toString()))
						{
							// end is sure
							if (endToken.equals(bufPossibleEndToken.toString()))
							{
								// The rest of the boundary line, including any trailing '--'
								// marker, is consumed; the newline before it is not part of the
								// returned text.
								reader.readLine();
								return bufEverything.toString();
							}

							bufChar = reader.read();
						}
						else
						{
							// Once the line diverges, for example '--x', the held newline and
							// characters go back into the result and scanning resumes normally.
							bufEverything.append("\n");
							bufEverything.append(bufPossibleEndToken);
							bufChar = reader.read();
							break;
						}
					}
					else
					{
						// A newline inside a candidate flushes what was held and starts a new
						// candidate, so blank lines keep their place in the text.
						bufEverything.append("\n");
						bufEverything.append(bufPossibleEndToken);
						bufPossibleEndToken.setLength(0);
						bufChar = reader.read();
					}
				}
			}
			else
			{
				bufEverything.append((char)bufChar);
				bufChar = reader.read();
			}
		}
		
		// Reached the end of the input without the end token; return what we got.
		return bufEverything.toString();
	}
}
