package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class for updating the site path in a user rule (just pass back any 
 * new information, like site path).  This is triggered by a selection of a site
 * from the branch node selection page.
 */
public class UpdateRuleFromSiteIdAction extends ActionBeanBase {
   /** The ID of the branch node the user selected. */
   private String m_branchNodeId = null;

   public String validate(HttpServletRequest request) throws Exception {
      return null;
   }
      
   public String execute(HttpServletRequest request, 
                         HttpServletResponse response) throws Exception {
      // Without a selected node, the rule is unchanged but validation still runs next.
      if (m_branchNodeId != null) {
         ///Convert the ID to a pathstring
         Connection connection = null;
         try {
            // The directory's nodes are in the ePO database.
            connection = Server.getEpoDb().getConnection();
      
            UserRuleBean ruleBean = 
               (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");
            
            // A non-numeric id throws here. The connection is still closed in finally.
            long branchNodeId = Long.parseLong(m_branchNodeId);
            ruleBean.setBranchNodeId(branchNodeId);
            // The path is read from the database, so the id and path stored on the rule match.
            ruleBean.setBranchNodePath(EpoBranchNode.getAncestryAsString(
                  connection, branchNodeId));
            
            SessionUtil.setSessionAttribute(request, "userRuleBean", ruleBean);
         }
         finally {
            DatabaseUtil.close(connection);
         }
      }
      
      return "validaterule.do";
   }

   //Accessors
   public String getBranchNodeId() {
      return m_branchNodeId;
   }
   public void setBranchNodeId(String branchNodeId) {
      m_branchNodeId = branchNodeId;
   }
}
