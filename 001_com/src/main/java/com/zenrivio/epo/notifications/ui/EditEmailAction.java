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
 * EditEmailAction is a struts action representing the action
 * to edit an existing email alert target.  It collects and
 * validates input from the webpage and feeds the object to
 * the e-mail alert target edit jsp page.
 *
 */
public class EditEmailAction extends ActionBeanBase {
    /**
     * Constructor
     */
    public EditEmailAction() {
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
        // Failure is signalled by throwing InvalidParameterException rather than by returning an
        // error page. The long is turned into a string only so that SessionUtil.isLongNE, which
        // takes a string, can compare it with 0.
        if ( !SessionUtil.isLongNE(
                    Long.toString(m_notificationTargetId),0L)) {
            throw new InvalidParameterException(
                Resource.getString("editemailaction_missing_rule_id",m_lang));
		}
        // no errors
        return null;
	}

	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        
        // Reads the rule being edited from the session, where EditRuleAction stores it under
        // "userRuleBean". No database access happens here; the target comes from that in-memory
        // bean.
        final UserRuleBean bean = (UserRuleBean)
            SessionUtil.getSessionAttribute(request,"userRuleBean");
        final NotificationTargetBase nt = 
                    bean.getNotificationById(m_notificationTargetId);;
                    
        // An ID that is not in the session's rule leads to the action-taken page. Its link goes
        // back to validaterule.do instead of the rule list.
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
        
        // Set the email target in the session
        SessionUtil.setSessionAttribute(request,"emailTarget",nt);
		
		return "createemail.jsp";
	}

    /**
     * Returns the ID of the Email Target being edited.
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
    public void setNotificationTargetId(long targetId) {
        m_notificationTargetId = targetId;
    }
    
    // ID of the notification target to edit within the current rule
    private long m_notificationTargetId = -1;
}
