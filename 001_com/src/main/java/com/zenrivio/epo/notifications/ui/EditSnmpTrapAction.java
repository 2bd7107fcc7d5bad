package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * EditSnmpTrapAction is a struts action representing the action
 * to edit an existing SNMP trap alert target.  It collects and
 * validates input from the webpage and feeds the object to
 * the SNMP trap alert target edit jsp page.
 *
 */
public class EditSnmpTrapAction extends ActionBeanBase {
    /**
     * Constructor
     */
    public EditSnmpTrapAction() {
        // The constructor only calls super; the target ID starts at -1 until the setter runs.
        super();
    }
    
    /**
     * Validates form parameters.
     * Ensures that a notification target ID has been set.
     * 
     * @param request The HTTPServletRequest object
     * @return Error page to go to if validation fails. Null otherwise
     * @throws Exception Several possible errors
     */
	public String validate(HttpServletRequest request)
		throws Exception {
        // A bad ID throws InvalidParameterException instead of returning a page. The string form
        // is needed because isLongNE takes a string, which it compares against 0.
        if ( !SessionUtil.isLongNE(
                    Long.toString(m_notificationTargetId),0L)) {
            throw new InvalidParameterException(
                Resource.getString("editsnmptrapaction_missing_rule_id",m_lang));
		}
        // no errors
        return null;
	}

	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        
        // The rule comes from the session, where EditRuleAction keeps it as "userRuleBean". Only
        // the target with the given ID is looked up in it.
        final UserRuleBean bean = (UserRuleBean)
            SessionUtil.getSessionAttribute(request,"userRuleBean");
        final NotificationTargetBase nt = 
                    bean.getNotificationById(m_notificationTargetId);;
                    
        // If the ID is not found in the current rule, the user goes to the action-taken page, and
        // its link returns to validaterule.do.
        if (nt == null) {
            Logger.getLogger(EditRuleAction.class).debug(
                    "Could not find notification id:" + m_notificationTargetId +
                    " in current rule.");
            SessionUtil.setActionTakenPageAttr(request,
                Resource.getString("common_db_error",m_lang),
                Resource.getString("editruleaction_rule_not_found",m_lang),
                "validaterule.do");
            return "actiontaken.jsp";
        } 
        
        // Set the SNMP trap target in the session
        SessionUtil.setSessionAttribute(request,"snmpTarget",nt);		
		return "createsnmptrap.jsp";
	}

    /**
     * Returns the ID of the SNMP Trap Target being edited.
     * 
     * @return Unique notification target ID
     */
    public long getNotificationTargetId() {
        return m_notificationTargetId;
    }

    /**
     * Sets the ID of the notification target.      
     * @param targetId The new ID of the notification target
     */
    public void setNotificationTargetId(final long targetId) {
        m_notificationTargetId = targetId;
    }
    
    // ID of the notification target to edit within the current rule
    private long m_notificationTargetId = -1;
}
