/*
 * Saves which columns one of four list tables shows. validate requires a return action the
 * masthead accepts, a non-empty column selection, and a table id from 1 to 4. execute sets the
 * column string on the server configuration, writes and commits it, then forwards to the return
 * action.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tags.tabs.MastheadTag;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveTableConfig extends ActionBeanBase
{
	public SaveTableConfig() { }

	public String validate( HttpServletRequest request) throws Exception
	{
		String retAction = request.getParameter( "configTableReturnAction");
		if( !SessionUtil.isNonEmptyString( retAction)) {
			throw new InvalidParameterException( "Error: " +
				"SaveTableConfig - missing return action.");
		}
		if( !MastheadTag.isValidAction( retAction)) {
			throw new InvalidParameterException( "Error: " +
				"SaveTableConfig - invalid return action.");
		}

		if( !SessionUtil.isNonEmptyString(
				request.getParameter( "configTableSelectedCols"))) {
			throw new InvalidParameterException( "Error: "
				+ "SaveTableConfig - missing column(s) selection.");
		}

		// valid table ids are 1 through 4
		String cTId = request.getParameter( "configureTableId");
		if( !SessionUtil.isIntegerLE( cTId, 4) 
			|| !SessionUtil.isIntegerGT( cTId, 0)) {
			throw new InvalidParameterException( "Error: "
				+ "SaveTableConfig - illegal table id.");
		}

		return null;
	}

	public String execute( HttpServletRequest request, HttpServletResponse response) 
		throws Exception
	{
		String retAction = request.getParameter( "configTableReturnAction");
		String cols = request.getParameter( "configTableSelectedCols");

		String cTId = request.getParameter( "configureTableId");
		// parseInt relies on validate having accepted the id; if execute runs with another value,
		// the default branch still throws.
		int cT = Integer.parseInt( cTId);

		Connection conn = null;
		Configuration config = Server.getConfiguration();

		// Id 1 is the machine list, 2 the subnet list, 3 the events list and 4 the action status
		// list.
		switch( cT) {
		case 1:
			config.setMachineListCols( cols);
			break;
		case 2:
			config.setSubnetListCols( cols);
			break;
		case 3:
			config.setEventsListCols( cols);
			break;
		case 4:
			config.setActionStatusListCols( cols);
			break;
		default:
			throw new InvalidParameterException( "Error: "
				+ "SaveTableConfig - illegal table id.");
		}
		// The configuration is written on a fresh connection and committed, and finally closes the
		// connection even if update or commit throws.
		try {
			conn = Server.getDb().getConnection();
			config.update( conn);
			conn.commit();
		} finally {
			DatabaseUtil.close( conn);
		}
		// The return action was checked in validate against the masthead's valid actions.
		return retAction;
	}
}
