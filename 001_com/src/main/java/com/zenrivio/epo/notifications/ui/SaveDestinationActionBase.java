/*
 * Shared execute for saving a destination that a subclass validate has already checked. It takes
 * the DestinationTable from the session "dbobean" and either adds or updates it, commits, and
 * removes it from the session. It then reloads configuration and rules, and returns m_returnPage,
 * which each subclass sets.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code><pre>
 * CLASS:
 *  To process a request to save destination data.
 *
 * RESPONSIBILITIES:
 *  Handles the submission of a destination from the UI.
 *
 * </pre></code>
 */
public abstract class SaveDestinationActionBase extends ActionBeanBase
{
	/**
	 * Base constructor.   param list: None.
	 */
	public SaveDestinationActionBase() {
	}

	/**
	 * Must be implemented by subclass.   param list: HttpServletRequest.
	 */
	public abstract String validate( HttpServletRequest request ) throws Exception;

	/**
	 * Add the data in the Bean to the db.   param list: HttpServletRequest,
	 * HttpServletResponse.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception {
		// The session attribute must exist and be a DestinationTable, or the cast fails before a
		// connection is opened.
		DestinationTable bean = (DestinationTable) SessionUtil.getSessionAttribute( req, "dbobean" );

		Connection conn = null;
		try {
			conn = Server.getDb().getConnection();
			// an id of -1 marks a destination that has not been saved yet
			if( bean.getId() == -1L ) {
				bean.add( conn );
			} else {
				bean.update( conn );
			}
			conn.commit();
			// The bean leaves the session only after a successful commit; if the save throws, it
			// stays there.
			SessionUtil.removeSessionAttribute( req, "dbobean" );
		} finally {
			DatabaseUtil.close( conn );
		}

		// reload the configs to catch the new destination
		Server.reloadConfiguration();
		// Both reloads run after the connection is closed and only when no exception escaped.
		Server.reloadRules();

		// This is null unless a subclass has set the field, as SaveContactAction does in its
		// constructor.
		return m_returnPage;
	}

	/**
	 * Value returned after the destination is inserted into the db. Under normal
	 * circumstances, this wouldn't be set by the caller of this class.   param
	 * list: None.
	 */
	protected String m_returnPage = null;
}
