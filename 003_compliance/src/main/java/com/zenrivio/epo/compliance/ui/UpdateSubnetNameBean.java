/*
 * Renames one network record and forwards to its details page. validate sends the user to the
 * action-taken page, linked to the subnet list, when subnetId is not a positive integer or
 * subnetName is absent. execute loads the network by id, sets the name, then updates and commits
 * on one connection that finally closes.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Updates the name of a subnet.
 */
public class UpdateSubnetNameBean extends ActionBeanBase
{
	public UpdateSubnetNameBean()
	{
	}

	public String validate( HttpServletRequest request) throws Exception
	{
		String cid = 
			UserUtil.getLanguageForUser( request);
		
		// check the subnet id
		if( !SessionUtil.isIntegerGT( request.getParameter( "subnetId"), 0))
		{
			String sTmp = Resource.getString( "updatesubnetnamebean_no_id", cid);
			SessionUtil.setActionTakenPageAttr( request, Resource.getString( 
				"jsputil_user_input_required", cid), sTmp, "displaysubnets.do");
			return "actiontaken.jsp";
		}
		
		// Only an absent parameter is rejected; an empty string passes and is stored as the name.
		if( request.getParameter( "subnetName") == null)
		{
			String sTmp = Resource.getString( "updatesubnetnamebean_no_name", cid);
			SessionUtil.setActionTakenPageAttr( request, Resource.getString( 
				"jsputil_user_input_required", cid), sTmp, "displaysubnets.do");
			return "actiontaken.jsp";
		}
		
		return null;
	}

	public String execute( HttpServletRequest request, HttpServletResponse response) 
		throws Exception
	{
		// parseInt relies on validate having accepted subnetId as a positive integer.
		int id = Integer.parseInt( request.getParameter( "subnetId"));
		String name = request.getParameter( "subnetName");
		Connection conn = null;
		try {
		conn = Server.getDb().getConnection();
		Network n = Network.getByID( conn, id);
		n.setNetworkName( name);
		n.update( conn);
		conn.commit();
		} finally {
			DatabaseUtil.close( conn);
		}
		// Set only after the commit, so this attribute goes with the forward only when the rename
		// succeeded.
		request.setAttribute( "staticOperation", "true");
		return "displaysubnetdetails.do";
	}
}
