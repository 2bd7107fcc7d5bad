/*
 * Prepares session state for the rule editor and forwards to createrule.jsp. When the session has
 * no userRuleBean, execute opens one connection to the ePO database and one to the notifications
 * database. It then picks the starting branch node for the user, fills a new UserRuleBean with
 * that node and the user's language, and stores the bean. An existing bean is left untouched, so
 * repeated visits keep whatever it already holds.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Action class called to put up UI for adding a rule to 
 * the database.
 */
public class CreateRuleAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
        return null;
    }

    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {       
        // The bean is stored only after every step succeeds, so an exception leaves no bean and
        // the next visit builds it again.
        if(!SessionUtil.sessionAttributeExists(request, "userRuleBean"))
        {
        	Connection conn = null;
        	Connection epo = null;
            try
            {
             UserRuleBean bean = new UserRuleBean();
            
            
             epo = Server.getEpoDb().getConnection();
             conn = Server.getDb().getConnection();
             
             // site accounts and reviewers start at their own node, others at the directory root
             EpoUser user = UserUtil.getEpoUser(request);
             EpoBranchNode node;
             if(user.isSiteAccount() || user.isReviewer())
                 node = EpoBranchNode.getNodeForUser(epo, user);
             else
                 node = EpoBranchNode.getDirectoryRoot(epo);
             // The bean keeps the node's auto id, its ancestry path, and its node id as the site
             // id.
             bean.setBranchNodeId(node.getAutoId());
             bean.setBranchNodePath(EpoBranchNode.getAncestryAsString(epo, node.getId()));
             bean.setSiteId(node.getId());   
             
            bean.calculateProperties(conn, epo, Server.getNotificationTargetFactory());
            
            String langId = UserUtil.getLanguageForUser(request);
            bean. setLanguageId(langId);

            SessionUtil.setSessionAttribute(request, "userRuleBean", bean);
        	
            }
            finally
            {
                // Both connections are closed whether or not building the bean succeeded.
                DatabaseUtil.close(epo);
                DatabaseUtil.close(conn);
            }
        }

        return "createrule.jsp";
    }
}
