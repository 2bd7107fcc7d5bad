/*
 * Edits a contact destination. The base class loads the contact by id into the session, and this
 * class points it at createcontact.jsp. validate adds an edit permission check that sends users
 * without rights to actiontaken.jsp, with displaycontacts.do as the return action.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class EditContactAction extends EditDestinationActionBase
{
    
    public EditContactAction()
    {
        m_returnPage = "createcontact.jsp";
    }
    
    protected DestinationTable getById(Connection oDBConn, int nId) throws SQLException
    {
        return Contact.getById(oDBConn, nId);
    }
    
    public String validate(HttpServletRequest request) throws Exception
    {
        super.validate(request);
        if(!SessionUtil.canEdit(request, "displaycontacts.do"))
        {
            return "actiontaken.jsp";
        }
        
        return null;
    }
}
