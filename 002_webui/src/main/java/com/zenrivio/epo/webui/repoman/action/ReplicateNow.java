package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.Replicate;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Schedules an immediate replication
 */
public class ReplicateNow extends ActionBeanBase  implements AuthorizedAction {
	private final Logger m_log = Logger.getLogger(getClass());

	@Override
	public boolean isAuthorized(EpoUser user) throws Exception {
		//Only global administrators
		if (user.isGlobalAdmin())
			return true;
		else
			return false;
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


		//Output the specified replication now arguments
		String strInputDump = ""; //Used to dump input to output

		m_log.debug("Received request for ReplicateNow");

		//Get the arguments passed in the body, must be UTF8 encoded
		Map<String,String> parameterList = new TreeMap<String,String>();

		//First read any parameters passed in by URL.
		for (Map.Entry<String,String[]> param : request.getParameterMap().entrySet())
			parameterList.put(param.getKey(), param.getValue()[0]);

		String strSiteListNames = "";
		boolean bReplicateSelectedSubset = true;
		String strTaskID = "unknown";
		String m_MANTaskId =  "ReplTransID"+ System.currentTimeMillis(); //create the MAN task id

		//Get a buffered reader from the request stream.
		BufferedReader breader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
		//Next iterate over the lines of the request and pull out parameters
		String line = breader.readLine();
		//Iterate over the entire request, adding parameters found
		while (line != null)
		{
			//Get the parameter and its value
			String[] pairs = line.trim().split("=");
			// An empty array only comes from lines made only of '='. A blank line splits to one
			// empty string and is stored under the key "".
			if (pairs.length < 1){
				//Nothing to add
			} else if (pairs.length == 2){
				//Valid name=value pair found, add the parameter to the list.
				parameterList.put(pairs[0], pairs[1]);
			}
			else {
				// Lines with no '=' or more than one store the name with an empty value, e.g.
				// "a=b=c" and "a=" both give a -> "".
				parameterList.put(pairs[0], "");
			}
			//Read the next line.
			line = breader.readLine();
		}


		//Now we have all the parameters. Validate.
		//sitelist
		if (parameterList.containsKey("sitelist")){
			// Keys are matched exactly, so "SiteList" would not be found.
			strSiteListNames = parameterList.get("sitelist");
		}

		//TaskID
		if (parameterList.containsKey("taskid")) {
			strTaskID = parameterList.get("taskid");
		}

		//Incremental
		if (parameterList.containsKey("incremental")){
			// Only "true" in any case gives true; any other value, including empty, gives false.
			// Without the key the default is true.
			bReplicateSelectedSubset = Boolean.valueOf(parameterList.get("incremental"));
		}

		// This default is replaced by the scheduling result before it is read.
		int iRetVal = -3100; //Default

		//
		// All arguments have been fetched from the calling page. Dump summary to output.
		//
		strInputDump =
			strInputDump + "Client requesting ReplicateNow, settings:\r\n" +
			"   sitelist=" + strSiteListNames + "\r\n" +
			"   incremental=" + bReplicateSelectedSubset + "\r\n";


		m_log.debug(strInputDump);

		//Pass this off to component.
		Replicate repcomp = new Replicate();
		// A negative result is an error code sent back to the client; zero or more counts as
		// scheduled.
		iRetVal = repcomp.ScheduleImmediate(bReplicateSelectedSubset, strSiteListNames);

		//Make the output (otherwise an error was encountered and an error code returned):
		if (iRetVal >= 0){
			//Replication scheduled, send success
			RepositoryManager.SendRepomanSuccessResponse(response);
		}
		else{
			//Scheduling failed, send back error
			RepositoryManager.SendRepomanErrorResponse(response, iRetVal, null);
		}

		return "blankJSP";
	}
}
