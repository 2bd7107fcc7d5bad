/*
 * Copies the current server configuration, the agent HTTP port and the user's global-admin flag
 * into request attributes and forwards to ui_config.jsp to display them; nothing is written back
 * to the configuration.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayUIConfigBean extends ActionBeanBase
{

    public DisplayUIConfigBean()
    {
    }

    public String validate(HttpServletRequest request)
        throws Exception
    {
        // No request parameters are read, so there is nothing to check and execute always runs.
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // One Configuration object is fetched once and every attribute below is read from it.
        Configuration config = Server.getConfiguration();
        request.setAttribute("emailFromAddress", config.getEmailAddress());
        request.setAttribute("emailServer", config.getEmailServer());
        // networkSortEnabled is true only when the first configured sort column equals 9; any
        // other value turns it off.
        request.setAttribute("networkSortEnabled", new Boolean(config.getSortColumn1() == 9));
        request.setAttribute("pageCount", Integer.toString(config.getPageCount()));
        request.setAttribute("sensorWindow", Long.toString(config.getSensorWindow()));
        request.setAttribute("machineWindow", Long.toString(config.getMachineWindow()));
        // Some values are stored as wrapper objects and others as Strings, so the page must read
        // each attribute as the type set here.
        request.setAttribute("epoDbLookup", new Integer(config.getEpoDbLookupMethod()));
        request.setAttribute("deadAgentPeriod", new Long(config.getDeadAgentPeriod()));
        
        request.setAttribute("autoRefreshPeriod",
                Long.toString(config.getAutoRefreshPeriod()));
        request.setAttribute("autoRefreshActivated",
                Integer.toString(config.getAutoRefreshActivated()));
        
        //////////////////////////////////////////////////
        // Compliance limit sensors
        //////////////////////////////////////////////////
        request.setAttribute("limitSensorsEnabled", new Boolean(config.isLimitSensorsEnabled()));
        request.setAttribute("maxActiveSensors", new Integer(config.getMaxActiveSensors()));
        request.setAttribute("maxActiveSensorTime", new Long(config.getMaxActiveSensorTime()));
        
        //////////////////////////////////////////////////
        // Compliance grace period
        //////////////////////////////////////////////////
        request.setAttribute("gracePeriodEnabled", new Boolean(config.isGracePeriodEnabled()));
        request.setAttribute("gracePeriod", new Long(config.getGracePeriod()));
      	request.setAttribute("defaultEPOAgentPort", Server.getAgentHttpPort());
      	request.setAttribute("allowSiteAdmins", new Boolean(config.getAllowSiteAdmins()));
      	
      	//Tell the page whether the user is a global admin
      	EpoUser user = UserUtil.getEpoUser(request);
      	// Lets the page tell global admins apart from other users.
      	request.setAttribute("isGlobalAdmin", new Boolean(user.isGlobalAdmin()));

      	//////////////////////////////////////////////////
        // Compliance alternate agent ports
        //////////////////////////////////////////////////      	
      	String alternateAgentPorts[] = null;
      	// The extra agent ports are kept as one colon-separated string and rebuilt here as
      	// array-literal text: "8081:8443" becomes ["8081","8443"], and a null setting gives [].
      	String ports = config.getAddnlAgentPorts();
      	StringBuffer addnlPorts = new StringBuffer("[");
      	if (ports != null )
      		alternateAgentPorts = ports.split(":");
      	if (alternateAgentPorts != null) {
      		for(int i=0; i<alternateAgentPorts.length; i++){
      			addnlPorts.append("\"").append(alternateAgentPorts[i]).append("\"");	
      			// A comma follows every element except the last, so the literal never ends with a
      			// trailing comma.
      			if(i < (alternateAgentPorts.length-1))
      				addnlPorts.append(","); 
      		}
      	}
      	addnlPorts.append("]");
      	request.setAttribute("additionalEPOAgentPorts",addnlPorts.toString());
        return "ui_config.jsp";
    }
}
