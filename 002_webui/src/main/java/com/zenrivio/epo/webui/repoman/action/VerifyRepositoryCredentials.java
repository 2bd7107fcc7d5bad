package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Used to test repository settings before saving them.
 */
public class VerifyRepositoryCredentials extends ActionBeanBase implements AuthorizedAction {

	private final Logger m_log = Logger.getLogger(getClass());

	@Override
	public boolean isAuthorized(EpoUser user) throws Exception {
		//Only global administrators can do this
		if (user.isGlobalAdmin()){
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public String validate(HttpServletRequest request) throws Exception {
		return null;
	}

	/**
	 * Body lines are stored after the URL parameters, so a body value replaces a URL value of the
	 * same name.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		//Store the arguments passed into this page.
		Map <String,String> parameterList =  new TreeMap<String,String>();

		//First read any parameters passed in by URL.
		for (Map.Entry<String,String[]> param : request.getParameterMap().entrySet())
			parameterList.put(param.getKey(), param.getValue()[0]);

		PrintWriter pw = response.getWriter();

		//The arguments
		boolean bFullRights = false;
		String strSiteType = "";
		String strServer = "";
		int iPort = 0;
		String strRelPath = "";
		String strUsername = "";
		String strPassword = "";
		String strUNCDomainName = "";
		String strUNCShareName = "";
		boolean bUNCLoggedOnAccount = false;
		//HTTP auth settings
		boolean bHTTPUseAuth = false;

		//Get a buffered reader from the request stream.
		BufferedReader breader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
		//Next iterate over the lines of the request and pull out parameters
		String line = breader.readLine();
		//Iterate over the entire request, adding parameters found
		while (line != null)
		{
			//Get the parameter and its value
			String[] pairs = line.trim().split("=");
			// An empty array only comes from lines made only of '='. A blank line is stored under
			// the key "".
			if (pairs.length < 1){
				//Nothing to add
			} else if (pairs.length == 2){
				//Valid name=value pair found, add the parameter to the list.
				parameterList.put(pairs[0], pairs[1]);
			}
			else {
				// Lines with no '=' or with more than one keep the name with an empty value, e.g.
				// "a=b=c" gives a -> "".
				parameterList.put(pairs[0], "");
			}

			//Read the next line.
			line = breader.readLine();
		}

		//Now we have all the parameters. Validate.
		//fullrights
		if (parameterList.containsKey("fullrights")){
			// Only "true" in any case gives true; anything else gives false.
			bFullRights = Boolean.valueOf(parameterList.get("fullrights"));
		}

		//site type
		if (parameterList.containsKey("sitetype")){
			strSiteType = parameterList.get("sitetype");
		}

		//server
		if (parameterList.containsKey("server")){
			strServer = parameterList.get("server");
		}

		//port
		if (parameterList.containsKey("port")){
			// "port=" yields "" here, and Integer.valueOf throws NumberFormatException for it or
			// any non-numeric value. Without the key the port stays 0.
			iPort = Integer.valueOf(parameterList.get("port"));
		}

		//relpath
		if (parameterList.containsKey("relpath")){
			strRelPath = parameterList.get("relpath");
		}

		//username
		if (parameterList.containsKey("username")){
			strUsername= parameterList.get("username");
		}

		//password
		if (parameterList.containsKey("password")){
			strPassword = parameterList.get("password");
		}

		//uncdomainname
		if (parameterList.containsKey("uncdomainname")){
			strUNCDomainName = parameterList.get("uncdomainname");
		}

		//uncsharename
		if (parameterList.containsKey("uncsharename")){
			strUNCShareName = parameterList.get("uncsharename");
		}

		//uncloggedonaccount
		if (parameterList.containsKey("uncloggedonaccount")){
			bUNCLoggedOnAccount = Boolean.valueOf(parameterList.get("uncloggedonaccount"));
		}

		//httpuseauth
		if (parameterList.containsKey("httpuseauth")){
			bHTTPUseAuth = Boolean.valueOf(parameterList.get("httpuseauth"));
		}

		// An empty string passes this check, e.g. "server=" still reaches the native call with "".
		if (strSiteType != null && strServer != null && strRelPath != null){
			//Now call the "verify credentials" routine
			int iRetVal = RepositoryManager.singleton().m_rmanJNI.VerifyRepositoryCredentials_JNI(bFullRights, strSiteType, strServer, iPort, strRelPath, strUsername, strPassword, strUNCDomainName, strUNCShareName, bUNCLoggedOnAccount, bHTTPUseAuth);

			//Any of the error codes here means we return an error back
			if (iRetVal >= 0){
				// Zero or more is treated as success; negative values are sent back as error
				// codes.
				m_log.debug("Sending success response");
				//Send a successful response
				RepositoryManager.SendRepomanSuccessResponse(response);
			}
			else{
				//Send an error packet
				RepositoryManager.SendRepomanErrorResponse(response, iRetVal, null);
			}
		}
		else{
			//Required settings missing
			RepositoryManager.SendRepomanErrorResponse(response, -3101, null);
		}

		// Closing commits whatever the response helpers above wrote.
		pw.close();

		return "blankJSP";
	}

}
