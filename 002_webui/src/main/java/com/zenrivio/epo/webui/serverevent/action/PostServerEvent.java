/*
 * Turns an HTTP request's parameters into a server event file. execute collects the known
 * parameters by case-insensitive name and builds a MachineInfo from the machine name, the platform
 * and the caller's remote address. It then wraps that with the event fields in a SrvEvent and asks
 * it to Send. Any failure is only logged, at debug or error level, and the view name returned is
 * the same in every case.
 */
package com.zenrivio.epo.webui.serverevent.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.serverevent.MachineInfo;
import com.zenrivio.epo.webui.serverevent.SrvEvent;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This action posts server events to ePO.
 *
 */
public class PostServerEvent extends ActionBeanBase implements AuthorizedAction
{
    private final Logger m_log = Logger.getLogger(this.getClass());
    
    /**
     * Returns true if the current user can post server events.
     *
     * @return true if the current user can post server events.
     */
    public boolean isAuthorized(EpoUser epouser) throws Exception
    {
        // Only a global admin or the SSPIUser may post events.
		return epouser.isGlobalAdmin() || epouser.isSSPIUser();
    }
    
    /**
     * Returns null for every request, so all input checks happen inside execute and the Init
     * methods it calls.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
    	return null;
    }
    
    public String execute(final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
    	Enumeration e = request.getParameterNames();
    	String param;
    	String strEventID = null;
    	String strEVentSeverity = null;
    	String strMachineName = null;
    	String strPlatform = null;
    	String strSourceComputers = null;
    	String strAffectedComputerNames = null;
    	String strAdditionalInfo = null;
    	String strAffectedObjects = null;
    	String strAffectedComputerIPs = null;
    	String strThreatName = null;
    	boolean bBadParameter = false;
    	// Matching ignores case, so EventID and EVENTID both fill strEventID, and if both are
    	// present the one enumerated later wins. For a repeated name, getParameter gives only its
    	// first value.
    	while(e.hasMoreElements())
    	{
    		param = (String) e.nextElement();
    		if (param.compareToIgnoreCase("eventid") == 0)
    		{
    			strEventID = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("eventseverity") == 0)
    		{
    			strEVentSeverity = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("machinename") == 0)
    		{
    			strMachineName = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("platform") == 0)
    		{
    			strPlatform = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("sourcecomputers") == 0)
    		{
    			strSourceComputers = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("affectedcomputernames") == 0)
    		{
    			strAffectedComputerNames = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("additionalinfo") == 0)
    		{
    			strAdditionalInfo = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("affectedobjects") == 0)
    		{
    			strAffectedObjects = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("affectedcomputerips") == 0)
    		{
    			strAffectedComputerIPs = request.getParameter(param);
    		}
    		else if (param.compareToIgnoreCase("threatname") == 0)
    		{
    			strThreatName = request.getParameter(param);
    		}
    		else
    		{
    			// A single unrecognised name rejects the whole request, but the loop continues so
    			// that every unknown name is logged.
    			bBadParameter = true;
    			m_log.error("PostServerEvent unknown parameter: " + param + "=" + request.getParameter(param));
    		}
    	}
    	
    	if (bBadParameter == false)
    	{
    		MachineInfo machineInfo = new MachineInfo();
    		// Only machinename and platform come from the request here, and both must be non-empty
    		// or Init fails. The IP is the caller's address, and the other three values are fixed.
    		boolean bSuccess = machineInfo.Init(strMachineName, "00000000-0000-0000-0000-000000000000", request.getRemoteAddr(), strPlatform, "N/A","0");
    		if (bSuccess == true)
    		{
    			SrvEvent srvEvent = new SrvEvent();
    			// eventid and eventseverity are required by this Init; the other six parameters
    			// may be absent.
    			bSuccess = srvEvent.Init(machineInfo, strEventID, strEVentSeverity, strSourceComputers, strAffectedComputerNames, strAdditionalInfo, strAffectedObjects, strAffectedComputerIPs, strThreatName);
    			if (bSuccess == true)
    			{
    				// Send's result is ignored, so a failed write is not reported to the caller.
    				srvEvent.Send();
    			}
    			else
    			{
    				m_log.debug("PostServerEvent failed to init SrvEvent");
    			}
    		}
    		else
    		{
    			m_log.debug("PostServerEvent failed to init MachineInfo");
    		}
    	}
    	else
    	{
    		m_log.debug("PostServerEvent bad parameter");
    	}
    	
    	// Returned whether or not an event was written.
    	return "blankJSP";
    }
}
