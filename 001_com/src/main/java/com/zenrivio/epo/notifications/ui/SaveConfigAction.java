/*
 * Copies the submitted request parameters onto the AlertingConfig held in the session under
 * "configBean" and writes it to the database. It then commits, stores the object back under the
 * same key and reloads the server configuration before returning to the config display. validate
 * performs no checks.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code><pre>
 * CLASS:
 *  To process a request to save config data to the database.
 *
 * RESPONSIBILITIES:
 *  Handle the submission of a modified AlertingConfig.
 *
 * </pre></code>
 */
public class SaveConfigAction extends ActionBeanBase
{
	/**
	 * Constructor.   param list: None.
	 */
	public SaveConfigAction() {
	}

	/**
	 * Does nothing.   param list: HttpServletRequest.
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		return null;
	}

	/**
	 * Load new config data from the Bean and commit it to the db.   param
	 * list: HttpServletRequest, HttpServletResponse.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception {
		// The attribute must exist and be an AlertingConfig, or this cast fails before any
		// database work.
		AlertingConfig config = (AlertingConfig) SessionUtil.getSessionAttribute( req, "configBean" );

		// The request values are applied before the connection is opened, so any failure in
		// initBean leaves the database untouched.
		BeanUtil.initBean( req, config );

		Connection conn = null;
		try {
			conn = Server.getDb().getConnection();
			config.update( conn );
			conn.commit();

			// The object is stored back only after the commit has succeeded.
			SessionUtil.setSessionAttribute( req, "configBean", config );
		} finally {
			DatabaseUtil.close( conn );
		}

		// reload the configs to catch the new changes
		Server.reloadConfiguration();

		return "displayconfig.do";
	}
}
