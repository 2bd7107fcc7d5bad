/*
 * Deletes a stored command-line tool by its cmdID unless a response still uses it. validate only
 * checks the id. execute opens a connection and shows a failure page if ToolRegistry reports the
 * command in use; otherwise it deletes the tool and commits. After the connection is closed, it
 * reloads the server configuration and rebuilds the actions for the user's language.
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
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteCmdBean extends ActionBeanBase {

    public String validate(HttpServletRequest request) throws Exception {
        String id = request.getParameter("cmdID");

        // check for a valid id
        if (!SessionUtil.isIntegerGT(id, -1)) {
            InvalidParameterException ex = new InvalidParameterException(
                    "DeleteCmdBean found command id < 0.");
            throw ex;
        }

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        final String retPage = "displaytools.do";
        String id = request.getParameter("cmdID");
        String userLang = UserUtil.getLanguageForUser(request);

        Connection con = null;
        try {
            con = Server.getDb().getConnection();

            // This early return still closes the connection through finally, and nothing has been
            // changed, so there is nothing to commit.
            if (ToolRegistry.isCmdLineUsedByResponse(con, Integer.parseInt(id))) {
                String msgFailed = Resource.getString("deletecmdbean_cmd_in_use", userLang);
                SessionUtil.setActionTakenPageAttr(request, Resource.getString(
                        "jsputil_action_failed", userLang), msgFailed, retPage);
                return "actiontaken.jsp";
            }
            // delete it
            Tool.deleteFromDatabase(con, Integer.parseInt(id));
            // Committed before finally closes the connection, so the reload below reads the state
            // without the deleted tool.
            con.commit();

        } finally {
            DatabaseUtil.close(con);
            con = null;
        }

        // reload and rebuild everything
        Server.reloadConfiguration();
        ActionUtil.buildActions(userLang);

        return retPage;
    }
}
