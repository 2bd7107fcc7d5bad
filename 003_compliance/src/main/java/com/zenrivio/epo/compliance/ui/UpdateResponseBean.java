/*
 * Saves edits to an existing auto-response. validate reads the form through ResponseUtil, runs the
 * shared auto-response checks, and requires responseId to pass SessionUtil's integer checks,
 * throwing MissingParameterException on any failure. execute reads the form again, saves it in one
 * transaction, reloads the server configuration after the commit, and returns to the response
 * list.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ResponseUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateResponseBean extends ActionBeanBase {
	public String validate(
		HttpServletRequest request
	) throws Exception {

		String cid = UserUtil.getLanguageForUser(request);

		// Check properties of auto-response
		ResponseUtil.readAutoResponseFromRequest(request);

		String error = ResponseUtil.validateAutoResponse(request);

		// A non-null result is the error message itself, thrown unchanged.
		if (null != error) {
			throw 
				new MissingParameterException(error);
		}

		// check this bean's specific properties
		String id =
			request.getParameter("responseId");
		if ( !SessionUtil.isIntegerGT(id, 0 ) ||
			 !SessionUtil.isIntegerLE(id, Integer.MAX_VALUE) ) {
			throw 
				new MissingParameterException(
					Resource.getString(
						"updateresponsebean_missing_index", cid
						)
					);
		}

		return null;
	}


	public String execute(
		HttpServletRequest request,
		HttpServletResponse response
	) throws Exception {
		Connection conn = null;
		try {
			ResponseUtil.readAutoResponseFromRequest(request);

			// update the response
			conn = Server.getDb().getConnection();

			ResponseUtil.saveAutoResponseToDb(request, conn, true);

			conn.commit();
		} catch (SQLException se) {
			// On an SQL error the transaction is rolled back, the error code and message are
			// logged, and the exception is rethrown, so the configuration reload below is skipped.
			DatabaseUtil.rollback(conn);
			Server.logError("Caught SQL Exception(" + se.getErrorCode() + "):" + se.getMessage());
			throw se;
		} finally {
			DatabaseUtil.close(conn);
		}

		// update configuration
		Server.reloadConfiguration();

		// go to response list
		return "displayresponselist.do";
	}
}
