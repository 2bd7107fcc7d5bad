/*
 * Checks a contact before the save done by the inherited SaveDestinationActionBase.execute; the
 * constructor points that save's return page at the contact list. validate first checks edit
 * permission, then copies request parameters into the session "dbobean" Contact. It then checks,
 * in order: name present, name at most 255 characters, email present and accepted by
 * EmailParamUtil.isValidEmail, email at most 254 characters, and name unique. The first failure
 * fills the action-taken page with a link to redisplaycontact.do.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.util.EmailParamUtil;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * <code><pre>
 * CLASS:
 *  To process a request to save contact data.
 *
 *  DIFFERENCES FROM SaveGroupAction:
 *  1) Verification that a contact's email address is in the correct format for being interpreted as
 *     an SMTP email address.
 *
 * </pre></code>
 */
public class SaveContactAction extends SaveDestinationActionBase
{
	/**
	 * Constructor.   param list: None.
	 */
	public SaveContactAction() {
		super();
		m_returnPage = "displaycontacts.do";
	}

	/**
	 * Ensures the proper name and email address format for the contact
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		String result = null;
		
		// When editing is refused, this returns the action-taken page without setting any page
		// attributes here.
		if( SessionUtil.canEdit( request, "displaycontacts.do" ) == false ) {
			result = "actiontaken.jsp";
		} else {
			Contact bean = (Contact) SessionUtil.getSessionAttribute( request, "dbobean" );
			// The session bean is filled before any check, so the submitted values stay on it even
			// when validation fails.
			BeanUtil.initBean( request, bean );
		
			if( SessionUtil.isNonEmptyString( bean.getName() ) ) {
				if( bean.getName().length() <= 255 ) {
					if( SessionUtil.isNonEmptyString( bean.getEmailAddress() ) && EmailParamUtil.isValidEmail( bean.getEmailAddress(), m_lang ) ) {
						if( bean.getEmailAddress().length() <= 254 ) {
							// check to see if the contact name is unique
							Connection db = null;
							try {
								db = Server.getDb().getConnection();
								// Every contact is loaded and compared in memory rather than by a
								// filtered query.
								Contact[] contacts = Contact.getAll( db );
								for( int i = 0; i < contacts.length; i++ ) {
									// The comparison ignores case and skips the contact's own id,
									// so re-saving an unchanged contact passes. Example: an
									// existing "Ops" with id 5 rejects a new "ops" with id -1 but
									// accepts "OPS" with id 5.
									if( bean.getName().equalsIgnoreCase( contacts[ i ].getName() ) &&
										bean.getId() != contacts[ i ].getId() )
									{
										// we have a contact with the same name.  Reset UI and take the jsp page
										String detail = Resource.getString( "savecontact_name_not_unique", m_lang );
										SessionUtil.setActionTakenPageAttr(
											request,
											Resource.getString( "common_invalid_input_error", m_lang ),
											detail,
											"redisplaycontact.do");
	
										result = "actiontaken.jsp";
										// The first duplicate ends the scan, since one match is
										// enough to reject.
										break;
									}
								}
							} finally {
								// The commit runs whenever a connection was obtained, even if
								// getAll threw.
								if( db != null ) {
									db.commit();
								}
								DatabaseUtil.close( db );
							}
						} else {
							// the address name is too long
							String detail = Resource.getString( "savecontact_address_too_long", m_lang );
							SessionUtil.setActionTakenPageAttr(
								request,
								Resource.getString( "common_invalid_input_error", m_lang ),
								detail,
								"redisplaycontact.do");
							result = "actiontaken.jsp";
						}
					} else {
						// the address name is not properly formatted
						String detail = Resource.getString( "savecontact_need_email", m_lang );
						SessionUtil.setActionTakenPageAttr(
							request,
							Resource.getString( "common_invalid_input_error", m_lang ),
							detail,
							"redisplaycontact.do");
						result = "actiontaken.jsp";
					}
				} else {
					// the contact name is too long
					String detail = Resource.getString( "savecontact_name_too_long", m_lang );
					SessionUtil.setActionTakenPageAttr(
						request,
						Resource.getString( "common_invalid_input_error", m_lang ),
						detail,
						"redisplaycontact.do");
					result = "actiontaken.jsp";
				}
			} else {
				// there is no contact name
				String detail = Resource.getString( "savecontact_need_contact_name", m_lang );
				SessionUtil.setActionTakenPageAttr(
					request,
					Resource.getString( "common_invalid_input_error", m_lang ),
					detail,
					"redisplaycontact.do");

				result = "actiontaken.jsp";
			}
		}
		
		return result;
	}
}
