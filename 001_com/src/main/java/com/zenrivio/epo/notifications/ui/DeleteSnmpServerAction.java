package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * Only the SNMP-specific database delete and permission check are defined here.
 */
public class DeleteSnmpServerAction extends DeleteDestinationActionBase
{
    public DeleteSnmpServerAction()
    {
        // The base class sends the user to this page once the delete is done.
        m_returnPage = "displaysnmpservers.do";
    }

    /**
     * Deletes the destination from the database.
     */
    protected void deleteFromDatabase(Connection  conn,
                                      long        id)  throws SQLException
    {
        // Runs on the connection supplied by the base class.
        SnmpServer.deleteFromDatabase(conn, id);
    }

    /**
     * Overrides ActionBeanBase to make sure sufficient account permissions are
     * present to modify the settings.
     *
     * @param request
     *
     * @return "actiontaken.jsp" to redirect to that page, or null to continue.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // The base check runs first, so any exception it throws stops the request before the
        // permission check.
        super.validate(request);

        if ( SessionUtil.canEdit(request, "displaysnmpservers.do") == false )
        {
            // Users without edit rights never reach the delete.
            return("actiontaken.jsp");
        }

        return(null);
    }
}
