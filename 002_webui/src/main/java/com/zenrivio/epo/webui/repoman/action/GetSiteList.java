/*
 * HTTP action, open to every user, that sends the sitemgr.xml file from the database directory
 * after decrypting it through the native repository manager. With lock=true, the file is first
 * locked for a token, and HTTP 409 is returned if the lock is held elsewhere. The token comes from
 * the token parameter, or otherwise from the requested session id. The decrypted text gets a UTF-8
 * XML declaration before it is written to the response, and a missing file yields HTTP 404.
 */
package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetSiteList extends ActionBeanBase implements AuthorizedAction {
    private final Logger m_log = Logger.getLogger(this.getClass());

	public String validate(HttpServletRequest request) throws Exception 
	{
		return null;
	}

	public boolean isAuthorized(EpoUser user) throws Exception
	{
        // This page is allowed for non-admin users.
        return true; 
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{		
		Enumeration paramNames = request.getParameterNames();
		String val = null;
		boolean bLock = false;
		
		// The requested session id is the default token; a token parameter replaces it whatever
		// its position in the enumeration.
		String strToken = request.getRequestedSessionId();

		while(paramNames.hasMoreElements()) 
	    {
	      String elementName = (String) paramNames.nextElement();
	      if (elementName.compareToIgnoreCase("lock")==0)
	      {
	    	  bLock = Boolean.valueOf(request.getParameter(elementName)).booleanValue();
			  m_log.debug("Client requesting lock=" + bLock + " for SiteManager.XML");
	      }
		  // This is a separate if rather than an else, so each name is tested against both keys;
		  // other names are ignored without error.
		  if (elementName.compareToIgnoreCase("token")==0)
		  {
		    strToken = request.getParameter(elementName);
		  }
	    }			

		if (bLock)
		{
			// When the caller asks for lock "true", the site manager XML is locked for this token
			// before it is sent out.
			if (!RepositoryManager.singleton().LockSiteManagerXML(strToken))
			{
				// The file is locked by another client.
		        response.sendError(HttpServletResponse.SC_CONFLICT, 
		                "Conflict, resource already locked.");

		        // Returning here skips reading the file, because the 409 response has already been
		        // sent.
		        return "blankJSP";
			}
		}else{
			m_log.debug("Sending SiteManager.XML without lock");
		}

		String strPathAndFileName = EpoCore.getEpoDb().getEPODBDir() + "/sitemgr.xml";
		File propsFile = new File(strPathAndFileName);
		
		if (propsFile.exists())
		{
			FileInputStream is = new FileInputStream(propsFile); 
			
			PrintWriter out = response.getWriter();

			String strXMLFile = "";
			int iFileLen=0;
			
			String line;
		    // readLine drops line terminators, and the lines are concatenated directly.
		    // DecryptSMGRXML_JNI therefore receives the file's text with every line break removed.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    
			line = reader.readLine();
			StringWriter strEncryptedWriter = new StringWriter();
			
		    while (line != null)
		    {
		    	strEncryptedWriter.write(line);
		    	line = reader.readLine();
		    }		

		    is.close();

		    String strEncryptedXMLFile = strEncryptedWriter.getBuffer().toString();
		    
		    // Decrypt the XML file and send this to the client.
		    strXMLFile = RepositoryManager.singleton().m_rmanJNI.DecryptSMGRXML_JNI(strEncryptedXMLFile);

			// If the decrypted text starts with an XML declaration, it is cut at the first ?> and
			// replaced. For example, a UTF-16 declaration followed by <x/> becomes the UTF-8
			// declaration, CRLF, then <x/>. Text with any other start has the declaration written
			// ahead of it.
			if (strXMLFile.startsWith("<?xml "))
			{
				// Replace the existing XML declaration with a UTF-8 one.
				int idx = strXMLFile.indexOf("?>");
				strXMLFile = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + strXMLFile.substring(idx+2);
			}else{
			    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			}
			
			m_log.debug("Sending SiteManager.xml to client");

			// Counts characters of the decrypted text, not bytes, and leaves out a declaration
			// written in the else branch above.
			iFileLen+=strXMLFile.length();
	        out.write(strXMLFile);
	        	        
			m_log.debug("Closing response, " + iFileLen + " bytes sent");
		    
	        out.close();
		}else{
			m_log.debug("SiteManager.xml missing at path " + propsFile.getAbsolutePath());
	        response.sendError(HttpServletResponse.SC_NOT_FOUND,"File not found.");
		}

		return "blankJSP";
	}
}
