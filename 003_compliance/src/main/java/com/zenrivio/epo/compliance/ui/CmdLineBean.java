/*
 * Runs a stored command-line tool once as a test, with the machine this server runs on as the
 * target. validate only checks the cmdID parameter. execute turns that id into an
 * ExternalToolAction and describes the local host as a Host. It wraps the host in a
 * UserRequestEvent, created over a short-lived database connection, and hands the action and the
 * event's context to the server's action invoker queue. Success returns to the action list; any
 * failure inside the try shows a warning page that links back to the tools page.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.concrete.ExternalToolAction;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.net.InetAddress;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CmdLineBean extends ActionBeanBase {
    private static final Logger m_log = Logger.getLogger(CmdLineBean.class.getName());

    public String validate(HttpServletRequest request) throws Exception {
        String id = request.getParameter("cmdID");

        // check for a valid id
        if (!SessionUtil.isIntegerGT(id, 0xFFFFFFFF)) {
            InvalidParameterException ex = new InvalidParameterException(
                    "DeleteCmdBean found command id < 0.");
            throw ex;
        }

        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        final String retPage = "displayactionlist.do";
        String userLang = UserUtil.getLanguageForUser(request);
        String id = request.getParameter("cmdID");

        ExternalToolAction action = new ExternalToolAction();
        // The id is parsed before the try block, so a non-numeric cmdID propagates to the caller
        // instead of reaching the warning page below.
        action.setToolId(Integer.parseInt(id));

        // Test the command using the host server name.
        try {
            Host host = new Host();
            // The target host is always this server itself; the resolved host name fills both the
            // DNS and the NetBIOS name fields.
            InetAddress inetAdd = InetAddress.getLocalHost();
            m_log.debug("This server's IP address: " + inetAdd.getHostAddress());
            host.setIpAddress(inetAdd.getHostAddress());
            m_log.debug("This server's name: " + inetAdd.getHostName());
            host.setDnsName(inetAdd.getHostName());
            host.setNetbiosName(inetAdd.getHostName());
            UserRequestEvent evt;
            Connection connection = null;
            // The connection is needed only to create the event and is closed in finally before
            // queuing, so the queued action never holds it.
            try {
                connection = Server.getDb().getConnection();
                // Create UserRequestEvent.
                evt = EventFactory.createUserRequestEvent(connection, host, null, null);
            } finally {
                DatabaseUtil.close(connection);
                connection = null;
            }

            // Add to the Queue
            Server.getActionInvoker().addToQueue(action, evt.createActionContext());

        } catch (Exception e) {
            // If an error occurs, display an warning message and return to
            // the tools page.
            String msgFailed = Resource.formatString("cmdlinebean_test_failed", e.getMessage(),
                    userLang);
            m_log.error(msgFailed, e);
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_action_failed", userLang), msgFailed, "displaytools.do");
            return "actiontaken.jsp";
        }

        return retPage;

    }

}
