/*
 * Runs the server's subnet importer sync stamped with the current time, then shows the statistics
 * page; there is nothing to validate.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncEpoDatabaseBean extends ActionBeanBase
{
	public SyncEpoDatabaseBean() { }

	public String validate( HttpServletRequest request) throws Exception
	{
		return null;
	}

	public String execute( HttpServletRequest request, HttpServletResponse response) 
		throws Exception
	{
		// An exception from runSync propagates out of execute instead of reaching the statistics
		// page.
		Server.getEpoSubnetImporter().runSync( System.currentTimeMillis());
		
		return "display-statistics.do";
	}

}
