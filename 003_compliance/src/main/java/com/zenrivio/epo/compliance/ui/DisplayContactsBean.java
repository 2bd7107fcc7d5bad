/*
 * Builds the contacts page as one HTML string. It starts with a toolbar whose Add Contact link is
 * active only when Server.allowedToEdit approves the user. A four-column table of all contacts
 * follows, showing name, email, a send-test button and a delete icon. Contacts are loaded and
 * rendered inside a try block, because the connection is also used to count references from email
 * actions. That connection is closed before the HTML is joined and stored in the contactInfo
 * request attribute.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.compliance.action.concrete.EmailAction;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayContactsBean extends ActionBeanBase
{
	public String validate(HttpServletRequest request) throws Exception
	{
		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String userLocale = UserUtil.getLanguageForUser(request);
		Connection sqlConn = null;
		Contact contact[] = null;
		HtmlTable table;
		HtmlTableHeader	header;
		StringBuffer temp = new StringBuffer();
		// This is computed once and used for both the toolbar and every row, so the whole page
		// reflects a single permission check.
		boolean allowedToEdit = Server.allowedToEdit(request);
		
		temp.append("<table id=\"toolbar1\" cellSpacing=3 cellPadding=3 border=0 class=\"Toolbar\" width=\"100%\">\n");
		temp.append("<tr valign=center>\n<td>\n");
		if (allowedToEdit) {
			temp.append("<a href=\"Javascript:doAction('displayaddcontact.do')\">");
			temp.append("<img src=\"images/AddItem.gif\" align=absMiddle border=0> ");
			temp.append(Resource.getString("responseconfig_add_contact",userLocale)).append("</a>\n");
		} else {
			temp.append("<img src=\"images/AddItemDisabled.gif\" align=absMiddle border=0> ");
			temp.append("<a style='CURSOR:default; color:#AAAAAA'>");
			temp.append(Resource.getString("responseconfig_add_contact",userLocale)).append("</a>\n");
		}
	
		temp.append("</td>\n</tr>\n</table>\n<br>");
		try {
			sqlConn = Server.getDb().getConnection();
			contact = Contact.getAll(sqlConn);
		
			table = new HtmlTable();
			header = table.getHeader();
			header.addCell(Resource.getString("jsputil_name",userLocale));
			header.addCell(Resource.getString("jsputil_email",userLocale));
			header.addCell(Resource.getString("displayresponseconfigbean_send_test_email",userLocale));
			header.addCell(Resource.getString("jsputil_delete",userLocale));
			addContacts(sqlConn, table, contact, allowedToEdit, userLocale);
		} finally {
			DatabaseUtil.close(sqlConn);
		} 
	
		// table is definitely assigned at this point, because any exception thrown inside the try
		// leaves execute before reaching this line.
		temp.append(table.getHtml(userLocale));
		request.setAttribute("contactInfo", temp.toString());
		
		return "contacts.jsp";
	}
	
	/**
	 * Adds one row per contact, in the order getAll returned them. Name and email pass through
	 * safeHtml before going into cells, and the numeric contact id is put into the editContact,
	 * sendTestEmail and deleteContact calls.
	 */
	private void addContacts(Connection sqlConn, HtmlTable table, Contact contacts[], boolean allowEdit, String userLocale) throws Exception
	{	
		HtmlTableRow row = null;
		HtmlTableCell cell = null;
		
		for (Contact contact : contacts) {
			row = table.addRow(4);
			cell = row.addCell(StringUtil.safeHtml(contact.getName()));
			if(allowEdit){
				cell.setOnClick("editContact("+contact.getId()+")");
			}
			cell = row.addCell(StringUtil.safeHtml(contact.getEmailAddress()));
			if(allowEdit){
				cell.setOnClick("editContact("+contact.getId()+")");
			}
			// Users without edit rights still see the test button, but it is written with the
			// disabled attribute.
			cell = row.addCell("<input type='button' class='clsBtn' value='"+Resource.getString("jsputil_test",userLocale)+"' "+
				"onclick='sendTestEmail("+contact.getId()+")'"+(allowEdit?"/>":" disabled/>"));
			cell.setAlign("center");	
			// Runs one count query per contact on the still-open connection. The delete icon is
			// active only when no email action refers to the contact and the user may edit;
			// otherwise a disabled icon carrying the contact-in-use text is shown.
			if(EmailAction.countActionsWithContact(sqlConn, contact.getId()) <= 0 && allowEdit){
				cell = row.addCell("<img src='images/DeleteItem.gif' alt='"+Resource.getString("displayresponseconfigbean_delete_contact",userLocale)+"' "+
				"title='"+Resource.getString("displayresponseconfigbean_delete_contact",userLocale)+"' "+
				"onclick='deleteContact("+contact.getId()+")' style='cursor:pointer;'>");
			}else{
				cell = row.addCell("<img src='images/DeleteItemDisabled.gif' alt='"+Resource.getString("displayresponseconfigbean_contact_in_use",userLocale)+"' "+
				"title='"+Resource.getString("displayresponseconfigbean_contact_in_use",userLocale)+"' >");
				cell.setStyle("cursor:default");
				
			}
			cell.setAlign("center");
		}
	}
}
