package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Sets the contents of the sitemgr.xml file.
 */
public class PutSiteList extends ActionBeanBase implements AuthorizedAction  {

	private final Logger m_log = Logger.getLogger(getClass());

	@Override
	public boolean isAuthorized(EpoUser user) throws Exception {
		//Only change this if we have permission!
		if (!user.isGlobalAdmin()){
			return false;
		}
		return true;
	}

	@Override
	public String validate(HttpServletRequest request) throws Exception {
		return null;
	}

	@Override
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The session id is the default lock token. A parameter named "token" in any case replaces
		// it, and if several names match, the last one enumerated wins.
		String token	= request.getRequestedSessionId();

		//A "token" parameter, if present, overrides the session id
		Enumeration<?> e = request.getParameterNames();
		String name = null; //Temporary variable
		while (e.hasMoreElements()){
			name = (String) e.nextElement();
			//See if this is the parameter we're looking for
			if (name.compareToIgnoreCase("token")==0){
				token = request.getParameter(name);

			}
		}

		//Check token against the one we have stored
		if (!RepositoryManager.singleton().LockRefreshSiteManagerXML(token)){
			//Operation could not complete, lock not held, send 409 error
			response.sendError(HttpServletResponse.SC_CONFLICT, "Conflict, resource not locked, cannot save.");
			// The file is not touched when the token does not hold the lock; the 409 already
			// carries the error, so the view is only a placeholder.
			return "blankJSP";
		}

		m_log.debug("Receiving SiteMgr.xml from client");
		String strError = "";
		//Read the Sitemgr.xml file
		//Get a buffered reader from the request stream.
		BufferedReader breader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
		// readLine drops line terminators and none are added back, so the body is saved as one
		// line, e.g. "<a>" and "</a>" become "<a></a>".
		String line = breader.readLine();
		StringWriter sw = new StringWriter();
		//Write the entire request until nothing but nulls are left.
		while (line != null)
		{
			sw.write(line); //Write it to the memory stream.
			line = breader.readLine();
		}
		//Convert the memory stream into a string.
		StringBuffer txt = sw.getBuffer();

		//The string should have plain-text contents of the sitemgr.xml file
		String strText = txt.toString();
		//Encrypt file  - receives plain-text sitelistxml and returns same xml, but with encrypted passwords
		strText = RepositoryManager.singleton().m_rmanJNI.EncryptSMGRXML_JNI(strText);

		//Write the file.
		String strFileName = EpoCore.getEpoDb().getEPODBDir() + "/sitemgr.xml";
		//Open the .xml file.
		File fp = new File(strFileName);
		// Opening the stream truncates any existing sitemgr.xml before anything is written.
		FileOutputStream fos = new FileOutputStream(fp);
		//Create a new writer for the file, in UTF8 encoding.
		Writer wrStream = new OutputStreamWriter(fos, "UTF-8");

		//Check to see if the <?xml tag is already there.
		if (strText.startsWith("<?xml ")){
			//Replace the existing xml declaration with a UTF-8 one.
			strText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + strText.substring(strText.indexOf("?>") + 2);
		}
		else{
			//Write the xml declaration.
			wrStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +"\r\n");
		}

		//Write the sitemgr.xml contents.
		wrStream.write(strText);
		// The count covers the content only, not a declaration written straight to the stream
		// above.
		m_log.debug("Closing file, " + strText.length() + " chars written");

		//Cleanup.
		wrStream.flush();
		wrStream.close();

		// The lock is released only after the file is closed, so no other token can save while
		// this write is in progress.
		RepositoryManager.singleton().UnLockSiteManagerXML(token); //Release this token

		m_log.debug("Calling TriggerBackgroundSitelistProcessing()");
		// Runs after the new file is in place, so the rebuild reads what was just saved.
		RepositoryManager.singleton().TriggerBackgroundSitelistProcessing();

		return "blankJSP";
	}

}
