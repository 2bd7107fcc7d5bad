/*
 * Turns a form submission that names an action type and a set of checked hosts into runs of that
 * action. validate looks up the action in the ActionUtil map and stores it in the m_action field.
 * It also checks that some checked host has a status the action applies to. execute must then run
 * on the same bean: it loads those hosts and runs or queues the action once per host, all under
 * one user-request event. The pushAgent type leaves this path and is routed to agentpush.jsp, with
 * the selected hosts stored in the session and an HTML option list of agents put on the request.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.Action;
import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.concrete.PushEPOAgentAction;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.HostStatus;
import com.zenrivio.epo.compliance.db.action.ActionBase;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Performs a manual (action specified by the user) action for the user. Works
 * like this:
 * <ol>
 * <li>In validate, the action object is looked up from the submitted action
 * type. Then, the request is checked to determine if any machines the action
 * applies to have been selected. If no machines are selected, then there is no
 * work to do and the request is sent to the action taken page. If machines are
 * selected, then processing is passed to the execute method.</li>
 * 
 * <li>In execute, the selected hosts are retrieved from the database, a
 * UserRequestEvent is created and the action is either queued or invoked
 * directly for every selected host.</li>
 * 
 * <li>After processing is complete, the user is sent to the return page or
 * the action's target page.</li>
 * </ol>
 * 
 */
public class ManualActionBean extends ActionBeanBase {
    private static final Logger m_log = 
        Logger.getLogger(ManualActionBean.class.getName());
    
    /**
     * Set by validate and read by execute, so the two calls share state within one request and
     * execute depends on validate having found an action. It is null when the submitted type is
     * not in the map.
     */
    private Action m_action;

    /**
     * Returns null to let execute run, or a page name to stop here. A recognised action with at
     * least one matching checked host returns null, except pushAgent, which returns agentpush.jsp
     * from setupForAgentPush. No match, or an unknown type, returns actiontaken.jsp with a
     * localized message.
     */
    public String validate(HttpServletRequest request) throws Exception {
        String nextPage = null;
        String message = "";
        
        m_log.debug("Validating the manual action.");
        
        String actionTok = request.getParameter("actionType");
        m_log.debug("Action type is: " + actionTok);
        
        ActionUtil.ActionMap actions = ActionUtil.getActions();
        m_log.debug("Action Map is: " + actions);
        
        m_action = (Action) actions.get(actionTok);
        
        ActionBase ab = (ActionBase) m_action;
        if (ab != null) {
            m_log.debug("Found a " + ab.getType() + " action in the request");
            boolean foundOne = false;
            // Walks host status codes 0 through 3. A status counts only if the action applies to
            // it and SessionUtil finds a request entry for that status's localized label. For an
            // action that applies only to status 2, checked hosts of status 1 do not make the
            // request valid.
            for (int i = 0; i <= 3; i++) {
                if (ab.appliesToStatus(i) && 
                    SessionUtil.atLeastOneIntStartsWith(request, 
                            HostStatus.asString(i, m_lang)))
                {
                    foundOne = true;
                    m_log.debug("Found some hosts checked, request is good.: " +
                            HostStatus.asString(i, m_lang));
                }
            }

            if (!foundOne) {
                m_log.debug("Didn't find the required checked hosts... " +
                        "request is bad.");
                message = Resource.getString(
                        "manualactionbean_missing_selection_" + ab.getType(), 
                        m_lang);
                nextPage = "actiontaken.jsp";
            }

            // pushAgent never reaches execute; validate returns the agent push page itself after
            // preparing the session and request.
            if (foundOne && ab.getType().equals("pushAgent")) {
                return setupForAgentPush(request);
            }
        } else {
            message = Resource.getString("manualactionbean_unrecognized_action_request", m_lang);
            nextPage = "actiontaken.jsp";
        }

        // Runs on every path that gets here, including the valid one, where the message is empty
        // and the null return still passes control on to execute.
        SessionUtil.setActionTakenPageAttr(request,
            Resource.getString("jsputil_user_input_required", m_lang), message, 
            "displaymachines.do");
        return nextPage;
    }

    /**
     * Loads the selected hosts, then applies m_action to each one. A failure on one host is
     * recorded and the loop goes on, so the remaining hosts still run. Returns actiontaken.jsp if
     * any host failed; otherwise the returnaction parameter when it is non-empty; otherwise the
     * action's manual target page.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) 
    throws Exception {
        String nextPage = null;

        String returnPage = request.getParameter("returnaction");

        Vector hosts = null;
        Connection con = null;
        boolean actionErrors = false;

        String type = ((ActionBase) m_action).getType();
        m_log.debug("Type val is: " + type);

        UserRequestEvent evt = null;
        try {
            con = Server.getDb().getConnection();
            // One event is created for the whole request, and every host's ActionContext is
            // derived from it, so all runs share the same originating user request.
            evt = EventFactory.createUserRequestEvent(con, null, null, null);
            // Gather the hosts the user selected...
            hosts = gatherSelectedHosts(request, con);

        } finally {
            // The connection is closed before any action runs. The hosts are fully loaded by then,
            // and the actions get no connection from here.
            DatabaseUtil.close(con);
            con = null;
        }

        // Kept for pushAgent even though validate normally returns before execute. On this path
        // the session gets the Vector of hosts, not the ArrayList that setupForAgentPush stores.
        if (type.equals("pushAgent")) {
            request.getSession().setAttribute("sessionSelectedMachines", hosts);
            return "agentpush.jsp";
        }

        // Execute the action for every machine the user selected
        ActionContext ctx;

        for (Iterator i = hosts.iterator(); i.hasNext();) {
            Host host = (Host) i.next();
            // A new context is taken from the shared event for each host, and only the host is set
            // on it here.
            ctx = evt.createActionContext();
            ctx.setHost(host);
            try {
                // Async actions are handed to the server's invoker queue to run later, so only an
                // exception thrown while queueing sets actionErrors. Sync actions run now, and
                // their ActionInvocationException is caught below.
                if (m_action.isAsyncAction()) {
                    m_log.debug("Executing action async.");
                    Server.getActionInvoker().addToQueue(m_action, ctx);
                } else {
                    m_log.debug("Executing action synchronously.");
                    ActionInvoker.invokeAction(m_action, ctx);
                }
            } catch (ActionInvocationException e) {
                m_log.debug("Caught an exception", e);
                actionErrors = true;
            }
        }


        // Any single failure sends the user to the error page, whose continue link points at the
        // action's manual target page rather than at returnaction.
        if (actionErrors) {
            // At least one action could not be executed or queued
            String err = Resource.getString("manualaction_error", m_lang);

            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("jsputil_user_input_required", m_lang),
                err, m_action.getManualTargetPage());
            nextPage = "actiontaken.jsp";

        } else {
            m_log.debug("Return action:" + returnPage);
            if (returnPage != null && returnPage.length() != 0) {
                nextPage = returnPage;
            } else {
                // Default to the action's target page...
                nextPage = m_action.getManualTargetPage();
            }
        }

        return nextPage;
    }

    /**
     * Collects a Host record for every request parameter that ActionUtil recognises as a host
     * identifier, in whatever order the container enumerates them. IDs with no matching row are
     * dropped. Returns an empty Vector when nothing matches.
     */
    private Vector gatherSelectedHosts(HttpServletRequest request, 
                                       Connection con)
    throws SQLException {
        Enumeration params = request.getParameterNames();
        String curVal;
        Vector hosts = new Vector();

        if (!params.hasMoreElements()) {
            m_log.debug("Cannot find any valid, checked machines.");
        }

        while (params.hasMoreElements()) {
            curVal = (String) params.nextElement();
            m_log.debug("Checking identifier: " + curVal);

            if (ActionUtil.isHostIdentifier(curVal, m_lang)) {
                m_log.debug("Found a host parameter: " + curVal);
                
                // The host ID is every digit in the parameter name joined together; for example, a
                // label followed by 42 gives 42. This holds only while the label itself contains
                // no digits. A name with no digits makes parseInt throw NumberFormatException.
                Host h = Host.getByID(con, Integer.parseInt(curVal.replaceAll("\\D",
                        "")));

                if (h != null) {
                    hosts.add(h);
                }
            }
        }

        return hosts;
    }

    /**
     * Sets up the request so that it can be routed to the agent push jsp
     * instead of being processed normally.
     * 
     * @param request the current request
     * @return the agent push page
     * @throws Exception if a database lookup fails
     */
    private String setupForAgentPush(HttpServletRequest request)
            throws Exception {
        Connection con = null;

        ArrayList selectedhosts = new ArrayList();
        String curVal;

        HashMap names;
        StringBuffer buf;
        Enumeration paramNames = request.getParameterNames();

        String paramPrefHeading = Resource.getString("jsputil_machine_inactive",
                m_lang);
        String paramRogueHeading = Resource.getString("jsputil_machine_rogue",
                m_lang);
        String paramManagedHeading = Resource.getString("jsputil_machine_managed",
                m_lang);

        // the action finds the agent's package path by its name in the map this loads
        names = PushEPOAgentAction.getAgentMap(m_lang);
        
        try {
            con = Server.getDb().getConnection();
        
            while (paramNames.hasMoreElements()) {
                curVal = (String) paramNames.nextElement();
                // Only a name that starts with a label counts. Labels are tested in the order
                // inactive, rogue, managed, and the first match wins. A name made of a label
                // followed by 17 yields substring 17, so host 17 is added. Any non-integer text
                // after the label makes parseInt throw, and the exception leaves after the finally
                // block closes the connection.
                if (curVal.indexOf(paramPrefHeading) == 0) {
                    selectedhosts.add(Host.getByID(con,
                            Integer.parseInt(curVal.substring(paramPrefHeading.length(),
                                    curVal.length()))));
                } else if (curVal.indexOf(paramRogueHeading) == 0) {
                    selectedhosts.add(Host.getByID(con,
                            Integer.parseInt(curVal.substring(paramRogueHeading.length(),
                                    curVal.length()))));
                } else if (curVal.indexOf(paramManagedHeading) == 0) {
                    selectedhosts.add(Host.getByID(con,
                            Integer.parseInt(curVal.substring(paramManagedHeading.length(),
                                    curVal.length()))));
                }
            }
        } finally {
            DatabaseUtil.close(con);
        }
        
        buf = new StringBuffer(1024);
        // Keys of the agent list are the displayed names and the option values
        buildAgentOptions(buf, names);

        // Replaces any earlier selection in the session. The option HTML goes on this request
        // only, not into the session.
        request.getSession().removeAttribute("sessionSelectedMachines");
        request.getSession().setAttribute("sessionSelectedMachines", selectedhosts);
        request.setAttribute("availableEpoAgents", buf.toString());
        return "agentpush.jsp";
    }

    /**
     * Writes one option element per key of the agent map, with both value and text set to the key,
     * e.g. <option selected value='A'>A</option><option value='B'>B</option>. The map is a
     * HashMap, so which agent comes first, and is therefore preselected, follows its unspecified
     * iteration order.
     */
    private void buildAgentOptions(StringBuffer buf, HashMap names) {
        boolean initSelectCount = true;
        
        for (Iterator i = names.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            String nameIterator = (String) e.getKey();
    
            buf.append("<option ");
            if (initSelectCount) {
                initSelectCount = false;
                //First one... pre-select it...
                buf.append("selected ");
            }

            buf.append("value='").append(nameIterator).append("'>");

            buf.append(nameIterator).append("</option>");
        }
    }
}
