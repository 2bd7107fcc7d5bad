/*
 * Builds the form for defining a new command that runs a registered executable. validate diverts
 * to the action-taken page when the tool registry holds no executables or when editing is not
 * allowed. Otherwise execute assembles an HtmlTable with a name field, an executable drop-down and
 * an arguments field with a token picker, and stores its HTML in the request attribute
 * toolsCommandTable for createcommand.jsp. The two private helpers return select or option markup
 * that execute drops into table cells.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Action Class for adding a command.
 */
public class CreateCommandAction extends CommandActionBase
{
	/**
	 * Before we enter this action, we need to check make sure we have a least one registered
	 * executable, and that editing is allowed.
	 */
	public String validate(HttpServletRequest request)
			throws Exception
	{
		//commands require reg.exes, so don't proceed if none exist
		if (Server.getToolRegistry().getExeCount() < 1)
		{
			// The message page gets a server-error title, the explanation and a link back to
			// displaycommands.do. The registry check runs before the edit check, so a missing
			// executable is reported even to users who could not edit.
			SessionUtil.setActionTakenPageAttr(request, Resource.getString(
					"common_server_error", m_lang), Resource.getString(
					"commands_req_at_least_one_reg_exe", m_lang),
					"displaycommands.do");
			return "actiontaken.jsp";
		}

		//check whether editing is allowed
		if (!SessionUtil.canEdit(request, "displaycommands.do"))
			return "actiontaken.jsp";

		// Reached only when at least one executable exists and editing is allowed.
		return null;
	}

	public String execute(final HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    // Both values come from request attributes and either may be null. Each is passed through
	    // StringUtil.safeHtml before it goes into a single-quoted value attribute.
	    String name = (String)request.getAttribute("toolsCmdDisplayName");
		String args = (String)request.getAttribute("toolsCmdArgs");
		
		HtmlTable table = new HtmlTable();
		HtmlTableRow row;

		String exe_name = null;

		// The header spans two columns because every row below holds a label cell and a control
		// cell.
		table.getHeader().addCell(Resource.getString("genericdestination_table_title", m_lang)).setColspan(2);

		row = table.addRow();
		row.addCell(Resource.getString("createcommand_name", m_lang));
		row.addCell("<input type='text' class='clsInputText' size='30' onchange='enable_buttons()' onkeypress='validateString(event);limitSize(event,255);'onkeyup='blankInvalidString(event);enable_buttons();' onpaste='limitSizeOnPaste(event,255);' name='toolsCmdDisplayName' id='toolsCmdDisplayName' value='" + StringUtil.safeHtml(name, false) + "'></input>");

		// Registered Exe drop down
		row = table.addRow();
		row.addCell(Resource.getString("createcommand_registered_exe", m_lang));
		row.addCell(addExeNames());

		// Arguments
		row = table.addRow();
		row.addCell(Resource.getString("createcommand_arguments", m_lang));
		StringBuffer cell = new StringBuffer(1024);
		final String controlName = "toolsCmdArgs";
		final String sargsSel = "argsSel";
		
		cell.append("<input type='text' class='clsInputText' size='75' ").append(
		"onkeypress='validateString(event);' ")
		.append("onchange='enable_buttons()' onkeyup='blankInvalidString(event);" +
				"enable_buttons();' ").append(
				"id='").append(controlName).append("' ").append("name='").append(
						controlName).append("' ").append("value='").append(StringUtil.safeHtml(args, false)).append("'></input><br>");

		// tokens
		cell.append(Resource.getString("createcommand_token", m_lang))
		.append("&nbsp;<select id='" + sargsSel + "' class='Toolbar'>");
		// Token options go between the select tags. The button below passes the ids toolsCmdArgs
		// and argsSel unquoted to insertString, so both must stay in step with the id attributes
		// written above.
		cell.append(addTokensAsOptions());
		cell.append("</select><img height=1 src='images/px_trans.gif' width=3 border=0 />");
		cell.append("<input type='button' class='clsBtn' onclick='insertString(")
		.append(controlName).append(", ").append(sargsSel).append(")' ")
		.append("value='").append(Resource.getString("common_insert", m_lang)).append("'></input>");
		row.addCell(cell.toString());

		request.setAttribute("toolsCommandTable", table.getHtml(m_lang));
		return "createcommand.jsp";
	}

	/***************************************************************************
	 * Adds the registered exe names as options.
	 * 
	 * @return the registered exes as HTML select options
	 **************************************************************************/
	private String addExeNames()
	{
		StringBuffer select = new StringBuffer();
		String selected = null;
		String exeNameId = "toolsCmdExeName";
		select.append(
				"<select class='Toolbar' onchange='enable_buttons()' id='").append(
						exeNameId).append("' ").append("name='").append(exeNameId)
		.append("' " + ">");
		// One option is written per name, in the order the registry iterator yields them, and each
		// name is HTML-escaped with StringEscapeUtils before it becomes option text.
		for (Iterator i = Server.getToolRegistry().getToolNames(); i.hasNext();)
		{
			final String tool = StringEscapeUtils.escapeHtml((String) i.next());
			select.append("<option value=''>").append(tool).append(
			"</option>");
		}
		select.append("</select>");
		return select.toString();
	}

	/***************************************************************************
	 * Puts notification tokens into a drop down box.
	 * 
	 * @return tokens as HTML options
	 **************************************************************************/
	private String addTokensAsOptions()
	{
		StringBuffer select = new StringBuffer();

		// Because this is a TreeMap, options come out sorted by key. Each option shows the key and
		// carries the mapped value wrapped in braces; for example, a key Rule Name mapped to
		// RULENAME gives the value {RULENAME}.
		TreeMap tokens = TokenList.getTokenMap(null, m_lang);

		for (Iterator i = tokens.keySet().iterator(); i.hasNext();)
		{
			String token = (String) i.next();
			select.append("<option value='{").append(tokens.get(token)).append("}'>")
			.append(token).append("</option>");
		}
		return select.toString();
	}
}
