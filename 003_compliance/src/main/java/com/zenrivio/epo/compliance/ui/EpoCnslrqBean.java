/*
 * Pushes the agent to every host in the session list "sessionSelectedMachines". execute reads that
 * list and builds one PushEPOAgentAction from the form through gatherParams. It then invokes that
 * action once per host through a shared ActionContext, which comes from a user request event
 * created over a short-lived database connection. Missing or empty fields are raised as the nested
 * ParameterException subclasses and turned into an action-taken page by parameterError, and any
 * other failure gets a generic failure page.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.concrete.PushEPOAgentAction;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Pushes the ePO agent to the machines selected in the session
 * 
 *
 */
public class EpoCnslrqBean extends ActionBeanBase
{	
	private static final org.apache.log4j.Logger m_log = org.apache.log4j.Logger
	.getLogger(EpoCnslrqBean.class);
	
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }
    
	/**
	 * Fields are read in a fixed order, so the first missing or empty one decides which exception
	 * is thrown, with its message in the user's language.
	 */
	public static final PushEPOAgentAction gatherParams(HttpServletRequest request)  
	throws ParameterNotFoundException, ParameterEmptyException, Exception
	{
	    //Get language from the user's profile
	    String lang = UserUtil.getLanguageForUser(request);
	    String s;
	    boolean b;
	    
	    PushEPOAgentAction pkg = new PushEPOAgentAction();
	    
	    s = request.getParameter("agentVersion");
	    if (s == null)
	        throw new ParameterNotFoundException("agentVersion", lang);
	    if (s.length() == 0)
	        throw new ParameterEmptyException("agentVersion", lang);
	    pkg.setAgentVersion(s);
	    m_log.debug("Package path is: " + s);
	    
	    // Checkbox-style flag: the parameter's presence with any value, even an empty one, means
	    // true, and its absence means false.
	    b = (request.getParameter("useEpoCredentials") == null) ? false : true;
	    m_log.debug("Use ePO credentials: " + b);
	    pkg.setUseEPOCredentials(b);
	    
	    // Name and password are read only when the ePO credentials box is unchecked; otherwise
	    // they stay unset on the action.
	    if (b == false)
	    {
    	    s = request.getParameter("name");
    	    if (s == null)
    	         throw new ParameterNotFoundException("name", lang);
    	    if (s.length() == 0)
    	        throw new ParameterEmptyException("name", lang);
    	    
    	    String domainAndUser = s;
    	    m_log.debug("Using credentials for: " + domainAndUser);
    		pkg.setDomainAndUser(domainAndUser);
    		
    	    s = request.getParameter("password");
    	    // If the submitted password equals the eight-asterisk mask, the real value is read
    	    // from the session attribute "realEPOCredentialPassword", and a missing attribute
    	    // counts as a missing password. Unlike the other fields, an empty password is
    	    // accepted.
    	    if ("********".equals(s)) 
    	    {
    	    	s = (String) request.getSession().getAttribute("realEPOCredentialPassword");
    	    	if (s == null)
    	    	    throw new ParameterNotFoundException("password", lang);
    	    }
    	    else if (s == null)
    	         throw new ParameterNotFoundException("password", lang);
    	    pkg.setPassword(s);
	    }

	    s = request.getParameter("installPath");
	    if (s == null)
	        throw new ParameterNotFoundException("installPath", lang);
	    if (s.length() == 0) 
	        throw new ParameterEmptyException("installPath", lang);
	    pkg.setInstallPath(s);
	    m_log.debug("Install path: " + s);
	    
	    b = (request.getParameter("suppressInstallGui") == null) ? false : true;
	    pkg.setSuppressGUI(b);
	    m_log.debug("Hide install GUI is: " + b);
	    
	    return pkg;
	}
	
	/**
	 * Logs the failing parameter with its localized message, puts both on the action-taken page
	 * with a link back to displaymachines.do, and returns that page as the forward.
	 */
	private String parameterError(ParameterException e, HttpServletRequest request, String lang)
	{	
	    m_log.error(e.getParam() + ": " + e.getMessage());
	    SessionUtil.setActionTakenPageAttr(
	            request, 
	            Resource.getString("jsputil_action_failed", lang), 
	            e.getParam() + ": " + e.getMessage(), 
	            "displaymachines.do");
	    
	    return "actiontaken.jsp";
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
	    String lang = UserUtil.getLanguageForUser(request);
	    
	    PushEPOAgentAction action = new PushEPOAgentAction();
		
		String forward = "displayactionlist.do";
		
		try
		{
			//Get the list of selected machines from the session
			List<Host> machineList = 
				(List<Host>) request.getSession().getAttribute(
					"sessionSelectedMachines");
			
			// An absent selection is reported like a missing form field, so it reaches
			// parameterError under the name sessionSelectedMachines.
			if (machineList == null)
			    throw new ParameterNotFoundException("sessionSelectedMachines", lang);
			
			m_log.debug("Found " + machineList.size() + " machines in the machine list.");
			
			//Construct the action from the parameters sent in
			action = gatherParams(request);
			
			//Grab the Dbs connection object
			Connection dbConn = null;
			UserRequestEvent uev = null;
			try
			{
				// The connection is needed only to create the event, and the finally block closes
				// it whether or not creation succeeds.
				dbConn = ActionEnvironment.instance().getDbConnection();
				uev = EventFactory.createUserRequestEvent(dbConn, null, null, null);
			}
			finally
			{
				DatabaseUtil.close(dbConn);
			}
			
			//create an action context from the user request event
			ActionContext context = uev.createActionContext();
			
			// The same action and context are reused, and only the host is swapped before each
			// invocation. An exception on one host ends the loop, so later hosts are not invoked.
			for (Host host : machineList)
			{
				context.setHost(host);
				
				ActionInvoker.invokeAction(action, context);
			}
		}
		catch (ParameterNotFoundException e)
		{
			forward = parameterError(e, request, lang);
		}
		catch (ParameterEmptyException e)
		{
		    forward = parameterError(e, request, lang);
		}
		catch (Exception e)
		{
			// Any other failure, from the database or an invoked action, shows one generic
			// localized message, while the exception itself goes only to the log.
			String msg = Resource.getString("epocnslrq_send_to_epo_failed", lang);
			m_log.error(msg, e);
			SessionUtil.setActionTakenPageAttr(
	                request, 
	                Resource.getString("jsputil_action_failed", lang), 
	                msg, 
	                "displaymachines.do");
			forward = "actiontaken.jsp";
		}
		
		return forward;
	}
	
	/**
	 * Base type for the parameter errors; it carries the offending parameter name alongside the
	 * localized message so both can be shown.
	 */
	public static class ParameterException extends Exception
    {
        public ParameterException(String param, String message)
        {
            super(message);
            m_param = param;
        }
        
        public String getParam()
        {
            return m_param;
        }
        
        private String m_param;
    }
	
	public static class ParameterNotFoundException extends ParameterException
	{
	    public ParameterNotFoundException(String param, String lang)
	    {
	        super(param, Resource.getString("epocnslrqbean_param_missing", lang));
	    }
	}
	
	public static class ParameterEmptyException extends ParameterException
    {
        public ParameterEmptyException(String param, String lang)
        {
            super(param, Resource.getString("epocnslrqbean_param_empty", lang));
        }
    }
}
