/*
 * Saves a new comment on one host record and forwards to its details page. validate sends the user
 * to the action-taken page, linked to the machine list, when machineId is not a positive integer
 * or machineComment is absent. execute loads the host by id, sets the comment, then updates and
 * commits on one connection that finally closes.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Updates the comment of a machine.
 */
public class UpdateMachineCommentBean extends ActionBeanBase
{
	public UpdateMachineCommentBean()
	{
	}

	public String validate( HttpServletRequest request) throws Exception
	{
		String cid = 
			UserUtil.getLanguageForUser( request);
		
		// check the machine id
		if( !SessionUtil.isIntegerGT( request.getParameter( "machineId"), 0))
		{
			String sTmp = Resource.getString( "updatemachinecomment_no_id", cid);
			SessionUtil.setActionTakenPageAttr( request, Resource.getString( 
				"jsputil_user_input_required", cid), sTmp, "displaymachines.do");
			return "actiontaken.jsp";
		}
		
		// Only an absent parameter is rejected; an empty string passes and is stored as the
		// comment.
		if( request.getParameter( "machineComment") == null)
		{
			String sTmp = Resource.getString( "updatemachinecomment_no_comment", cid);
			SessionUtil.setActionTakenPageAttr( request, Resource.getString( 
				"jsputil_user_input_required", cid), sTmp, "displaymachines.do");
			return "actiontaken.jsp";
		}		
		
		return null;
	}

	public String execute( HttpServletRequest request, HttpServletResponse response) 
		throws Exception
	{
		// parseInt relies on validate having accepted machineId as a positive integer.
		int id = Integer.parseInt( request.getParameter( "machineId"));
		String comment = request.getParameter( "machineComment");
		Connection conn = null;
		try {
		conn = Server.getDb().getConnection();
		Host h = Host.getByID( conn, id);
		h.setComments( comment);
		h.update( conn);
		conn.commit();
		} finally {
			DatabaseUtil.close( conn);
		}
		// Set only after the commit, so this attribute goes with the forward only when the save
		// succeeded.
		request.setAttribute( "staticOperation", "true");
		return "displaymachinedetails.do";	
	}
}
