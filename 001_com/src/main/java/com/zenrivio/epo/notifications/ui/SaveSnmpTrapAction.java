/*
 * Builds an SNMP notification target from the request, derives its properties from the database
 * and checks it with its own validation. When it is valid, it is added to the rule held in the
 * session under "userRuleBean", or replaces the matching target there, and the user moves on to
 * rule validation. Otherwise an error page shows the action's own validation message and links
 * back to the trap creation page. Unlike the other target actions, validation happens inside
 * execute, so validate here always passes.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.SNMPAction;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processing for saving a user rule (creating or modifying) SNMP notification trap.
 */
public class SaveSnmpTrapAction extends ActionBeanBase {
   public String validate(HttpServletRequest request) throws Exception {
      return null;
   }
   
   public String execute(HttpServletRequest request,
                         HttpServletResponse response) throws Exception {

       //Set up the action
       SNMPAction snmpAction = new SNMPAction();
       BeanUtil.initBean(request, snmpAction);
       
       //Retrieve the target ID
       Connection connection = null;
       try {
          connection = Server.getDb().getConnection();
          // Properties are derived before validation runs, so validation sees the computed values
          // and not just the raw request input.
          snmpAction.calculateProperties(connection);   
       }
       finally {
          DatabaseUtil.close(connection);
       }
       
       // validate must run before isValid and getValidationErrorKey, which report its outcome.
       snmpAction.validate();
       
       if (snmpAction.isValid()) {
          UserRuleBean ruleBean = 
             (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");
          
          //If this is a new SNMP action, add it to the rule,
          //otherwise update the ID with the existing one.
          if (snmpAction.getNotificationTargetId() == -1L) {
             // A new target gets a temporary ID from the rule, so later edits can find it before
             // the rule itself is saved.
             snmpAction.setNotificationTargetId(ruleBean.getNextUnsavedNotificationId());
             ruleBean.addNotificationTarget(snmpAction);
          }
          else {
             ruleBean.updateNotificationTarget(snmpAction);
          }
          
          // The edit-in-progress target is cleared only on success; on failure it stays for the
          // return to the creation page.
          SessionUtil.removeSessionAttribute(request, "snmpTarget");
          
          return "validaterule.do";
       }
       else {
                 //The action is invalid 
          SessionUtil.setActionTakenPageAttr(
              request, 
              Resource.getString("common_missing_input_error", m_lang),
              Resource.getString(snmpAction.getValidationErrorKey(), m_lang),
              "createsnmptrap.do");
                    
          return "actiontaken.jsp";
       }
   }
}
