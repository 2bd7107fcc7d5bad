/*
 * Adds or edits a command-line tool entry from a form. validate rejects a missing display name or
 * executable name by filling the action-taken page attributes and returning actiontaken.jsp; a
 * null return lets execute run. execute builds a Tool with application association 1 and strips
 * pipe commands from the arguments. It updates the row when cmdID is given, or adds it after a
 * duplicate-name check, then commits, rebuilds the actions list and reloads the server
 * configuration before showing the tools page.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean that processes an add command button push.  This handler will verify that the
 * user has at least provided a display name for the tool and an executable name.  If
 * so, it will add a new tool to the list of programs in the database.
 */
public class AddCmdBean extends ActionBeanBase {

    public String validate(HttpServletRequest request) throws Exception {
        String lang = UserUtil.getLanguageForUser(request);
        
        // Ensure that we have a non-empty name before looking for other
        // parameters. Note that this check includes test for null.
        String name = request.getParameter("cmdDisplayName");
        // The display name is checked first, so a form missing both fields reports only the
        // missing name. Both failures send the user back to displayaddcmdline.do.
        if (!SessionUtil.isNonEmptyString(name)) {
            String longMessage = Resource.getString("addcmd_need_cmd_name", lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                longMessage,
                "displayaddcmdline.do"
            );
            return "actiontaken.jsp";
        }
        
        // Ensure that we have a non-empty executable name. Note that
        // this check includes test for null.
        name = request.getParameter("cmdExeName");
        if (!SessionUtil.isNonEmptyString(name)) {
            String longMessage = Resource.getString("addcmd_need_exe_name", lang);
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                longMessage,
                "displayaddcmdline.do"
            );
            return "actiontaken.jsp";
        }
        
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response) 
      throws Exception {
        String lang = UserUtil.getLanguageForUser(request);
        Tool tool = new Tool();
        
        // The duplicate-name lookup below also passes 1, so the two values have to stay in step.
        tool.setAppAssociation(1);
        tool.setDisplayName(request.getParameter("cmdDisplayName"));
        tool.setExeName(request.getParameter("cmdExeName"));

        // Remove any pipe commands from the command-line string so
        // that no one can execute another command by doing something
        // like "foo | rm *".
        tool.setCmdLine(StringUtil.removePipeCommands(request.getParameter("cmdArgs")));
        
        // Save the tool to the db
        String cmdID = request.getParameter("cmdID");
        Connection conn = null;
        
        try {
            conn = Server.getDb().getConnection();
         
            // A non-empty cmdID means an edit: it is parsed as an int and the row is updated
            // without the name lookup. A non-numeric ID throws NumberFormatException, and the
            // finally block still closes the connection.
            if (cmdID != null && cmdID.length() > 0) {
                tool.setId(Integer.parseInt(cmdID));
                tool.update(conn);
            } else {
                // check to see if name is already taken
                if (ToolRegistry.isCmdNameSaved(conn, tool.getDisplayName(), 1)) {
                    String longMessage = Resource.getString("addcmd_cmd_name_exists", lang);
                    SessionUtil.setActionTakenPageAttr(
                        request,
                        Resource.getString("jsputil_action_failed", lang),
                        longMessage,
                        "displayaddcmdline.do"
                    );
                    // Returning here skips the commit, the action rebuild and the configuration
                    // reload. The finally block still closes the connection.
                    return "actiontaken.jsp";
                }
        
                tool.add(conn);
            }
            
            // Commit happens before the action list is rebuilt and the configuration reloaded, so
            // those steps run only once the change is stored. An exception before this point skips
            // all of them.
            conn.commit();

            // Update the list of commands within the response engine
            // so that it will pick up the new tool at runtime.
            ActionUtil.buildActions(lang);

        } finally {
            DatabaseUtil.close(conn);
        }
            
        // Reload the server configuration so that the new tool is picked up.
        Server.reloadConfiguration();

        return "displaytools.do";
    }
}
