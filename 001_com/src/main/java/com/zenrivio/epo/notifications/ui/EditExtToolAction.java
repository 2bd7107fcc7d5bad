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
 * EditExtToolAction is a struts action representing the action
 * to edit an existing external tool alert target.  It collects and
 * validates input from the webpage and feeds the object to
 * the external tool alert target edit jsp page.
 *
 */
public class EditExtToolAction extends ActionBeanBase {
    /**
     * Constructor
     */
    public EditExtToolAction() {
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
        // An unset or bad ID makes this throw instead of sending the user to the action-taken
        // page. The ID becomes a string only because isLongNE takes a string, which it compares
        // with 0.
        if ( !SessionUtil.isLongNE(
                    Long.toString(m_notificationTargetId),0L)) {
            throw new InvalidParameterException(
                Resource.getString("editexttoolaction_missing_rule_id",m_lang));
		}
        // no errors
        return null;
	}

	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        
        // The rule under edit is taken from the "userRuleBean" session attribute that
        // EditRuleAction sets. This action only selects one of its targets by ID.
        final UserRuleBean bean = (UserRuleBean)
            SessionUtil.getSessionAttribute(request,"userRuleBean");
        final NotificationTargetBase nt = 
                    bean.getNotificationById(m_notificationTargetId);;
                    
        // A missing target sends the user to the action-taken page. The debug message gives the ID
        // so that a lookup miss can be traced.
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
        
        // Set the external tool target in the session
        SessionUtil.setSessionAttribute(request,"exttoolTarget",nt);
		
		return "createexttool.jsp";
	}

    /**
     * Returns the ID of the External Tool Target being edited.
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
