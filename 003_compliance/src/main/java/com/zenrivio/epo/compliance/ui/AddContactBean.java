/*
 * Validates and stores an e-mail contact from a form whose fields arrive as parameter_ (name),
 * parameter1_ (address) and parameter2_ (optional ID). validate sets the page attributes and
 * returns actiontaken.jsp on the first failed check, or returns null so execute can run. execute
 * rejects a name that another contact already uses, then updates or adds the row, commits, and
 * reloads the server configuration.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.EmailParamUtil;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean that validates and saves a contact.
 */
public class AddContactBean extends ActionBeanBase {

	public String validate(HttpServletRequest request) throws Exception {
	    String contactName = request.getParameter("parameter_");
		String emailAddress = request.getParameter("parameter1_");
		String lang = UserUtil.getLanguageForUser(request);

		// Test to see if we've got a non-null contact name.
		if (!SessionUtil.isNonEmptyString(contactName)) {
			String longMessage = Resource.getString("addcontactbean_need_contact_name", lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("jsputil_user_input_required", lang),
				longMessage,
				"displayresponseconfig.do"
			);
			return "actiontaken.jsp";
		}

		// Test to make sure that the contact name is no more then 255 chars
		if (contactName.length() > 255) {
			String longMessage = Resource.getString("addcontactbean_name_too_long", lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("jsputil_user_input_required", lang),
				longMessage,
				"displayresponseconfig.do"
			);
			return "actiontaken.jsp";
		}

		// Test to see that we've got a valid e-mail address
		if (!SessionUtil.isNonEmptyString(emailAddress) || !EmailParamUtil.isValidEmail(emailAddress, lang)) {

			String longMessage = Resource.getString("addcontactbean_need_email", lang);
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("jsputil_user_input_required", lang),
				longMessage,
				"displayresponseconfig.do"
			);
			return "actiontaken.jsp";
		}

        	// Test to make sure the address is no longer than 254 chars
    		if (emailAddress.length() > 254) {
    			String longMessage = Resource.getString("addcontactbean_address_too_long", lang);
    			SessionUtil.setActionTakenPageAttr(
    				request,
    				Resource.getString("jsputil_user_input_required", lang),
    				longMessage,
    				"displayresponseconfig.do"
    			);
    			return "actiontaken.jsp";
    		}

		// Validation succeeded; no need to cleanup
		return null;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) 
    	throws Exception {
	    String contactName = request.getParameter("parameter_");
		String emailAddress = request.getParameter("parameter1_");
		String sID = request.getParameter("parameter2_");
		String lang = UserUtil.getLanguageForUser(request);
	
		// Build the Contact object
		Contact contact = new Contact();
		contact.setName(contactName);
		contact.setEmailAddress(emailAddress);
		
		// Set the ID if one was passed in
		if (sID != null && sID.length() > 0) {
		    contact.setId(Integer.parseInt(sID));
	    }

		Connection conn = null;
		try {
		
			// Check to make sure the contact name is unique.
			conn = Server.getDb().getConnection();
			// Every contact is loaded and compared in memory. The match ignores case and skips the
			// row with the same ID, so an edit may keep its own name. With 'Ops' stored as ID 4,
			// saving 'OPS' as ID 4 passes, but saving it as ID 7 is rejected.
			Contact[] contacts = Contact.getAll(conn);
			for (int i = 0; i < contacts.length; i++) {
				if (contact.getName().equalsIgnoreCase(contacts[i].getName())
				    && (contact.getId() != contacts[i].getId())) {
					String longMessage = Resource.getString("addcontact_name_not_unique", lang);
				    SessionUtil.setActionTakenPageAttr(
                        		request,
                        		Resource.getString("jsputil_action_taken_server_error", lang),
                        		longMessage,
                        		"displayresponseconfig.do"
                    		);
					// Returning inside the try skips the commit and the reload; the finally block
					// still closes the connection.
					return "actiontaken.jsp";
				}
			}
			
			// if the ID exists as part of the form call update else call add
			if (sID != null && sID.length() >= 1) {
			    contact.setId(Long.parseLong(sID));
			    contact.update(conn);
			} else {
			    contact.add(conn);
			}
			
			conn.commit();
		} finally {
			DatabaseUtil.close(conn);
		}

		// Reload the response engine configuration.
		Server.reloadConfiguration();

		return "displayresponseconfig.do";
	}
}
