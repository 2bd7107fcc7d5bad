/*
 * Saves an alerting command-line entry from fields inherited from CommandActionBase. validate
 * requires a display name and an executable name. execute builds a Tool from those fields and
 * updates it when a command id is present. Otherwise it adds the Tool, unless that display name is
 * already saved for association 2. After committing, execute reloads the server configuration and
 * then the rules, and returns to the command list.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.common.db.ToolRegistry;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <code><pre>
 * CLASS:
 *  To process a request to save a new command line data.
 *
 * RESPONSIBILITIES:
 *  Handle the submission of a new command line to the db.
 *
 * </pre></code>
 */
public class SaveCommandAction extends CommandActionBase
{
	/**
	 * Static ref to the log4j Logger.
	 */
	private static final Logger m_log = Logger.getLogger( SaveCommandAction.class );

	/**
	 * Base constructor.   param list: None.
	 */
	public SaveCommandAction() {
	}

	/**
	 * Validates that a command name and an executable name were entered.   param
	 * list: HttpServletRequest.
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		String result = null;

		// The display name is checked first, so when both names are missing only the command-name
		// message is shown. The empty inner branch is the success path and leaves result null.
		if( SessionUtil.isNonEmptyString( m_cmdDisplayName ) ) {
			if( SessionUtil.isNonEmptyString( m_cmdName ) ) {
			} else {
				String detail = Resource.getString( "createcommand_need_exe_name", m_lang );
				SessionUtil.setActionTakenPageAttr(
					request,
					Resource.getString( "common_missing_input_error", m_lang ),
					detail,
					"createcommand.do");
				result = "actiontaken.jsp";
			}
		} else {
			String detail = Resource.getString( "createcommand_need_cmd_name", m_lang );
			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString( "common_missing_input_error", m_lang ),
				detail,
				"createcommand.do");
			result = "actiontaken.jsp";
		}

		return result;
	}

	/**
	 * Add the passed in data to the db.   param list: HttpServletRequest, HttpServletResponse.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception
	{
		Tool testTool = new Tool();
		testTool.setAppAssociation( 2 ); // this page can only create alerting-related commands
		testTool.setDisplayName( m_cmdDisplayName );
		testTool.setExeName( m_cmdName );
		// The arguments pass through StringUtil.removePipeCommands before they are stored.
		testTool.setCmdLine( StringUtil.removePipeCommands( m_cmdArgs ) );

		Connection conn = null;
		try
		{
			conn = Server.getDb().getConnection();
			// A non-empty id means an edit. A non-numeric id makes Integer.parseInt throw
			// NumberFormatException out of execute. The display-name uniqueness check runs only
			// for new commands.
			if( m_cmdId != null && m_cmdId.length() > 0 )
			{
				testTool.setId( Integer.parseInt( m_cmdId ) );
				testTool.update( conn );
			}
			else
			{
				// The name check uses association 2, matching the value set on the Tool above.
				if( !ToolRegistry.isCmdNameSaved( conn, testTool.getDisplayName(), 2 ) )
				{
					testTool.add( conn );
				}
				else
				{
					SessionUtil.setActionTakenPageAttr(
						req,
						Resource.getString( "common_db_error", m_lang ),
						Resource.getString( "createcommand_cmd_name_exists", m_lang ),
						"createcommand.do");
					// This early return skips the commit and both reloads; the finally block still
					// closes the connection.
					return "actiontaken.jsp";
				}
			}
			
			conn.commit();
		}
		finally
		{
			DatabaseUtil.close( conn );
		}
		
		// reload the configurations to catch the new command
		m_log.debug( "Reloading configuration because command line was updated." );
		// Both reloads run only after a successful commit, configuration first and rules second.
		Server.reloadConfiguration();
		
		// also reload rules to pick up the changed command
		m_log.debug( "Reload Alerting rules because command line was updated." );
		Server.reloadRules();

		return "displaycommands.do";
	}
}
