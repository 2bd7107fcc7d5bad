/*
 * Prepares the agent push page for the hosts checked on the machine list. validate requires at
 * least one parameter whose name starts with one of three localized machine labels. execute turns
 * each such parameter into a Host and stores the list in the session under
 * sessionSelectedMachines. It also puts an HTML option list of available agents, built from
 * PushEPOAgentAction's agent map for the user's language, on the request as availableEpoAgents.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.concrete.PushEPOAgentAction;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PushAgentBean extends ActionBeanBase {
    
    public String validate(HttpServletRequest request) throws Exception {
        String langCode = UserUtil.getLanguageForUser( request );
        String nextPage = null;

        // Do we have any machines selected to push agents to?
        if (!SessionUtil.atLeastOneStartsWith(
                    request,
                    Resource.getString("jsputil_machine_inactive",
                            langCode) + "|"
                            + Resource.getString("jsputil_machine_rogue",
                                    langCode) + "|"
                            + Resource.getString("jsputil_machine_exception",
                                    langCode)))
        {
            // Reached when no parameter matches any of the three labels, which are joined with '|'
            // into one argument for SessionUtil. The user is sent back to displaymachines.do.
            String err;
            err = Resource.getString("pushagent_missing_selection", langCode);
            nextPage = "actiontaken.jsp";

            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", langCode),
                    err, "displaymachines.do");
        }

        return nextPage;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        String langCode = UserUtil.getLanguageForUser( request );
        String nextPage = null;

        Connection con = null;

        ArrayList selectedhosts = new ArrayList();
        String curVal;

        Enumeration paramNames = request.getParameterNames();

        String paramPrefHeading = Resource.getString(
            "jsputil_machine_inactive", langCode);
        String paramRogueHeading = Resource.getString(
            "jsputil_machine_rogue", langCode);
        // Despite the variable name, this third prefix is the jsputil_machine_exception label, the
        // same third label that validate accepts.
        String paramManagedHeading = Resource.getString(
            "jsputil_machine_exception", langCode);

        try {
            con = Server.getDb().getConnection();

            // Each parameter name is tested against the labels in the order inactive, rogue,
            // exception and counts at most once. The text after the label must be a plain integer:
            // the label followed by 8 selects host 8. Otherwise parseInt throws, and the exception
            // leaves after the finally block closes the connection.
            while (paramNames.hasMoreElements()) {
                curVal = (String) paramNames.nextElement();

                if (curVal.indexOf(paramPrefHeading) == 0) {
                    selectedhosts.add(
                        Host.getByID(con,
                            Integer.parseInt(
                                curVal.substring(paramPrefHeading.length(),
                                        curVal.length())
                            )
                        )
                    );
                } else if (curVal.indexOf(paramRogueHeading) == 0) {
                    selectedhosts.add(
                        Host.getByID(con,
                            Integer.parseInt(
                                curVal.substring(paramRogueHeading.length(),
                                        curVal.length())
                            )
                        )
                    );
                } else if (curVal.indexOf(paramManagedHeading) == 0) {
                    selectedhosts.add(
                        Host.getByID(con,
                            Integer.parseInt(
                                curVal.substring(paramManagedHeading.length(),
                                        curVal.length())
                            )
                        )
                    );
                }
            }
        } finally {
            DatabaseUtil.close(con);
            con = null;
        }

        // Replaces any earlier selection stored in the session with this request's list.
        request.getSession().removeAttribute("sessionSelectedMachines");
        request.getSession().setAttribute("sessionSelectedMachines",
            selectedhosts);
        request.setAttribute("availableEpoAgents",
                buildAgentOptions(langCode));

        nextPage = "agentpush.jsp";
        return nextPage;
    }

    /**
     * Retrieves our agent mapping and builds a string of options to be inserted
     * into the push page. Preselects the first option for consistency.
     *
     * @param langCode the current language code
     * @return           a string with all the HTML select options for the agents
     */
    private String buildAgentOptions(String langCode)
    throws Exception {
        HashMap agents = PushEPOAgentAction.getAgentMap(langCode);
        String nameIterator;
        boolean initSelectCount = true;
        StringBuffer buf = new StringBuffer(1024);

        // The options carry no value attribute, so by HTML rules the browser submits the option
        // text, the agent name, as the selected value. The preselected option is the first key in
        // HashMap iteration order, which is unspecified.
        for (Iterator i = agents.keySet().iterator(); i.hasNext(); ) {
            nameIterator = (String) i.next();

            buf.append("<option ");
            if (initSelectCount) {
                initSelectCount = false;
                //First one... pre-select it...
                buf.append("selected ");
            }

            buf.append(">").append(nameIterator).append("</option>");
        }

        return buf.toString();
    }
}
