/*
 * Edits an existing SNMP server configuration through EditDestinationActionBase: it fixes the JSP
 * page name, supplies the SNMP-specific lookup by ID, and adds an edit-permission check after the
 * base validation.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.notifications.db.destination.SnmpServer;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * EditSnmpServerAction is a Struts action to implement the
 * editing of an existing SNMP server configuration.
 */
public class EditSnmpServerAction extends EditDestinationActionBase {

    public EditSnmpServerAction() {
        super();
        m_returnPage = "createsnmpserver.jsp";
    }

    /**
     * Loads an SNMP server row as the DestinationTable the base class works with.
     */
    protected DestinationTable getById(Connection nDb, int id) throws SQLException {
        return SnmpServer.getById(nDb,id);
    }
    
    public String validate(HttpServletRequest request)
        throws Exception {
        // The base result is ignored, so only its exceptions stop the action.
        super.validate(request);
        // If editing is not allowed, the action-taken page is shown, pointing back to
        // displaysnmpservers.do.
        if (!SessionUtil.canEdit(request,"displaysnmpservers.do")) {
            return "actiontaken.jsp";
        }
        // no errors
        return null;
    }

}
