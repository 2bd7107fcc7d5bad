/*
 * Prepares the edit form for one command tool. validate checks edit permission and the command id.
 * execute loads the tool by that id, places its display name, executable, arguments and id in
 * request attributes, and forwards to createcommand.do to show the form. A tool that no longer
 * exists sends the user to actiontaken.jsp with an already-deleted message and displaycommands.do
 * as the way back.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.security.InvalidParameterException;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EditCommandAction extends CommandActionBase 
{
    private static final Logger m_log = Logger.getLogger(EditCommandAction.class);
    
	public EditCommandAction()
	{ 		
	}
	
	public String validate(HttpServletRequest request) throws Exception
	{
        // Without edit rights the request goes to actiontaken.jsp, with displaycommands.do handed
        // to the check.
        if(!SessionUtil.canEdit(request, "displaycommands.do"))
        {
            return "actiontaken.jsp";
        }
        
		// m_cmdId, held by CommandActionBase, is tested as an integer against -1 before execute
		// parses it.
		if(!SessionUtil.isIntegerGT(m_cmdId, -1))
		{
			throw new InvalidParameterException("DisplayEditCmdBean is command id.");
		} 

		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{        
	    Tool    tThisTool;
	    Connection oDBConn = null;
	    try
	    {
	        m_log.debug("EditCommandAction    id:"+m_cmdId);
	        
	        oDBConn = Server.getDb().getConnection();
	        // parseInt relies on validate having accepted m_cmdId.
	        tThisTool = Tool.getByID(oDBConn, Integer.parseInt(m_cmdId));
	        
	        if (tThisTool == null)
	        {
	            SessionUtil.setActionTakenPageAttr(request, Resource.getString("common_action_failed", m_lang),
	                    Resource.getString("deletecommandaction_cmd_already_deleted", m_lang),
	                    "displaycommands.do");
	            return "actiontaken.jsp";
	        }
	        request.setAttribute("toolsCmdDisplayName", tThisTool.getDisplayName());
	        // Only the executable name is escaped as a JavaScript literal.
	        request.setAttribute("toolsCmdExeName", StringUtil.safeJavascriptLiteral(tThisTool.getExeName()));
	        request.setAttribute("toolsCmdArgs", tThisTool.getCmdLine());
	        request.setAttribute("toolsCmdId", Integer.toString(tThisTool.getId()));
	        
	        m_log.debug("tool displayname:"+tThisTool.getDisplayName());
	        m_log.debug("tool exe name:"+tThisTool.getExeName());
	        m_log.debug("tool cmd line:"+tThisTool.getCmdLine());
	        m_log.debug("tool id:"+Integer.toString(tThisTool.getId()));
	    }
	    finally
	    {
	        // The connection is closed on every path, including the early return for a missing
	        // tool.
	        DatabaseUtil.close(oDBConn);
	    }
        
		return "createcommand.do";
	}
}
