/*
 * Deletes a contact through the shared delete flow, supplying Contact.deleteFromDatabase as the
 * delete step and displaycontacts.do as the return page.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**Action class for deleting contacts from the database
 */
public class DeleteContactAction extends DeleteDestinationActionBase
{
    public DeleteContactAction(){m_returnPage="displaycontacts.do";}
    
    protected void deleteFromDatabase(Connection connection, long id)
    throws SQLException
    {
        Contact.deleteFromDatabase(connection, id);
    }
    
    /**
     * The base validate always returns null, so the edit-rights check here is the only one that
     * can divert the request.
     */
    public String validate(final HttpServletRequest request) throws Exception
    {
        super.validate(request);
        
        if(!SessionUtil.canEdit(request, "displaycontacts.do"))
	        return "actiontaken.jsp";
	    return null;
    }
}
