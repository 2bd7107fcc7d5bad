/*
 * Loads one contact by the numeric id in the parameter_ request parameter and hands its name,
 * email address and id on to the add-contact action.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditContactBean extends ActionBeanBase {

    public String validate(HttpServletRequest request) throws Exception {
        
        String paramID;
        String g_lang = UserUtil.getLanguageForUser(request);
        paramID = request.getParameter("parameter_");        
        // Any value that isIntegerGT does not accept as an integer above 0 is rejected here with a
        // message in the user's language.
        if ( !SessionUtil.isIntegerGT( paramID, 0 ) ) {
            // Missing or invalid id
            throw new InvalidParameterException(Resource.getString(
            	"editcontactbean_missing_id",g_lang));          
        }
        
        return null;
        
    }

    public String execute(HttpServletRequest request,
                             HttpServletResponse response)
        throws Exception
    {

        String paramID;
        Connection conn = null;
        int contactId;
        Contact contact;

        paramID = request.getParameter( "parameter_" );
		
        // parseInt relies on validate having accepted the same parameter first; run on its own, a
        // bad id would throw NumberFormatException.
        contactId = Integer.parseInt(paramID);    
        contact = null;
        
        try {
	        // retrieve info from DB 
			conn = Server.getDb().getConnection();
			contact = Contact.getById(conn, contactId);
	    
			// When no contact has this id no attributes are set, and the request still goes on to
			// the add-contact action.
			if (contact != null) {
				request.setAttribute("contactName",contact.getName());
				request.setAttribute("contactAddress",contact.getEmailAddress());
				request.setAttribute("contactID",Long.toString(contact.getId()));
		   }
        }
		finally {
			DatabaseUtil.close(conn);
		}

        // Returns an action name rather than a JSP, so the request is passed on to that action
        // with the attributes set above.
        return "displayaddcontact.do";
    }

 }
