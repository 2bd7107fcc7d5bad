/*
 * Deletes one command by id and returns to the command list. validate requires edit rights and an
 * id that SessionUtil.isIntegerGT accepts against -1. execute deletes the tool row, commits, drops
 * the cached sessionToolBean and reloads the server configuration.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Delete a command action
 */
public class DeleteCommandAction extends CommandActionBase
{
	/**Logging for this class.*/
	private static final Logger m_log = Logger.getLogger(DeleteCommandAction.class);

	public String validate(final HttpServletRequest request)
			throws Exception
	{
		if (!SessionUtil.canEdit(request, "displaycommands.do"))
			return "actiontaken.jsp";

		if (!SessionUtil.isIntegerGT(m_cmdId, -1))
			throw new InvalidParameterException("DeleteCmdBean found command "
					+ "id < 0.");

		return null;
	}

	/**
	 * A SQLException sends the user to the action-taken page with the already-deleted message and
	 * skips the reload. The configuration is reloaded only after a committed delete, once the
	 * connection has been closed.
	 */
	public String execute(final HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Connection conn = null;

		try
		{
			conn = Server.getDb().getConnection();

			// delete command from database
			Tool.deleteFromDatabase(conn, Integer.parseInt(m_cmdId));
			conn.commit();
			// Removed only after the commit succeeds.
			SessionUtil.removeSessionAttribute(request, "sessionToolBean");
		}
		catch (SQLException e)
		{
			m_log.error(Resource.getString("common_db_error"), e);

			//display message to user
			SessionUtil.setActionTakenPageAttr(request, Resource.getString(
					"common_db_error", m_lang), Resource.getString(
					"deletecommandaction_cmd_already_deleted", m_lang),
					"displaycommands.do");
			return "actiontaken.jsp";
		}
		finally
		{
			DatabaseUtil.close(conn);
		}

		// reload the server configuration
		Server.reloadConfiguration();
		return "displaycommands.do";
	}
}
