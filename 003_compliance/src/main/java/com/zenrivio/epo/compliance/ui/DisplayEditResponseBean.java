/*
 * Loads one stored auto-response by the id in the parameter_ request parameter and forwards to
 * displayaddresponse.do to show it for editing. validate accepts only positive integers up to
 * Integer.MAX_VALUE. execute loads the response through ResponseUtil and writes it into the
 * request. It then reuses the name parameter_ as an attribute that holds the next action.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ResponseUtil;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.ui.MissingParameterException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayEditResponseBean extends ActionBeanBase
{
	@Override
	public String validate(HttpServletRequest request) throws Exception
	{
		String userLocale = UserUtil.getLanguageForUser(request);
		String strRespId = request.getParameter("parameter_");

		// Any value that fails the greater-than-zero test, including a missing one, is reported
		// through the missing-index message.
		if( !SessionUtil.isIntegerGT( strRespId, 0 ) )
		{
			throw new MissingParameterException( Resource.getString("displayeditresponsebean_missing_index", userLocale ) );
		}
		
		// Bounding the value by Integer.MAX_VALUE means an id that passes both checks fits the
		// Integer.parseInt call in execute.
		if( !SessionUtil.isIntegerLE( strRespId, Integer.MAX_VALUE ) )
		{
			throw new InvalidParameterException( Resource.getString("displayeditresponsebean_index_too_large", userLocale ) );
		}
		
		return null;
	}

	@Override
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		int editRespId = Integer.parseInt(request.getParameter("parameter_"));
		Connection sqlConn = null;

		try
		{
			sqlConn = Server.getDb().getConnection();
			ResponseUtil.loadAutoResponseFromDb(request, sqlConn, editRespId);
			// Called only after the load, so that it has the loaded response to write into the
			// request.
			ResponseUtil.writeAutoResponseToRequest(request);
		}
		finally
		{
			DatabaseUtil.close(sqlConn);
		}
		
		/* Go to gather action info. */
		request.setAttribute("parameter_","updateresponse.do");
		// The parameter_ attribute set just above does not change the request parameter that was
		// read earlier, so the id and the next action name travel separately.
		return "displayaddresponse.do";
	}
}
