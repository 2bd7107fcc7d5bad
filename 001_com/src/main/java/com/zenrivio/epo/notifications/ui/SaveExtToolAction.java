/*
 * Builds an external-tool notification target from the request and adds it to, or replaces it in,
 * the rule being edited in the session, then sends the user on to rule validation. The target
 * starts with the default TTL from ExtToolAction. Request values are then applied, and derived
 * properties are filled in from a database connection that is closed afterwards. A target ID of -1
 * marks a new target, which is given the rule's next unsaved ID.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.ExtToolAction;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processing for saving a user rule's ExtTool notification target.
 */
public class SaveExtToolAction extends ActionBeanBase {
   /**
    * No checks are done here, so any request reaches execute.
    */
   public String validate(HttpServletRequest request) throws Exception {
      return null;
   }
   
   public String execute(HttpServletRequest request,
                         HttpServletResponse response) throws Exception {
      //Setup the ExtTool bean
      ExtToolAction extTool = new ExtToolAction();
      // The default TTL is set before the request values are applied to the bean.
      extTool.setSetting("toolTTL", 
               Integer.toString(ExtToolAction.getTTL()));
      BeanUtil.initBean(request, extTool);
      
      //Get the ID information
      Connection connection = null;
      try {
         connection = Server.getDb().getConnection();
         extTool.calculateProperties(connection);   
      }
      finally {
         DatabaseUtil.close(connection);
      }
      
      UserRuleBean ruleBean = (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");
      
      //If this is a new ExtTool then add it to the rule, if not then
      //update it.
      if (extTool.getNotificationTargetId() == -1L) {
         extTool.setNotificationTargetId(ruleBean.getNextUnsavedNotificationId());
         ruleBean.addNotificationTarget(extTool);
      }
      else {
         ruleBean.updateNotificationTarget(extTool);
      }

      // Clears the target being edited so the next edit starts fresh.
      SessionUtil.removeSessionAttribute(request, "exttoolTarget");
      
      return "validaterule.do";
   }
}
