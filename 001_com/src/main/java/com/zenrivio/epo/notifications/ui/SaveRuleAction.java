package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles saving a user rule.
 */
public class SaveRuleAction extends ActionBeanBase {
     
   public String validate(HttpServletRequest request) throws Exception {
      //This functionality is actually implemented by ValidateRuleAction
      //so it's run to do validation, rather than doing it all again.
      return null;
   }  
   
   public String execute(HttpServletRequest request,
                         HttpServletResponse response) throws Exception {
      UserRuleBean ruleBean = (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");
      //This check is free - the validation happens so or all saving
      //(can save directly from property/threshold page).
      if ((new ValidateRuleAction()).execute(request, response).equals("actiontaken.jsp")) {
         return "actiontaken.jsp";
      }
      
      //Start by getting all the user input into the rule
      BeanUtil.initBean(request, ruleBean);
      
      Connection connection = null;
      Connection epoConnection = null;

      try {
         connection = Server.getDb().getConnection();
         epoConnection = Server.getEpoDb().getConnection();
         
         //Save properties
         ruleBean = saveCategorySelection(connection, 
               saveProductSelection(connection, ruleBean));
         
         //Now a special case - if it's an update, verify the reference is still
         //good (it isn't if the rule was deleted, and it gets "added" with a dangling
         //reference).  So if someone deletes what they're editing...)
         if (ruleBean.getId() != -1L &&
               UserRuleBean.getById(connection, ruleBean.getId()) == null) {
            // The rule was deleted while being edited. Resetting the rule and every target id to
            // -1 makes the save below insert new rows instead of updating missing ones.
            ruleBean.setId(-1);
            Iterator targets = ruleBean.getNotificationTargets().iterator();
            while (targets.hasNext()) {
               ((NotificationTargetBase)targets.next()).setNotificationTargetId(-1L);
            }
         }
         
         //Now save: if it's an update and a DB error happened, then that's
         //an unexpected exception anyways (would have to have been a db back-end
         //error) and I'm fine with that.
         if (ruleBean.getId() == -1L) {
            ruleBean.add(connection, epoConnection);
         }
         else {
            ruleBean.update(connection, epoConnection);
         }
         
         // Only this connection is committed here. If add or update throws, the session bean is
         // kept and both connections are closed.
         connection.commit();
         //Do this because SessionState thinks it has changes to save otherwise,
         //since it checks if the attribute is present.
         SessionUtil.removeSessionAttribute(request, "userRuleBean");
      }
      finally {
         DatabaseUtil.close(connection);
         DatabaseUtil.close(epoConnection);
      }
      
      //Reload all rules, in case one wasn't valid.
      Server.reloadRules();
      
      return "displayrulelist.do";
   }
   
   /**
    * Splits a colon-separated string and adds one alert family per piece. For example, "a:b" adds
    * "a" and "b". An empty string adds none, "a:" adds only "a", and "a::b" adds an empty piece
    * between them.
    */
   private UserRuleBean saveProductSelection(Connection connection, 
         UserRuleBean ruleBean) throws SQLException {
      int startIndex = 0;
      int nextIndex = 0;
      String delimiter = ":";
      String productString = ruleBean.getProductSelection();
      ruleBean.clearAlertFamilies();
      
      while (startIndex < productString.length()) {
         nextIndex = productString.indexOf(delimiter, startIndex);
         if (nextIndex == -1) {
            nextIndex = productString.length();
         }
         String familyName = productString.substring(startIndex, nextIndex);
         startIndex = nextIndex + 1;
         ruleBean.addAlertFamily(connection, familyName);
      }
      
      return ruleBean;
   }
   
   /**
    * Same parsing as saveProductSelection, applied to event categories. Existing categories are
    * cleared first.
    */
   private UserRuleBean saveCategorySelection(Connection connection, 
         UserRuleBean ruleBean) throws SQLException {
      int startIndex = 0;
      int nextIndex = 0;
      String delimiter = ":";
      String categoryString = ruleBean.getCategorySelection();
      ruleBean.clearEventCategories();
      
      while (startIndex < categoryString.length()) {
         nextIndex = categoryString.indexOf(delimiter, startIndex);
         if (nextIndex == -1) {
            nextIndex = categoryString.length();
         }
         String categoryName = categoryString.substring(startIndex, nextIndex);
         startIndex = nextIndex + 1;
         ruleBean.addEventCategory(connection, categoryName);
      }
      
      return ruleBean;
   }
}
